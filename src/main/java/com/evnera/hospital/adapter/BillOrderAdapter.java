/*
 * Feeds an expandable list from a JSONArray of bill orders, where each group object holds an
 * "items" array of billable entries. Group rows show orderTypeName and child rows show itemName,
 * each followed by a fee divided by 100 and the suffix 元. Rows are inflated once per position and
 * kept in two maps, so convertView is ignored and a returning position gets back its own earlier
 * view. Each child's pay button opens BillDetailActivity with that item's JSON text as the
 * "itemDetail" extra.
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

import com.evnera.hospital.BillDetailActivity;
import com.evnera.hospital.R;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 账单缴费订单适配器，ExpandableListview
 */
public class BillOrderAdapter extends BaseExpandableListAdapter {
    
    /**
     * 上下文对象，用于加载布局
     */
    private Context context;
    /**
     * 账单列表数据
     */
    private JSONArray billOrders;
    /**
     * 父类项map集合
     */
    private HashMap<Integer, View> map = new HashMap<Integer, View>();
    /**
     * 子类项map集合
     */
    private HashMap<String, View> childMap = new HashMap<String, View>();
    
    /**
     * The array is kept by reference and every count and row reads it live, so each group must
     * carry an "items" array, or the chained opt calls reach null.
     */
    public BillOrderAdapter(Context context, JSONArray billOrders) {
        this.context = context;
        this.billOrders = billOrders;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for an out-of-range child, because optJSONObject yields null rather than
        // throwing.
        return billOrders.optJSONObject(groupPosition).optJSONArray("items").optJSONObject(childPosition);
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view;
        ItemViewHolder itemViewHolder;
        // Child views are cached by group and child position and reused in place of convertView. The holder
        // is kept in the view's tag.
        if(childMap.get(groupPosition + ":" + childPosition) == null){
            itemViewHolder = new ItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.bill_item, null);
            itemViewHolder.btnOrder = (Button) view.findViewById(R.id.btn_order);
            itemViewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(itemViewHolder);
            childMap.put(groupPosition + ":" + childPosition, view);
        }else{
            view = childMap.get(groupPosition + ":" + childPosition);
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        // Fees are divided by 100 as doubles, so an itemSelfFee of 1250 shows as "¥12.5元" and 1200
        // shows as "¥12.0元"; a missing fee makes optDouble return NaN.
        itemViewHolder.tvTitle.setText(
            new StringBuilder(billOrders.optJSONObject(groupPosition).optJSONArray("items").optJSONObject(childPosition).optString("itemName"))
           .append(" ¥").append(billOrders.optJSONObject(groupPosition).optJSONArray("items").optJSONObject(childPosition).optDouble("itemSelfFee")/100).append("元").toString());
        // A new listener is set on every bind, so a cached view always carries the JSON of the
        // item now at its position.
        itemViewHolder.btnOrder.setOnClickListener(new orderListener(billOrders.optJSONObject(groupPosition).optJSONArray("items").optJSONObject(childPosition).toString()));
        return view;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return billOrders.optJSONObject(groupPosition).optJSONArray("items").length();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return billOrders.opt(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        // An empty array gives a list with no groups.
        return billOrders.length();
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
        BillViewHolder billViewHolder;
        // Uses the same position-keyed caching as the children, keyed here by the group index
        // alone.
        if(map.get(groupPosition) == null){
            view = LayoutInflater.from(context).inflate(R.layout.bill_order_item, null);
            billViewHolder = new BillViewHolder();
            billViewHolder.tvBillName  = (TextView) view.findViewById(R.id.tv_bill_name);
            billViewHolder.ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
            view.setTag(billViewHolder);
            map.put(groupPosition, view);
        }else{
            view = map.get(groupPosition);
            billViewHolder = (BillViewHolder) view.getTag();
        }
        // The arrow is reset on every bind because a cached view keeps whatever background it was
        // given last.
        if(isExpanded){
            billViewHolder.ivArrow.setBackgroundResource(R.drawable.ygkz_main_list_arrow_open);
        }else{
            billViewHolder.ivArrow.setBackgroundResource(R.drawable.ygkz_main_list_arrow);
        }
        //设置标题
        String title = new StringBuilder(billOrders.optJSONObject(groupPosition).optString("orderTypeName"))
                           .append(" ¥").append(billOrders.optJSONObject(groupPosition).optDouble("billSelfFee")/100).append("元").toString();
        billViewHolder.tvBillName.setText(title);
        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay tied to the same order when the data
        // changes.
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * 缴费按钮的事件处理
     */
    private class orderListener implements View.OnClickListener {
        String itemDetail;
        
        public orderListener(String itemDetail){
            this.itemDetail = itemDetail;
        }
        
        @Override
        public void onClick(View v) {
            // The extra holds the item's JSON text, so the receiver gets a String under
            // "itemDetail".
            context.startActivity(new Intent(context, BillDetailActivity.class).putExtra("itemDetail", itemDetail));
        }
        
    }
    
    /**
     * 对父列表项进行优化，使用 ViewHolder 风格的约定（将view的tag属性设置为存有view的holder对象）
     */
    private class BillViewHolder{
        ImageView ivArrow;
        TextView tvBillName; 
    }
    
    private class ItemViewHolder{
        Button btnOrder;
        TextView tvTitle;
    }

}
