package com.evnera.hospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnera.hospital.entity.ErrorPayModel;

import java.util.ArrayList;

public class ErrorPayAdapter extends BaseAdapter {
	public ErrorPayAdapter(Context context, ArrayList<ErrorPayModel> models) {
	}

	public void setArrayErrorPayModel(ArrayList<ErrorPayModel> models) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
