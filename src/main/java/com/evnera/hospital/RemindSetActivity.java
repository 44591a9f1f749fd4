/*
 * Loads the saved toggle and count into the form when opened. Save writes both back in one commit
 * and closes; Return closes without saving.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.evnera.hospital.util.ClientLogUtil;

/**
 * 就诊提醒设置：开关和“前面还有几位时提醒”，存于 razzilhq 偏好（treat_is_alert、treat_setting_alert），
 * 排队叫号界面刷新时据此提醒
 */
public class RemindSetActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RemindSetActivity";
	private Button ibtnReturn, btnSave;
	private ToggleButton tbRemind;
	private EditText etDifferTime;
	private SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_set);
		// 2：就诊提醒（预约成功界面打开）
		ClientLogUtil.i(TAG, "remindtype " + getIntent().getIntExtra("remindtype", 2));
		sharedPrefs = getSharedPreferences("razzilhq", MODE_PRIVATE);
		ibtnReturn = (Button) findViewById(R.id.ibtn_return);
		btnSave = (Button) findViewById(R.id.btn_save);
		tbRemind = (ToggleButton) findViewById(R.id.ibtn_remind_set);
		etDifferTime = (EditText) findViewById(R.id.tv_vis_remind_differ_time);
		ibtnReturn.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		tbRemind.setChecked(sharedPrefs.getBoolean("treat_is_alert", false));
		// -1 is the default when nothing has been stored, and any negative value shows an empty
		// field instead of a number.
		int alert = sharedPrefs.getInt("treat_setting_alert", -1);
		etDifferTime.setText(alert < 0 ? "" : String.valueOf(alert));
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnReturn) {
			finish();
		} else if (v == btnSave) {
			String differ = etDifferTime.getText().toString().trim();
			// An enabled reminder needs a count, so an empty field blocks saving; a disabled
			// reminder can be saved with the field empty.
			if (tbRemind.isChecked() && differ.length() == 0) {
				Toast.makeText(this, R.string.tips_set_digit, Toast.LENGTH_SHORT).show();
				return;
			}
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean("treat_is_alert", tbRemind.isChecked());
			// With an empty field the count stored earlier is kept, not cleared.
			if (differ.length() > 0) {
				editor.putInt("treat_setting_alert", Integer.parseInt(differ));
			}
			// commit writes synchronously, so the values are stored before the toast shows and the
			// screen closes.
			editor.commit();
			Toast.makeText(this, R.string.submit_ok, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
