/*
 * Shows refund-pending prepayments in a ListView, one errorpay_item row per ErrorPayModel, with
 * its order number, its price in yuan and its pay time. getView recycles rows through a ViewHolder
 * kept in the view tag, so the TextViews are looked up only when a new row is inflated.
 */
package com.evnera.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnera.hospital.R;
import com.evnera.hospital.entity.ErrorPayModel;

import java.util.ArrayList;

/**
 * 待退款预约支付列表适配器
 */
public class ErrorPayAdapter extends BaseAdapter {
	private ArrayList<ErrorPayModel> list;
	private LayoutInflater mInflater;

	public ErrorPayAdapter(Context context, ArrayList<ErrorPayModel> models) {
		mInflater = LayoutInflater.from(context);
		list = models;
	}

	/**
	 * This only swaps the list reference, so the caller must call notifyDataSetChanged afterwards
	 * for the visible rows to redraw.
	 */
	public void setArrayErrorPayModel(ArrayList<ErrorPayModel> models) {
		list = models;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks getItem or getView for a row of
		// it.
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
			convertView = mInflater.inflate(R.layout.errorpay_item, parent, false);
			holder = new ViewHolder();
			holder.tvOrderNum = (TextView) convertView.findViewById(R.id.txt_ylordernum_value);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.txt_price_value);
			holder.tvPayTime = (TextView) convertView.findViewById(R.id.txt_paytime_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ErrorPayModel model = list.get(position);
		holder.tvOrderNum.setText(model.getYlordernum());
		// The price is a double, so 25 is shown as "25.0元".
		holder.tvPrice.setText(model.getPrice() + "元");
		holder.tvPayTime.setText(model.getPaytime());
		return convertView;
	}

	class ViewHolder {
		TextView tvOrderNum;
		TextView tvPrice;
		TextView tvPayTime;
	}
}
