/*
 * Shows a success or failure screen chosen by the boolean "status" extra, with matching title and
 * hint strings, plus a home button that returns to HomeActivity.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BackMoneyActivity extends Activity{
	private TextView tvTitle;
	private TextView tvStatusTitle;
	private TextView tvError;
	private Button btnHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_money_status);
		tvTitle=(TextView)findViewById(R.id.tv_title);
		tvStatusTitle=(TextView)findViewById(R.id.tv_success_title);
		tvError=(TextView)findViewById(R.id.tv_error);
		btnHome=(Button)findViewById(R.id.ibtn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BackMoneyActivity.this, HomeActivity.class);
				// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
				// activities above it, this one included, are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BackMoneyActivity.this.startActivity(intent);
				
			}
		});
		
		// A missing extra defaults to true, so the success texts are shown.
		boolean status=getIntent().getBooleanExtra("status", true);
		if(status){
			tvTitle.setText(this.getString(R.string.title_back_money_success));
			tvStatusTitle.setText(this.getString(R.string.title_back_money_success));
			tvError.setText(this.getString(R.string.hint_back_money_success));
		}else{
			tvTitle.setText(this.getString(R.string.title_back_money_fail));
			tvStatusTitle.setText(this.getString(R.string.title_back_money_fail));
			tvError.setText(this.getString(R.string.hint_back_money_fail));
		}
	}
	
	
}
