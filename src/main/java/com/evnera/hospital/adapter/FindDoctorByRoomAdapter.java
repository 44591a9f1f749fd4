/*
 * Feeds an expandable list of departments from a JSONArray whose group objects carry a "deptname"
 * and a "childs" array of sub-departments, each with a "deptid" and a "deptname". Group rows show
 * the name and an open or closed arrow; child rows show the sub-department name and a button that
 * opens SelectDoctorActivity with that deptid. Rows are inflated once per position, cached in two
 * maps and returned in place of convertView.
 */
package com.evnera.hospital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnera.hospital.R;
import com.evnera.hospital.SelectDoctorActivity;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 按科室查找医生，父项展开显示科室，子项点击后跳转选择医生
 */
public class FindDoctorByRoomAdapter extends BaseExpandableListAdapter {
    
    private Context context;
    private JSONArray jsonArray;
    
    private HashMap<Integer, View> map = new HashMap<Integer, View>();     //父类的map集合
    private HashMap<String, View> childMap = new HashMap<String, View>(); //子类的map集合
    
    
    /**
     * The array is read live on each call, so every group needs a "childs" array, or the chained
     * opt calls reach null.
     */
    public FindDoctorByRoomAdapter(Context context, JSONArray jsonArray){
        this.context = context;
        this.jsonArray = jsonArray;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Yields null for an out-of-range child instead of throwing.
        return jsonArray.optJSONObject(groupPosition).optJSONArray("childs").optJSONObject(childPosition);
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @SuppressLint({ "InflateParams"})
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view;
        // optInt gives 0 when "deptid" is missing, so such a child still renders and its button
        // then sends 0.
        final int deptid = jsonArray.optJSONObject(groupPosition).optJSONArray("childs").optJSONObject(childPosition).optInt("deptid");
        final String deptname = jsonArray.optJSONObject(groupPosition).optJSONArray("childs").optJSONObject(childPosition).optString("deptname");
        DeptViewHolder deptHolder;
        // Child views are cached by group and child position and reused in place of convertView. The holder
        // is kept in the view's tag.
        if(childMap.get(groupPosition + ":" + childPosition) == null){
            view = LayoutInflater.from(context).inflate(R.layout.search_dept_item, null);
            deptHolder = new DeptViewHolder();
            deptHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            deptHolder.btnOrder = (Button) view.findViewById(R.id.btn_order); 
            // Stored under the same "group:child" key checked above, so the next call for this
            // pair skips inflation; for example, group 3 child 1 is kept as "3:1".
            childMap.put(groupPosition + ":" + childPosition, view);
            view.setTag(deptHolder);
        }else{
            view = childMap.get(groupPosition + ":" + childPosition);
            deptHolder = (DeptViewHolder) view.getTag();
        }
        deptHolder.tvTitle.setText(deptname);
        // Replaced on every bind, so a cached row always opens the doctor list for the deptid now
        // at its position.
        deptHolder.btnOrder.setOnClickListener(new OrderClickListener(deptid));  //设置事件处理
        return view;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return jsonArray.optJSONObject(groupPosition).optJSONArray("childs").length();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return jsonArray.optJSONObject(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return jsonArray.length();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View view;
        HospitalViewHolder hospitalHolder;
        // Group views are cached by index alone; the arrow background is set on every bind because
        // a cached view keeps its last state.
        if(map.get(groupPosition) == null){
            view = LayoutInflater.from(context).inflate(R.layout.find_doctor_listview_item, null);
            hospitalHolder = new HospitalViewHolder();
            hospitalHolder.tvTitle = (TextView) view.findViewById(R.id.tv_find_doctor_by_rooms);
            hospitalHolder.ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        	map.put(groupPosition, view);
        	view.setTag(hospitalHolder);
        }else{
            view = map.get(groupPosition);
            hospitalHolder = (HospitalViewHolder) view.getTag();
        }
        if(isExpanded){
            hospitalHolder.ivArrow.setBackgroundResource(R.drawable.ygkz_main_list_arrow_open);
        }else{
            hospitalHolder.ivArrow.setBackgroundResource(R.drawable.ygkz_main_list_arrow);
        }
        // The group title comes from the group object's own "deptname", not from its children.
        hospitalHolder.tvTitle.setText(jsonArray.optJSONObject(groupPosition).optString("deptname"));
        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay tied to the same department when the data
        // changes.
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    
    private class HospitalViewHolder{
        ImageView ivArrow;
        TextView tvTitle;
    }
    
    private class DeptViewHolder{
        TextView tvTitle;
        Button btnOrder;
    }
    
    private class OrderClickListener implements View.OnClickListener {
        
        private int deptid;
        
        /**
         * The id is fixed when the row is bound, so a click opens the department shown at that
         * bind.
         */
        public OrderClickListener(int deptid){
            this.deptid = deptid;
        }
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,SelectDoctorActivity.class);
            // Sent as an int extra under "deptid", matching the optInt read above.
            intent.putExtra("deptid",deptid);
            context.startActivity(intent);
        }
        
    }


}
