/*
 * Shows the visit queue entries passed in through static fields: another component stores them in
 * recordList and sends message 0 to visHandler, which copies that reference into shownList and
 * sets a new adapter. Each onCreateView replaces visHandler, so only the newest view gets updates,
 * and shownList lets a rebuilt view show the last list again. The tv_no_wait_record view shows
 * when there is no list or it is empty.
 */
package com.evnera.hospital;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnera.hospital.entity.QueueCallVisEntity;

import java.util.List;

/**
 * 排队叫号：就诊页，显示当天预约的排队情况
 */
public class VisFragment extends Fragment {
	public static List<QueueCallVisEntity> recordList;
	public static Handler visHandler;
	private ListView lvVis;
	/** 本页最近一次显示的列表：页面视图被 ViewPager 销毁后重建时再次显示 */
	private List<QueueCallVisEntity> shownList;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vis, container, false);
		lvVis = (ListView) view.findViewById(R.id.listview);
		lvVis.setEmptyView(view.findViewById(R.id.tv_no_wait_record));
		// Before the first message shownList is null, so no adapter is set and the empty view
		// shows.
		if (shownList != null) {
			lvVis.setAdapter(new VisAdapter(shownList));
		}
		// QueueCallActivity 收到 504 后发送消息 0，显示 recordList
		visHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages with any other what value are ignored.
				if (msg.what == 0) {
					shownList = recordList;
					lvVis.setAdapter(new VisAdapter(shownList));
				}
			}
		};
		return view;
	}

	private class VisAdapter extends BaseAdapter {
		private List<QueueCallVisEntity> list;

		VisAdapter(List<QueueCallVisEntity> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the empty view shows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.queue_vis_lv_item, parent, false);
			}
			QueueCallVisEntity entity = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_dept)).setText(entity.getDeptname());
			((TextView) convertView.findViewById(R.id.tv_doctor_name)).setText(entity.getDoctorname());
			((TextView) convertView.findViewById(R.id.tv_vis_no)).setText(entity.getMynum());
			((TextView) convertView.findViewById(R.id.tv_front_number)).setText(entity.getFrontWaiting());
			return convertView;
		}
	}
}
