/*
 * Turns a JSON array of doctors into list rows, each showing the doctor's details, a bookmark
 * button and a three-day grid of morning and afternoon booking slots. getView inflates the row,
 * records it in viewMap under its position and fills in the first three entries of the doctor's
 * daysplan. The paging listeners later fetch that same row back from viewMap and rewrite the grid
 * in place, reading the dates currently on screen to work out which page they are on. Slot buttons
 * open SelectClinicTimeActivity with the chosen day. The bookmark button sets static fields on
 * SelectDoctorActivity and then sends a request through RequestTask.
 */
package com.evnera.hospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnera.hospital.HomeActivity;
import com.evnera.hospital.R;
import com.evnera.hospital.SelectClinicTimeActivity;
import com.evnera.hospital.SelectDoctorActivity;
import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;
import com.evnera.hospital.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each element of jsons is one doctor object read through the keys gender, favdoctor, daysplan,
 * doctorname, doctorlevel, totalavailnum, doctorid and hospitalname. Each daysplan entry carries a
 * day string and a planlist of entries with timespan, availnum and isstop.
 */
public class DoctorPlanAdatper extends BaseAdapter {

	private String TAG = "DoctorPlanAdatper";
	/**
	 * The constructor stores the caller's array reference itself, so later changes the caller
	 * makes to that array show up the next time getCount or getView runs.
	 */
	private JSONArray jsons = new JSONArray();
	/**
	 * Used to inflate rows, read string resources and start activities. FavDoctorClickListener
	 * also casts it to BaseRequestActivity, so it must be one whenever the bookmark button is
	 * used.
	 */
	private Context context = null;

	/**
	 * Maps a list position to the row most recently inflated for it. Each getView call overwrites
	 * the entry, and nothing in this class removes entries. PageClickListener's constructor reads
	 * this map, so the put must happen before those listeners are built.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	/**
	 * jsons must be non-null, because getCount and getView call methods on it directly.
	 */
	public DoctorPlanAdatper(Context context, JSONArray jsons) {
		this.context = context;
		this.jsons = jsons;
	}

	public int getCount() {
		return jsons.length();
	}

	/**
	 * opt returns null for a position outside the array instead of throwing.
	 */
	public Object getItem(int position) {
		return jsons.opt(position);
	}

	/**
	 * There are no stable ids: the id is just the row's position.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a row from scratch on every call, so the num > 0 branches below can rely on the
	 * layout's default button look without calling setBookable. Each slot takes one of four
	 * states. A stopped timespan shows a red, disabled button. A positive count shows the count
	 * and gets a click listener. A count of 0 shows a dark, disabled full button. A timespan
	 * absent from planlist (count -1) blanks the label and hides the button.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView position" + position);
		// Every element must be a JSON object: optJSONObject yields null otherwise, and the
		// optString calls below would then throw.
		JSONObject json = jsons.optJSONObject(position);

		convertView = LayoutInflater.from(context).inflate(
				R.layout.doctor_plan_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvDoctorName = (TextView) convertView
				.findViewById(R.id.tv_doctor_name);
		viewHolder.tvDoctorInfo = (TextView) convertView
				.findViewById(R.id.tv_doctor_info);
		viewHolder.ivDoctorPhoto = (ImageView) convertView
				.findViewById(R.id.iv_doctor_photo);
		viewHolder.tvDoctorSex = (TextView) convertView
				.findViewById(R.id.tv_doctor_sex);

		viewHolder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time_1);
		viewHolder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_time_2);
		viewHolder.tvTime3 = (TextView) convertView.findViewById(R.id.tv_time_3);

		viewHolder.tvOrderCount = (TextView) convertView
				.findViewById(R.id.tv_order_count);
		viewHolder.tvOrder1 = (TextView) convertView
				.findViewById(R.id.tv_order_1);
		viewHolder.tvOrder2 = (TextView) convertView
				.findViewById(R.id.tv_order_2);
		viewHolder.tvOrder3 = (TextView) convertView
				.findViewById(R.id.tv_order_3);
		viewHolder.tvOrder4 = (TextView) convertView
				.findViewById(R.id.tv_order_4);
		viewHolder.tvOrder5 = (TextView) convertView
				.findViewById(R.id.tv_order_5);
		viewHolder.tvOrder6 = (TextView) convertView
				.findViewById(R.id.tv_order_6);
		viewHolder.btnOrder1 = (Button) convertView
				.findViewById(R.id.btn_order_1);
		viewHolder.btnOrder2 = (Button) convertView
				.findViewById(R.id.btn_order_2);
		viewHolder.btnOrder3 = (Button) convertView
				.findViewById(R.id.btn_order_3);
		viewHolder.btnOrder4 = (Button) convertView
				.findViewById(R.id.btn_order_4);
		viewHolder.btnOrder5 = (Button) convertView
				.findViewById(R.id.btn_order_5);
		viewHolder.btnOrder6 = (Button) convertView
				.findViewById(R.id.btn_order_6);
		
		viewHolder.btnFavDoctor = (Button) convertView.findViewById(R.id.btn_favdoctor);
		viewHolder.btnDayForward = (Button) convertView.findViewById(R.id.btn_day_forward);
		viewHolder.btnDayNext = (Button) convertView.findViewById(R.id.btn_day_next);
		
		
		// The holder is stored as the tag, but later lookups in this class go through viewMap and
		// findViewById instead.
		convertView.setTag(viewHolder);

		// This put must come before the PageClickListener constructions at the end of this method,
		// which look the row up here by position.
		viewMap.put(position, convertView);

		// optString yields an empty string for a missing gender, which falls through to the
		// sex_unk text, as does any value other than "0" or "1".
		if ("0".equals(json.optString("gender"))) {
			viewHolder.tvDoctorSex.setText(context.getResources().getString(R.string.woman));
		} else if ("1".equals(json.optString("gender"))) {
			viewHolder.tvDoctorSex.setText(context.getResources().getString(R.string.man));
		} else {
			viewHolder.tvDoctorSex.setText(context.getResources().getString(R.string.sex_unk));
		}

		// HomeActivity.loginFlag is a static flag read at bind time. A row that is already bound
		// keeps its visibility until it is bound again.
		if (HomeActivity.loginFlag) {
			viewHolder.btnFavDoctor.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btnFavDoctor.setVisibility(View.GONE);
		}
		
		// This is null when daysplan is missing. The loop condition and the next-button check both
		// test for that, so such a row shows no slots and a disabled next button.
		JSONArray plan = json.optJSONArray("daysplan");
		
		// optInt reads a missing favdoctor as 0, so that case also takes this disabled branch and
		// gets no click listener.
		if(json.optInt("favdoctor") == 0) {
			viewHolder.btnFavDoctor.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
			viewHolder.btnFavDoctor.setText(context.getResources().getString(R.string.ok_collect));
			viewHolder.btnFavDoctor.setEnabled(false);
		} else {
			viewHolder.btnFavDoctor.setBackgroundResource(R.drawable.blue_order_selector);
			viewHolder.btnFavDoctor.setText(context.getResources().getString(R.string.collect));
			viewHolder.btnFavDoctor.setEnabled(true);
			// The listener is built only on the enabled branch, and it copies the doctor's fields
			// when it is constructed.
			viewHolder.btnFavDoctor.setOnClickListener(new FavDoctorClickListener(convertView, json, position));
		}
		
		viewHolder.btnDayNext.setVisibility(View.VISIBLE);
		
		// Only a plan longer than three days leaves anything to page to. With 4 days, day 3 is
		// reachable; with 3 or fewer days, the button is disabled.
		if(plan != null && plan.length() > 3) {
			viewHolder.btnDayNext.setBackgroundResource(R.drawable.day_next_selector);
			viewHolder.btnDayNext.setEnabled(true);
		} else {
			viewHolder.btnDayNext.setBackgroundResource(R.drawable.yl_button_doctor_day_next_none_ex_big);
			viewHolder.btnDayNext.setEnabled(false);
		}

		// Hides all six slot labels and buttons first, so when plan has fewer than three days the
		// columns without a day stay hidden. Each loop branch re-shows the slots it fills.
		initHolder(viewHolder);

		// Columns 0, 1 and 2 show the first three days, and later days only appear through paging.
		// tvOrder1-3 are the mornings of columns 0-2 and tvOrder4-6 are the afternoons.
		for (int i = 0; plan != null && i < plan.length(); i++) {

			// This day object is the payload of the order listeners, so a click sends the whole
			// day, planlist included.
			JSONObject jsonObject = plan.optJSONObject(i);

			switch (i) {
			case 0:
				// indexTime compares against this same DateUtil.replaceDate formatting when
				// paging. The two must produce identical text, or paging cannot find the current
				// date.
				viewHolder.tvTime1.setText(DateUtil.replaceDate(json.optJSONArray(
						"daysplan").optJSONObject(i).optString("day")));
				// The stop test comes before the count, so a stopped timespan shows as stopped
				// even when it still has slots left. planlist must be present, since both stop and
				// count call length() on it.
				if (stop(plan.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning))) {
					viewHolder.tvOrder1.setText( context.getResources().getString(R.string.order_num)+ ":" + "0");
					viewHolder.tvOrder1.setVisibility(View.VISIBLE);
					viewHolder.btnOrder1.setVisibility(View.VISIBLE);
					viewHolder.btnOrder1.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					viewHolder.btnOrder1.setText(context.getResources().getString(R.string.stopping_cure));
					viewHolder.btnOrder1.setEnabled(false);

				} else {
					// Example: a planlist with two morning entries of availnum 2 and 3 gives 5 and
					// a clickable button. A planlist with no morning entry at all gives -1 and
					// takes the hidden branch.
					int num = count(plan.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning));
					if (num>0) {
						viewHolder.tvOrder1.setText(context.getResources().getString(R.string.order_num)+num);
						viewHolder.btnOrder1.setOnClickListener(new orderClickListener(
								jsonObject, context.getResources().getString(R.string.morning)));
						viewHolder.tvOrder1.setVisibility(View.VISIBLE);
						viewHolder.btnOrder1.setVisibility(View.VISIBLE);
					} else if (num == 0) {
						viewHolder.tvOrder1.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						viewHolder.tvOrder1.setVisibility(View.VISIBLE);
						viewHolder.btnOrder1.setVisibility(View.VISIBLE);
						viewHolder.btnOrder1.setText(context.getResources().getString(R.string.full));
						viewHolder.btnOrder1.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						viewHolder.btnOrder1.setEnabled(false);
					} else {
						viewHolder.tvOrder1.setText("");
						// Reached only on -1, meaning this day has no morning entry, so the button
						// is removed from the layout rather than shown as full.
						viewHolder.btnOrder1.setVisibility(View.GONE);
					}
				}
				
				if (stop(plan.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.afternoon))) {
					viewHolder.tvOrder4.setText( context.getResources().getString(R.string.order_num)+ ":" + "0");
					viewHolder.tvOrder4.setVisibility(View.VISIBLE);
					viewHolder.btnOrder4.setVisibility(View.VISIBLE);
					viewHolder.btnOrder4.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					viewHolder.btnOrder4.setText(context.getResources().getString(R.string.stopping_cure));
					viewHolder.btnOrder4.setEnabled(false);
				}else {
					int num = count(plan.optJSONObject(i).optJSONArray("planlist"), "下午");
					if (num>0) {
						viewHolder.tvOrder4.setText(context.getResources().getString(R.string.order_num)+num);
						viewHolder.tvOrder4.setVisibility(View.VISIBLE);
						viewHolder.btnOrder4.setOnClickListener(new orderClickListener(
								jsonObject, context.getResources().getString(R.string.afternoon)));
						viewHolder.btnOrder4.setVisibility(View.VISIBLE);
					} else if (num == 0) {
						viewHolder.tvOrder4.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						viewHolder.btnOrder4.setText(context.getResources().getString(R.string.full));
						viewHolder.tvOrder4.setVisibility(View.VISIBLE);
						viewHolder.btnOrder4.setVisibility(View.VISIBLE);
						viewHolder.btnOrder4.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						viewHolder.btnOrder4.setEnabled(false);
					} else {
						viewHolder.tvOrder4.setText("");
						viewHolder.btnOrder4.setVisibility(View.GONE);
					}
				}
				
				break;
			case 1:
				viewHolder.tvTime2.setText(DateUtil.replaceDate(json.optJSONArray(
						"daysplan").optJSONObject(i).optString("day")));
				// Computed before the stop check, but only read in the non-stopped branch.
				int num = count(plan.optJSONObject(i).optJSONArray("planlist"), "上午");
				if (stop(plan.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning))) {
					viewHolder.tvOrder2.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					viewHolder.tvOrder2.setVisibility(View.VISIBLE);
					viewHolder.btnOrder2.setVisibility(View.VISIBLE);
					viewHolder.btnOrder2.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					viewHolder.btnOrder2.setText(context.getResources().getString(R.string.stopping_cure));
					viewHolder.btnOrder2.setEnabled(false);
				}else {
					if (num>0) {
						viewHolder.tvOrder2.setText(context.getResources().getString(R.string.order_num)+ ":" + num);
						viewHolder.tvOrder2.setVisibility(View.VISIBLE);
						viewHolder.btnOrder2.setOnClickListener(new orderClickListener(
								jsonObject, context.getResources().getString(R.string.morning)));
						viewHolder.btnOrder2.setVisibility(View.VISIBLE);
					} else if (num == 0) {
						viewHolder.tvOrder2.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						viewHolder.tvOrder2.setVisibility(View.VISIBLE);
						viewHolder.btnOrder2.setVisibility(View.VISIBLE);
						viewHolder.btnOrder2.setText(context.getResources().getString(R.string.full));
						viewHolder.btnOrder2.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						viewHolder.btnOrder2.setEnabled(false);
					} else {
						viewHolder.tvOrder2.setText("");
						viewHolder.btnOrder2.setVisibility(View.GONE);
					}
				}
				
				if (stop(plan.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.afternoon))) {
					viewHolder.tvOrder5.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					viewHolder.tvOrder5.setVisibility(View.VISIBLE);
					viewHolder.btnOrder5.setVisibility(View.VISIBLE);
					viewHolder.btnOrder5.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					viewHolder.btnOrder5.setText(context.getResources().getString(R.string.stopping_cure));
					viewHolder.btnOrder5.setEnabled(false);
				} else {
					num = count(plan.optJSONObject(i).optJSONArray(
							"planlist"), context.getResources().getString(R.string.afternoon));
					if (num>0) {
						viewHolder.tvOrder5.setText(context.getResources().getString(R.string.order_num)+ ":" + num);
						viewHolder.tvOrder5.setVisibility(View.VISIBLE);
						viewHolder.btnOrder5.setOnClickListener(new orderClickListener(
								jsonObject, context.getResources().getString(R.string.afternoon)));
						viewHolder.btnOrder5.setVisibility(View.VISIBLE);
					} else if (num == 0) {
						viewHolder.tvOrder5.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						viewHolder.tvOrder5.setVisibility(View.VISIBLE);
						viewHolder.btnOrder5.setVisibility(View.VISIBLE);
						viewHolder.btnOrder5.setText(context.getResources().getString(R.string.full));
						viewHolder.btnOrder5.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						viewHolder.btnOrder5.setEnabled(false);
					} else {
						viewHolder.tvOrder5.setText("");
						viewHolder.btnOrder5.setVisibility(View.GONE);
					}
				}
				
				break;
			case 2:
				viewHolder.tvTime3.setText(DateUtil.replaceDate(json.optJSONArray(
						"daysplan").optJSONObject(i).optString("day")));
				if (stop(plan.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning))) {
					viewHolder.tvOrder3.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					viewHolder.tvOrder3.setVisibility(View.VISIBLE);
					viewHolder.btnOrder3.setVisibility(View.VISIBLE);
					viewHolder.btnOrder3.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					viewHolder.btnOrder3.setText(context.getResources().getString(R.string.stopping_cure));
					viewHolder.btnOrder3.setEnabled(false);
				} else {
					num = count(plan.optJSONObject(i).optJSONArray(
							"planlist"), "上午");
					if (num>0) {
						viewHolder.tvOrder3.setText(context.getResources().getString(R.string.order_num)+num);
						viewHolder.tvOrder3.setVisibility(View.VISIBLE);
						viewHolder.btnOrder3.setOnClickListener(new orderClickListener(
								jsonObject, context.getResources().getString(R.string.morning)));
						viewHolder.btnOrder3.setVisibility(View.VISIBLE);
					} else if (num == 0) {
						viewHolder.tvOrder3.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						viewHolder.tvOrder3.setVisibility(View.VISIBLE);
						viewHolder.btnOrder3.setVisibility(View.VISIBLE);
						viewHolder.btnOrder3.setText(context.getResources().getString(R.string.full));
						viewHolder.btnOrder3.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						viewHolder.btnOrder3.setEnabled(false);
					} else {
						viewHolder.tvOrder3.setText("");
						viewHolder.btnOrder3.setVisibility(View.GONE);
					}
				}
				
				if (stop(plan.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.afternoon))) {
					viewHolder.tvOrder6.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					viewHolder.tvOrder6.setVisibility(View.VISIBLE);
					viewHolder.btnOrder6.setVisibility(View.VISIBLE);
					viewHolder.btnOrder6.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					viewHolder.btnOrder6.setText(context.getResources().getString(R.string.stopping_cure));
					viewHolder.btnOrder6.setEnabled(false);
				} else {
					num = count(plan.optJSONObject(i).optJSONArray(
							"planlist"), "下午");
					if (num>0) {
						viewHolder.tvOrder6.setText(context.getResources().getString(R.string.order_num)+num);	
						viewHolder.tvOrder6.setVisibility(View.VISIBLE);
						viewHolder.btnOrder6.setOnClickListener(new orderClickListener(
								jsonObject, context.getResources().getString(R.string.afternoon)));
						viewHolder.btnOrder6.setVisibility(View.VISIBLE);
					} else if (num == 0) {
						viewHolder.tvOrder6.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						viewHolder.tvOrder6.setVisibility(View.VISIBLE);
						viewHolder.btnOrder6.setVisibility(View.VISIBLE);
						viewHolder.btnOrder6.setText(context.getResources().getString(R.string.full));
						viewHolder.btnOrder6.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						viewHolder.btnOrder6.setEnabled(false);
					} else {
						viewHolder.tvOrder6.setText("");
						viewHolder.btnOrder6.setVisibility(View.GONE);
					}
				}
				
				break;

			// Days after index 2 fall here and are drawn only when PageClickListener pages
			// forward.
			default:
				break;

			}

		}

		// Missing fields show as empty text, and a missing totalavailnum shows as 0 through
		// optInt.
		viewHolder.tvDoctorName.setText(json.optString("doctorname"));
		viewHolder.tvDoctorInfo.setText(json.optString("doctorlevel"));
		viewHolder.tvOrderCount.setText(context.getResources().getString(R.string.order_num)+ ":"
				+ json.optInt("totalavailnum"));

		// Type 1 pages forward and type 0 pages back, and both listeners share this row and this
		// daysplan array. btnDayForward's initial look comes from the layout, since getView never
		// sets its enabled state.
		viewHolder.btnDayNext.setOnClickListener(new PageClickListener(
				convertView, json.optJSONArray("daysplan"), 1, position));
		viewHolder.btnDayForward.setOnClickListener(new PageClickListener(convertView,
				json.optJSONArray("daysplan"), 0, position));

		return convertView;
	}
	
	/**
	 * 根据时间节点获取总号数
	 * 
	 * @param jsons
	 * @param type
	 * @return 号数，没有该时间节点时为 -1
	 */
	private int count(JSONArray jsons, String type) {
		// Example: entries morning/2, morning/3 and afternoon/0 give 5 for the morning, 0 for the
		// afternoon and -1 for any other timespan. A matching entry without availnum adds 0. jsons
		// must be non-null and hold JSON objects, since length() and optString are called on them
		// without checks.
		boolean flag = false;
		int tmpCount = 0;
		for (int i = 0; i < jsons.length(); i++) {
			if (type.equals(jsons.optJSONObject(i).optString("timespan"))) {
				flag = true;
				tmpCount = tmpCount + jsons.optJSONObject(i).optInt("availnum");
			}
		}
		// flag separates a matching entry with zero slots (0, shown as full) from no matching
		// entry at all (-1, hidden).
		if (!flag) {
			tmpCount = -1;
		}

		return tmpCount;
	}
	
	/**
	 * True when any entry for this timespan has isstop true. A missing isstop counts as false, and
	 * so does a timespan with no entries.
	 */
	private boolean stop(JSONArray jsons,String type) {
		// Returns at the first matching entry with isstop true; other matching entries cannot
		// clear it. jsons must be non-null, as in count.
		boolean flag = false;
		for (int i = 0; i < jsons.length(); i++) {
			if (type.equals(jsons.optJSONObject(i).optString("timespan"))) {
				if(jsons.optJSONObject(i).optBoolean("isstop")) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Only the six slot labels and buttons are hidden; the date labels and the day buttons are
	 * left as they are.
	 */
	private void initHolder(ViewHolder viewHolder) {
		viewHolder.tvOrder1.setVisibility(View.GONE);
		viewHolder.tvOrder2.setVisibility(View.GONE);
		viewHolder.tvOrder3.setVisibility(View.GONE);
		viewHolder.tvOrder4.setVisibility(View.GONE);
		viewHolder.tvOrder5.setVisibility(View.GONE);
		viewHolder.tvOrder6.setVisibility(View.GONE);

		viewHolder.btnOrder1.setVisibility(View.GONE);
		viewHolder.btnOrder2.setVisibility(View.GONE);
		viewHolder.btnOrder3.setVisibility(View.GONE);
		viewHolder.btnOrder4.setVisibility(View.GONE);
		viewHolder.btnOrder5.setVisibility(View.GONE);
		viewHolder.btnOrder6.setVisibility(View.GONE);
	}
	
	/**
	 * Holds the day object and timespan label chosen when the slot was drawn. onClick turns that
	 * object into text at click time.
	 */
	private class orderClickListener implements View.OnClickListener {

		private JSONObject jsonObject;
		private String type;

		public orderClickListener(JSONObject jsonObject, String type) {
			this.jsonObject = jsonObject;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					SelectClinicTimeActivity.class);
			// The day goes across as its JSON text under "jsons", and the timespan label goes
			// under "type".
			intent.putExtra("jsons", jsonObject.toString());
			intent.putExtra("type", type);
			context.startActivity(intent);
		}

	}
	
	/**
	 * Rewrites the three date columns of one row when a day button is clicked. It keeps no page
	 * counter: each click recovers the current page from the dates shown in tvTime1 or tvTime3.
	 * The row's own views therefore hold the paging state, which keeps the back and forward
	 * listeners in step with each other.
	 */
	private class PageClickListener implements View.OnClickListener {

		/**
		 * The doctor's daysplan array. Indexes into it are the absolute day indexes used by
		 * indexTime, setData and setPlan.
		 */
		private JSONArray jsons;
		private View view;
		/**
		 * 0 pages back and any other value pages forward; getView passes 0 and 1.
		 */
		private int type;
		/**
		 * Filled with this row's views in the constructor. Only the slot, date and day-button
		 * fields are set, so the other fields stay null.
		 */
		ViewHolder holder = new ViewHolder();

		/**
		 * The row is taken from viewMap by position, so getView must have stored it first;
		 * otherwise view would be null and the lookups below would throw.
		 */
		public PageClickListener(View contentView, JSONArray jsons, int type, int position) {
			this.view = viewMap.get(position);
			this.jsons = jsons;
			this.type = type;

			holder.tvOrder1 = (TextView) this.view.findViewById(R.id.tv_order_1);
			holder.tvOrder2 = (TextView) this.view.findViewById(R.id.tv_order_2);
			holder.tvOrder3 = (TextView) this.view.findViewById(R.id.tv_order_3);
			holder.tvOrder4 = (TextView) this.view.findViewById(R.id.tv_order_4);
			holder.tvOrder5 = (TextView) this.view.findViewById(R.id.tv_order_5);
			holder.tvOrder6 = (TextView) this.view.findViewById(R.id.tv_order_6);
			
			holder.btnOrder1 = (Button) this.view.findViewById(R.id.btn_order_1);
			holder.btnOrder2 = (Button) this.view.findViewById(R.id.btn_order_2);
			holder.btnOrder3 = (Button) this.view.findViewById(R.id.btn_order_3);
			holder.btnOrder4 = (Button) this.view.findViewById(R.id.btn_order_4);
			holder.btnOrder5 = (Button) this.view.findViewById(R.id.btn_order_5);
			holder.btnOrder6 = (Button) this.view.findViewById(R.id.btn_order_6);

			holder.tvTime1 = (TextView) this.view.findViewById(R.id.tv_time_1);
			holder.tvTime2 = (TextView) this.view.findViewById(R.id.tv_time_2);
			holder.tvTime3 = (TextView) this.view.findViewById(R.id.tv_time_3);

			holder.btnDayForward = (Button) this.view.findViewById(R.id.btn_day_forward);
			holder.btnDayNext = (Button) this.view.findViewById(R.id.btn_day_next);
		}

		@Override
		public void onClick(View v) {
			// 判断当前日期在 jsons 中的 index
			setPlan();
		}

		/**
		 * When paging back, returns the absolute index of the first shown day. When paging
		 * forward, returns one past the third shown day, so setPlan gets the first index of the
		 * next page directly. Example: forward with days 3, 4 and 5 shown returns 6; back with day
		 * 3 first returns 3. -1 means the label was empty or matched no day, and setPlan then does
		 * nothing.
		 */
		private int indexTime() {
			int index = -1;
			String time1 = holder.tvTime1.getText().toString();
			String time2 = holder.tvTime2.getText().toString();
			String time3 = holder.tvTime3.getText().toString();

			if (type == 0) {
				if (time1.length() > 0) {
					for (int i = 0; i < jsons.length(); i++) {
						// The first match wins, so two days that format to the same text resolve
						// to the earlier one.
						if (time1.equals(DateUtil.replaceDate(jsons
								.optJSONObject(i).optString("day")))) {
							index = i;
							return index;
						}
					}
				}
			} else {
				if (time3.length() > 0) {
					for (int i = 0; i < jsons.length(); i++) {

						if (time3.equals(DateUtil.replaceDate(jsons
								.optJSONObject(i).optString("day")))) {
							// Adding 1 turns the last shown day into the first day of the next
							// page.
							index = i + 1;
							return index;
						}
					}
				}	
			}
			return index;
		}

		/**
		 * Maps absolute day index i to a column (0, 1 or 2), and any other result is ignored by
		 * the default branch. When paging next, the column is i - index: with index 6, days 6, 7 and 8
		 * land in columns 0, 1 and 2. When paging back, setPlan passes index - 3. With a
		 * first-column index of 6 that is setData(3, i), so days 5, 4 and 3 go to columns 2, 1 and
		 * 0, and day 6 gives column 3 and is skipped.
		 */
		private void setData(int index, int i) {

			int column = 0;
			if (type == 0) {
				// Days 0 to 2 always go to column i when paging back. Example: paging back from
				// index 3 calls setData(0, i), so days 0, 1 and 2 land in columns 0, 1 and 2 and
				// day 3 maps to column 3, which is skipped.
				if (i<3) {
					column = i;
				} else {
					column = i - index;
				}
			} else {
				column = i - index;
			}
			switch (column) {

			case 0:
				holder.tvTime1.setVisibility(View.VISIBLE);
				holder.tvTime1.setText(DateUtil.replaceDate(jsons.optJSONObject(
						i).optString("day")));
				// Uses the same four slot states as getView. Each branch also restores visibility,
				// and open slots get the bookable look back, because this row was drawn for other
				// days before the click.
				if (stop(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning))) {
					holder.tvOrder1.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					holder.tvOrder1.setVisibility(View.VISIBLE);
					holder.btnOrder1.setVisibility(View.VISIBLE);
					holder.btnOrder1.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					holder.btnOrder1.setText(context.getResources().getString(R.string.stopping_cure));
					holder.btnOrder1.setEnabled(false);
				}else {
					int num = count(jsons.optJSONObject(i).optJSONArray(
							"planlist"), context.getResources().getString(R.string.morning));
					holder.tvOrder1.setVisibility(View.VISIBLE);
					if (num>0) {
						holder.tvOrder1.setText(context.getResources().getString(R.string.order_num)+num);
						// Needed because this button may still carry the full or stopped look from
						// the page shown before.
						setBookable(holder.btnOrder1);
						holder.btnOrder1.setOnClickListener(new orderClickListener(
								jsons.optJSONObject(i), context.getResources().getString(R.string.morning)));
						holder.btnOrder1.setVisibility(View.VISIBLE);
					} else if(num == 0) {
						holder.tvOrder1.setVisibility(View.VISIBLE);
						holder.tvOrder1.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						holder.btnOrder1.setVisibility(View.VISIBLE);
						holder.btnOrder1.setText(context.getResources().getString(R.string.full));
						holder.btnOrder1.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						holder.btnOrder1.setEnabled(false);
					} else {
						// Reached on -1, meaning this day has no morning entry, so the slot is
						// blanked and removed.
						holder.tvOrder1.setText("");
						holder.btnOrder1.setVisibility(View.GONE);
					}
				}
				
				if (stop(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.afternoon))) {
					holder.tvOrder4.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					holder.tvOrder4.setVisibility(View.VISIBLE);
					holder.btnOrder4.setVisibility(View.VISIBLE);
					holder.btnOrder4.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					holder.btnOrder4.setText(context.getResources().getString(R.string.stopping_cure));
					holder.btnOrder4.setEnabled(false);
				}else {
					int num = count(jsons.optJSONObject(i).optJSONArray(
							"planlist"), "下午");
					holder.tvOrder4.setVisibility(View.VISIBLE);
					if (num>0) {
						holder.tvOrder4.setText(context.getResources().getString(R.string.order_num)+ ":" + num);
						setBookable(holder.btnOrder4);
						holder.btnOrder4.setOnClickListener(new orderClickListener(
								jsons.optJSONObject(i), context.getResources().getString(R.string.afternoon)));
						holder.btnOrder4.setVisibility(View.VISIBLE);
					} else if(num == 0) {
						holder.tvOrder4.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						holder.btnOrder4.setText(context.getResources().getString(R.string.full));
						holder.btnOrder4.setVisibility(View.VISIBLE);
						holder.btnOrder4.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						holder.btnOrder4.setEnabled(false);
					} else {
						holder.tvOrder4.setText("");
						holder.btnOrder4.setVisibility(View.GONE);
					}
				}
				
				break;
			case 1:
				holder.tvTime2.setText(DateUtil.replaceDate(jsons.optJSONObject(
						i).optString("day")));
				holder.tvTime2.setVisibility(View.VISIBLE);
				// Computed before the stop check, but only read when the morning is not stopped.
				int num = count(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning));
				
				if (stop(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning))) {
					holder.tvOrder2.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					holder.tvOrder2.setVisibility(View.VISIBLE);
					holder.btnOrder2.setVisibility(View.VISIBLE);
					holder.btnOrder2.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					holder.btnOrder2.setText(context.getResources().getString(R.string.stopping_cure));
					holder.btnOrder2.setEnabled(false);
				}  else {
					holder.tvOrder2.setVisibility(View.VISIBLE);
					if (num>0) {
						holder.tvOrder2.setText(context.getResources().getString(R.string.order_num)+ ":" + num);
						setBookable(holder.btnOrder2);
						holder.btnOrder2.setOnClickListener(new orderClickListener(
								jsons.optJSONObject(i), context.getResources().getString(R.string.morning)));
						holder.btnOrder2.setVisibility(View.VISIBLE);
					} else if(num == 0) {
						holder.tvOrder2.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						holder.btnOrder2.setVisibility(View.VISIBLE);
						holder.btnOrder2.setText(context.getResources().getString(R.string.full));
						holder.btnOrder2.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						holder.btnOrder2.setEnabled(false);
					} else {
						holder.tvOrder2.setText("");
						holder.btnOrder2.setVisibility(View.GONE);
					}
				}
				
				num = count(jsons.optJSONObject(i).optJSONArray("planlist"), "下午");
				// Shown before the branch because initData hid it; the branches then set its text.
				holder.tvOrder5.setVisibility(View.VISIBLE);
				if (stop(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.afternoon))) {
					holder.tvOrder5.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					holder.tvOrder5.setVisibility(View.VISIBLE);
					holder.btnOrder5.setVisibility(View.VISIBLE);
					holder.btnOrder5.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					holder.btnOrder5.setText(context.getResources().getString(R.string.stopping_cure));
					holder.btnOrder5.setEnabled(false);
				} else {
					holder.tvOrder5.setVisibility(View.VISIBLE);
					if (num>0) {
						holder.tvOrder5.setText(context.getResources().getString(R.string.order_num)+ ":" + num);
						setBookable(holder.btnOrder5);
						holder.btnOrder5.setOnClickListener(new orderClickListener(
								jsons.optJSONObject(i), context.getResources().getString(R.string.afternoon)));
						holder.btnOrder5.setVisibility(View.VISIBLE);
					} else if(num == 0) {
						holder.tvOrder5.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						holder.btnOrder5.setVisibility(View.VISIBLE);
						holder.btnOrder5.setText(context.getResources().getString(R.string.full));
						holder.btnOrder5.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						holder.btnOrder5.setEnabled(false);
					} else {
						holder.tvOrder5.setText("");
						holder.btnOrder5.setVisibility(View.GONE);
					}
				}
				
				break;
			case 2:
				holder.tvTime3.setText(DateUtil.replaceDate(jsons.optJSONObject(
						i).optString("day")));
				holder.tvTime3.setVisibility(View.VISIBLE);
				num = count(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning));
				
				if (stop(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.morning))) {
					holder.tvOrder3.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					holder.tvOrder3.setVisibility(View.VISIBLE);
					holder.btnOrder3.setVisibility(View.VISIBLE);
					holder.btnOrder3.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					holder.btnOrder3.setText(context.getResources().getString(R.string.stopping_cure));
					holder.btnOrder3.setEnabled(false);
				}  else {
					holder.tvOrder3.setVisibility(View.VISIBLE);
					if (num>0) {
						holder.tvOrder3.setText(context.getResources().getString(R.string.order_num)+ ":" + num);
						setBookable(holder.btnOrder3);
						holder.btnOrder3.setOnClickListener(new orderClickListener(
								jsons.optJSONObject(i), context.getResources().getString(R.string.morning)));
						holder.btnOrder3.setVisibility(View.VISIBLE);
					} else if(num == 0) {
						holder.tvOrder3.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						holder.btnOrder3.setVisibility(View.VISIBLE);
						holder.btnOrder3.setText(context.getResources().getString(R.string.full));
						holder.btnOrder3.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						holder.btnOrder3.setEnabled(false);
					} else {
						holder.tvOrder3.setText("");
						holder.btnOrder3.setVisibility(View.GONE);
					}
				}
				
				num = count(jsons.optJSONObject(i).optJSONArray("planlist"), "下午");
				if (stop(jsons.optJSONObject(i).optJSONArray("planlist"), context.getResources().getString(R.string.afternoon))) {
					holder.tvOrder6.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
					holder.tvOrder6.setVisibility(View.VISIBLE);
					holder.btnOrder6.setVisibility(View.VISIBLE);
					holder.btnOrder6.setBackgroundResource(R.drawable.ygkz_order_doctor_button_red);
					holder.btnOrder6.setText(context.getResources().getString(R.string.stopping_cure));
					holder.btnOrder6.setEnabled(false);
				} else {
					holder.tvOrder6.setVisibility(View.VISIBLE);
					if (num>0) {
						holder.tvOrder6.setText(context.getResources().getString(R.string.order_num)+ ":" + num);
						setBookable(holder.btnOrder6);
						holder.btnOrder6.setOnClickListener(new orderClickListener(
								jsons.optJSONObject(i), context.getResources().getString(R.string.afternoon)));
						holder.btnOrder6.setVisibility(View.VISIBLE);
					} else if(num == 0) {
						holder.tvOrder6.setText(context.getResources().getString(R.string.order_num)+ ":" + "0");
						holder.btnOrder6.setVisibility(View.VISIBLE);
						holder.btnOrder6.setText(context.getResources().getString(R.string.full));
						holder.btnOrder6.setBackgroundResource(R.drawable.ygkz_order_doctor_button_dark);
						holder.btnOrder6.setEnabled(false);
					} else {
						holder.tvOrder6.setText("");
						holder.btnOrder6.setVisibility(View.GONE);
					}
				}
				
				break;

			default:
				break;

			}

		}

		/**
		 * Gives a slot that showed 已满 or 停诊 on another page back the bookable look of the layout.
		 */
		private void setBookable(Button btn) {
			btn.setText("预约");
			btn.setBackgroundResource(R.drawable.blue_order_selector);
			btn.setEnabled(true);
		}

		/**
		 * Hides every slot and all three date labels. setData re-shows only the columns that
		 * receive a day, so on a short last page the unused columns stay hidden.
		 */
		private void initData() {
			holder.tvOrder1.setVisibility(View.GONE);
			holder.tvOrder2.setVisibility(View.GONE);
			holder.tvOrder3.setVisibility(View.GONE);
			holder.tvOrder4.setVisibility(View.GONE);
			holder.tvOrder5.setVisibility(View.GONE);
			holder.tvOrder6.setVisibility(View.GONE);

			holder.btnOrder1.setVisibility(View.GONE);
			holder.btnOrder2.setVisibility(View.GONE);
			holder.btnOrder3.setVisibility(View.GONE);
			holder.btnOrder4.setVisibility(View.GONE);
			holder.btnOrder5.setVisibility(View.GONE);
			holder.btnOrder6.setVisibility(View.GONE);
			
			holder.tvTime1.setVisibility(View.GONE);
			holder.tvTime2.setVisibility(View.GONE);
			holder.tvTime3.setVisibility(View.GONE);
			

		}

		/**
		 * indexTime must run first, because it reads the date labels that setData then overwrites.
		 */
		private void setPlan() {
			int index = indexTime();
			if (index !=-1) {
				initData();
				// Paging back makes index - 3 the new first index, and the back button stays
				// enabled only while that is above 0. Example: index 6 gives 3 and stays enabled,
				// while index 3 gives 0 and disables it. The next button is always re-enabled,
				// since the days just left lie after the new page.
				if (type == 0) {
					// 往前翻页
					if (index - 3 <= 0) {
						holder.btnDayForward.setBackgroundResource(R.drawable.yl_button_doctor_day_forward_none_ex_big);
						holder.btnDayForward.setEnabled(false);
					} else {
						holder.btnDayForward.setBackgroundResource(R.drawable.day_forward_selector);
						holder.btnDayForward.setEnabled(true);
					}
					
					
					holder.btnDayNext.setBackgroundResource(R.drawable.day_next_selector);
					holder.btnDayNext.setVisibility(View.VISIBLE);
					holder.btnDayNext.setEnabled(true);

					// Walks four values, from index down to index - 3. Using index - 3 as the base
					// puts day index in column 3, which setData ignores, so only the three earlier
					// days are drawn. The i >= 0 check skips negative days.
					for (int i = index; i >= index - 3; i--) {
						if (i >= 0) {
							setData(index - 3, i);
						}
					}
				} else {// 往后翻页

					// After a forward move there is always an earlier page, so the back button is
					// enabled unconditionally.
					holder.btnDayForward.setBackgroundResource(R.drawable.day_forward_selector);
					holder.btnDayForward.setEnabled(true);
					// Example: 6 days and index 3 give 6 >= 6, so the next button is disabled
					// because this page shows the last day.
					if(index + 3 >= jsons.length()) {
						holder.btnDayNext.setBackgroundResource(R.drawable.yl_button_doctor_day_next_none_ex_big);
						holder.btnDayNext.setEnabled(false);
					}

					// Draws at most three days starting at index. Days past the end are skipped,
					// and their columns stay hidden after initData. Example: with 8 days and index
					// 6, days 6 and 7 land in columns 0 and 1.
					for (int i = index; i < index + 3; i++) {
						if (i < jsons.length()) {
							setData(index, i);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * Description: 收藏医生
	 *
	 */
	private class FavDoctorClickListener implements View.OnClickListener {
		
		/**
		 * The doctor's row object, kept so its name can be written to SelectDoctorActivity on
		 * click.
		 */
		private JSONObject json;
		private View view;
		/**
		 * Built once in the constructor from the row's values at bind time, so the request carries
		 * those values.
		 */
		private JSONObject doctor;
		/**
		 * The list position of the row, handed to SelectDoctorActivity.favPosition on click.
		 */
		private int positsion;
		
		public FavDoctorClickListener(View cview, JSONObject json, int position) {
			this.json = json;
			this.view = cview;
			this.positsion = position;
			createDoctor();
		}
		
		/**
		 * Renames keys for the request: doctorname becomes doctorName, hospitalname becomes
		 * hospital and doctorlevel becomes level, while doctorid and gender keep their names. A
		 * missing doctorid becomes 0 through optInt.
		 */
		private void createDoctor() {
			doctor = new JSONObject();
			try {
				doctor.put("doctorid", this.json.optInt("doctorid"));
				doctor.put("doctorName", this.json.optString("doctorname"));
				doctor.put("hospital", this.json.optString("hospitalname"));
				doctor.put("level", this.json.optString("doctorlevel"));
				doctor.put("gender", this.json.optString("gender"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClick(View v) {
			
			UriParameter parameters = new UriParameter();
			JSONArray doctors = new JSONArray();
			doctors.put(doctor);
			// The request body pairs the account id from UserEntity with a one-element array
			// holding this doctor.
			parameters.add("userid", UserEntity.getInstance().getInfo().getAccId());
			parameters.add("doctors", doctors.toString());
			// These statics are written before the request is sent, so they are already set by the
			// time any response arrives.
			SelectDoctorActivity.favPosition = this.positsion;
			SelectDoctorActivity.doctorName = json.optString("doctorname");
			// pDialog is a static on SelectDoctorActivity and must already exist when this runs.
			SelectDoctorActivity.pDialog.show();
			// context is cast to BaseRequestActivity here, so an adapter built with any other
			// Context throws ClassCastException on click. The request id is passed as the string
			// "509".
			RequestTask.getInstance().sendHttpRequest((BaseRequestActivity) context, String.valueOf(509), parameters);
		}
	}

	/**
	 * Holds view references. getView fills a fresh holder per row, and each PageClickListener
	 * fills its own copy with just the fields it touches.
	 */
	private class ViewHolder {
		public ListView lvDoctorPlan;
		TextView tvDoctorName;
		TextView tvDoctorSex;
		TextView tvDoctorInfo;
		TextView tvOrderCount;
		TextView tvOrder1;
		TextView tvOrder2;
		TextView tvOrder3;
		TextView tvOrder4;
		TextView tvOrder5;
		TextView tvOrder6;
		Button btnOrder1;
		Button btnOrder2;
		Button btnOrder3;
		Button btnOrder4;
		Button btnOrder5;
		Button btnOrder6;
		Button btnDayForward;
		Button btnDayNext;
		Button btnFavDoctor;
		TextView tvTime1;
		TextView tvTime2;
		TextView tvTime3;
		
		public ImageView ivDoctorPhoto;
	}
}
