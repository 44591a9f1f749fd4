/*
 * Lists unpaid clinic bills in a ListView, one payment_item row per AutoPaymentEntity, showing its
 * order id, bill date and total. Rows are recycled through a ViewHolder stored in the view tag, so
 * findViewById runs only when a new row is inflated.
 */
package com.evnera.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnera.hospital.R;
import com.evnera.hospital.entity.AutoPaymentEntity;

import java.util.ArrayList;

/**
 * 待缴费诊间账单列表适配器
 */
public class PaymentAdapter extends BaseAdapter {
	private ArrayList<AutoPaymentEntity> list;
	private LayoutInflater mInflater;

	public PaymentAdapter(Context context, ArrayList<AutoPaymentEntity> payments) {
		mInflater = LayoutInflater.from(context);
		list = payments;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.payment_item, parent, false);
			holder = new ViewHolder();
			holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_order_date);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_payment_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AutoPaymentEntity entity = list.get(position);
		holder.tvOrderNo.setText(entity.getOrderid());
		holder.tvOrderDate.setText(entity.getBilldate());
		// 金额以分返回
		holder.tvMoney.setText(entity.getTotalfee() / 100.0 + "元");
		return convertView;
	}

	class ViewHolder {
		TextView tvOrderNo;
		TextView tvOrderDate;
		TextView tvMoney;
	}
}
