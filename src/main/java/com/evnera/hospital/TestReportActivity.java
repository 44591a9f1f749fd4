/*
 * Hosts a two-page ViewPager, with a check-report fragment at index 0 and a test-report fragment
 * at index 1, plus a query form made of a report-type spinner, start and end date fields and a
 * query button. onCreate reads the optional "index" extra, then wires the views, builds the pager
 * and attaches the click listeners, in that order, because both later steps use the views found
 * first. Tab-header taps and page swipes both go through switchImage to recolor the headers. Both
 * date fields share one picker listener and one Calendar, and the dateField flag tells the
 * listener which field to fill; a valid query fires an implicit Intent chosen by the report type.
 */
package com.evnera.hospital;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.adapter.QueueCallFragmentPagerAdapter;
import com.evnera.hospital.util.ClientLogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 检查检验报告界面
 */
public class TestReportActivity extends FragmentActivity implements
        View.OnClickListener {

    public ViewPager mPager;
    /**
     * Filled in initViewPager with exactly two fragments: index 0 for check reports and index 1
     * for test reports.
     */
    public ArrayList<Fragment> fragmentsList;
    private TextView tv_vis, tv_take_medicine;
    private ImageView iv_vis, iv_take_medicine;
    private Button ivBack;
    /**
     * Starts as the launch extra "index" and is later overwritten by the selected page; only the
     * value 1, read in initViewId, changes the back button's text and background.
     */
    private int currIndex = 0;

    private static final String TAG = "TestReportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientLogUtil.v(TAG, "onCreate()");
        setContentView(R.layout.test_report);
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra falls back to 0 when the extra is absent, which leaves the back button
            // with its layout defaults.
            currIndex = intent.getIntExtra("index", 0);
        }
        // Must run first: initViewPager calls switchImage on the tab views and initClickListener
        // registers on the form views, and both sets of views are found here.
        initViewId();
        initViewPager();
        initClickListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViewId() {
        ivBack = (Button) findViewById(R.id.iv_back);
        tv_vis = (TextView) findViewById(R.id.tv_vis);
        tv_take_medicine = (TextView) findViewById(R.id.tv_take_medicine);
        iv_vis = (ImageView) findViewById(R.id.iv_vis);
        iv_take_medicine = (ImageView) findViewById(R.id.iv_take_medicine);

        // Checked before the pager exists, so this reflects only the launch extra and not any page
        // selected later.
        if (currIndex == 1) {
            ivBack.setText("返回");
            ivBack.setBackgroundResource(R.drawable.back_selector);
        }
        spTestType = (Spinner) findViewById(R.id.sp_test_type);
        // testType is set by a field initializer, so it is ready by the time onCreate reaches this
        // point even though it is declared further down; its position 0 is the prompt entry that
        // the query button rejects.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, testType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTestType.setAdapter(adapter);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        btnQuery = (Button) findViewById(R.id.btn_query);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
    }

    public void initClickListener() {
        ivBack.setOnClickListener(this);
        // Each tab header carries the page index it switches to; its listener moves the pager and
        // recolors the headers.
        tv_vis.setOnClickListener(new MyOnClickListener(0));
        tv_take_medicine.setOnClickListener(new MyOnClickListener(3));
        tvStartTime.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
    }

    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        Fragment checkReportFragment = new CheckReportFragment();
        Fragment testReportFragement = new TestReportFragment();

        fragmentsList.add(checkReportFragment);
        fragmentsList.add(testReportFragement);

        QueueCallFragmentPagerAdapter pagerAdapter = new QueueCallFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentsList);
        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(1);
        // The listener is attached after setCurrentItem(1), so it never fires for that initial
        // page, which is why switchImage(1) is called explicitly next.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        switchImage(1);
    }

    /**
     * 设置选中tab栏目
     * @param index
     */
    private void switchImage(int index) {
        // Only 0 and 1 have cases, and any other index leaves both headers as they were; case 0
        // shows the first header in white on blue, and case 1 does the same for the second.
        switch (index) {
        case 0:
            tv_vis.setTextColor(getResources().getColor(R.color.white));
            tv_take_medicine.setTextColor(getResources().getColor(R.color.black));
            iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_blue_1);
            iv_take_medicine
                    .setBackgroundResource(R.drawable.ygkz_number_blank_withline_3);
            break;
        case 1:
            tv_vis.setTextColor(getResources().getColor(R.color.black));
            tv_take_medicine.setTextColor(getResources().getColor(R.color.white));
            iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_withline_1);
            iv_take_medicine
                    .setBackgroundResource(R.drawable.ygkz_number_blank_blue_3);
            break;
        }

    }

    @Override
    public void onClick(View v) {
        // Compares by reference against the views found in initViewId; the back button just closes
        // the activity.
        if (ivBack == v) {
            finish();
        } else if (v == tv_vis || v == tv_take_medicine) {
            // tab点击由MyOnClickListener处理
        } else if (v.getId() == R.id.tv_start_time) {
            // dateField tells the shared dateSetListener which field to fill: 0 for the start
            // date, 1 for the end date.
            dateField = 0;
            // The picker opens at dateAndTime, which holds the last date picked in either field,
            // or the current date before any pick.
            new DatePickerDialog(TestReportActivity.this, dateSetListener,
                    dateAndTime.get(Calendar.YEAR),
                    dateAndTime.get(Calendar.MONTH),
                    dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.getId() == R.id.btn_query) {
            // 获取检查检验类型
            int position = spTestType.getSelectedItemPosition();
            // Position 0 is the "请选择查询类型" prompt, so the toast shows that prompt text back to the
            // user.
            if (position == 0) {
                Toast.makeText(TestReportActivity.this, testType[position],
                        Toast.LENGTH_SHORT).show();
            } else if ("请选择检查检验起始时间".equals(tvStartTime.getText().toString())) {
                Toast.makeText(TestReportActivity.this, "请选择检查检验起始时间",
                        Toast.LENGTH_SHORT).show();
            } else if ("请选择检查检验结束时间".equals(tvEndTime.getText().toString())) {
                Toast.makeText(TestReportActivity.this, "请选择检查检验结束时间",
                        Toast.LENGTH_SHORT).show();
            } else {
                String action;
                // Position 1 ("检验结果") maps to action "TestReport", and position 2 ("检查结果") falls
                // through to "CheckReport".
                if (position == 1) {
                    action = "TestReport";
                } else {
                    action = "CheckReport";
                }
                // No component is set, so the system resolves the target activity from the action
                // alone; the dates are sent as the yyyy-MM-dd strings shown in the fields.
                Intent intent = new Intent();
                intent.setAction(action);
                intent.putExtra("startdate", tvStartTime.getText()
                        .toString());
                intent.putExtra("enddate", tvEndTime.getText().toString());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_end_time) {
            // Marks the end field as the target before showing the same shared picker.
            dateField = 1;
            new DatePickerDialog(TestReportActivity.this, dateSetListener,
                    dateAndTime.get(Calendar.YEAR),
                    dateAndTime.get(Calendar.MONTH),
                    dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Listener for the tab headers: it moves the pager to its fixed index and recolors the headers
     * directly, without waiting for the page-change callback.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
            switchImage(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps currIndex in step with swipes, as well as with header taps that change the
            // page.
            currIndex = position;
            switchImage(currIndex);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Only id 0 builds a dialog: a titled list whose item clicks do nothing. Every other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            ListAdapter listdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, R.array.filter_test);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择");
            builder.setAdapter(listdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog = builder.create();
            break;
        }
        return dialog;

    }

    private Spinner spTestType;
    private Button btnQuery;
    /**
     * Index order matters: onClick treats 0 as the unselected prompt and 1 as the test-result
     * query.
     */
    private String[] testType = { "请选择查询类型", "检验结果", "检查结果" };
    private TextView tvStartTime;
    private TextView tvEndTime;

    // 用来保存日期和时间的变量
    private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    /**
     * Shared with the listener below, together with dateAndTime, which changes on every pick and
     * is never reset.
     */
    private DateFormat fmtDateAndTime = new SimpleDateFormat(
            "yyyy-MM-dd");
    /**
     * 0 targets tvStartTime, 1 targets tvEndTime. It is set just before each picker is shown.
     */
    private int dateField = 0;

    // 定义时间监听器
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Calendar months are zero-based, like the picker's monthOfYear, so the value is
            // stored unchanged; monthOfYear 0 is printed as "01" by the MM pattern.
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // fmtDateAndTime formats with yyyy-MM-dd too, so the parse succeeds and the field gets
            // the picked date.
            try {
                // dateField was set by onClick just before the dialog opened; 0 writes the start
                // field and any other value writes the end field.
                if (dateField == 0) {
                    tvStartTime.setText(sDateFormat.format(sDateFormat
                            .parse(fmtDateAndTime.format(dateAndTime.getTime()))));
                } else {
                    tvEndTime.setText(sDateFormat.format(sDateFormat
                            .parse(fmtDateAndTime.format(dateAndTime.getTime()))));
                }
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and neither field changes.
                e.printStackTrace();
            }
        }
    };
}
