/*
 * Personal-center screen that shows the logged-in username and opens a separate activity for each
 * row or button. onCreate finds the views, then attaches this activity as their click listener,
 * then loads data. initData runs again in onResume, so the name refreshes after returning from
 * screens such as the profile editor. Logout, confirmed through a dialog, clears the singleton
 * credentials and the static login flag, resets the reminder preference, opens the login screen,
 * stops RemindService and finishes.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.service.RemindService;
import com.evnera.hospital.util.ShareUtil;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout rl_personal_info;
	private RelativeLayout rl_password;
	private RelativeLayout rl_patient_management;
	private RelativeLayout rl_card_management;
	private RelativeLayout rl_consult_record;
	private RelativeLayout rl_register_record;
	private RelativeLayout rl_pay_record;
	private RelativeLayout rl_check_record;

	private TextView tv_name;
	private Button ibtn_home;
	private Button ibtn_share;
	private Button ibtn_more;
	private Button btn_exit;
	private SharedPreferences sharedPrefs;
	/**
	 * Shared by every click branch; each branch overwrites it before starting its activity.
	 */
	private Intent intent;


	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);

		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every return to this screen, so edits made on pushed activities show up here.
		initData();
	}

	private void initData()
	{
		// Loaded here so that sharedPrefs is set before the logout dialog, whose handler edits it,
		// can be opened.
		sharedPrefs = mContext.getSharedPreferences("razzilhq", MODE_PRIVATE);
		UserInfoEntity userInfoEntity = UserEntity.getInstance().getInfo();
		// When info is null, for example after logout sets it to null, the name label is left as
		// it was.
		if (userInfoEntity != null)
		{
			tv_name.setText(UserEntity.getInstance().getUsername());
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 回到首页
			case R.id.ibtn_home:
				finish();
				break;
			// 分享
			case R.id.ibtn_share:
				ShareUtil.share2Friend(this, R.string.app_name);
				break;
			case R.id.ibtn_more:
				intent = new Intent(this, MoreActivity.class);
				// Passes backFlag=true to MoreActivity.
				intent.putExtra("backFlag", true);
				startActivity(intent);
				break;
			case R.id.btn_exit:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.logout_login_user));
				// Logout runs only on the positive button; the negative button has a null listener
				// and just closes the dialog.
				builder.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						// Clears the static login flag and the stored credentials so that other
						// screens treat the user as logged out.
						HomeActivity.loginFlag = false;
						UserEntity.getInstance().setUsername("");
						UserEntity.getInstance().setPassword("");
						UserEntity.getInstance().setInfo(null);
						SharedPreferences.Editor editor = sharedPrefs.edit();
						// 取消提醒按钮状态
						editor.putBoolean("treat_is_alert", false);
						// commit writes synchronously, so the reminder flag is saved before this
						// activity finishes.
						editor.commit();
						intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
						startActivity(intent);
						// The reminder service is stopped after the login screen is started, and
						// then this screen is closed.
						stopService(new Intent(PersonalCenterActivity.this, RemindService.class));
						finish();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				builder.create().show();

				break;
			// 基本信息
			case R.id.rl_personal_info:
				intent = new Intent(this, PersonalDetailEditActivity.class);
				startActivity(intent);
				break;
			// 修改密码
			case R.id.rl_password:
				intent = new Intent(this, ChangePwdActivity.class);
				startActivity(intent);
				break;
			// 就诊人管理
			case R.id.rl_patient_management:
				intent = new Intent(this, PatientManageActivity.class);
				startActivity(intent);
				break;
			// 就诊卡管理
			case R.id.rl_card_management:
				intent = new Intent(this, MedicalCardManagementActivity.class);
				startActivity(intent);
				break;
			// 咨询记录
			case R.id.rl_consult_record:
				intent = new Intent(this, ConsultActivity.class);
				startActivity(intent);
				break;
			// 挂号记录
			case R.id.rl_register_record:
				intent = new Intent(this, MyRegisterNoRecordActivity.class);
				startActivity(intent);
				break;
			// 缴费记录
			case R.id.rl_pay_record:
				intent = new Intent(this, PaymentRecordActivity.class);
				startActivity(intent);
				break;
			// 报告记录
			case R.id.rl_check_record:
				intent = new Intent(this, TestReportActivity.class);
				// Opens the report screen with index 1.
				intent.putExtra("index", 1);
				startActivity(intent);
				break;
		}
	}

	
	/**
	 * Must run before initClickListener, which calls setOnClickListener on each field assigned
	 * here.
	 */
	public void initViewId()
	{
		this.ibtn_home = (Button) findViewById(R.id.ibtn_home);
		this.rl_personal_info = (RelativeLayout) findViewById(R.id.rl_personal_info);
		this.rl_password = (RelativeLayout) findViewById(R.id.rl_password);
		this.rl_patient_management = (RelativeLayout) findViewById(R.id.rl_patient_management);
		this.rl_card_management = (RelativeLayout) findViewById(R.id.rl_card_management);
		this.rl_consult_record = (RelativeLayout) findViewById(R.id.rl_consult_record);
		this.rl_register_record = (RelativeLayout) findViewById(R.id.rl_register_record);
		this.rl_pay_record = (RelativeLayout) findViewById(R.id.rl_pay_record);
		this.rl_check_record = (RelativeLayout) findViewById(R.id.rl_check_record);
		this.tv_name = (TextView) findViewById(R.id.tv_name);
		this.ibtn_share = (Button) findViewById(R.id.ibtn_share);
		this.ibtn_more = (Button) findViewById(R.id.ibtn_more);
		this.btn_exit = (Button) findViewById(R.id.btn_exit);

	}

	
	public void initClickListener()
	{
		this.ibtn_home.setOnClickListener(this);
		this.rl_personal_info.setOnClickListener(this);
		this.rl_password.setOnClickListener(this);
		this.rl_patient_management.setOnClickListener(this);
		this.rl_card_management.setOnClickListener(this);
		this.rl_consult_record.setOnClickListener(this);
		this.rl_register_record.setOnClickListener(this);
		this.rl_pay_record.setOnClickListener(this);
		this.rl_check_record.setOnClickListener(this);
		this.ibtn_share.setOnClickListener(this);
		this.ibtn_more.setOnClickListener(this);
		this.btn_exit.setOnClickListener(this);
	}
}
