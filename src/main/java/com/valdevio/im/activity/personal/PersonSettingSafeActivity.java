/*
 * Shows the current account's mobile number and email, and opens the screen for changing either
 * one when its row is tapped. onResume reloads both texts from the current account each time the
 * screen returns to the front, so values changed in the opened screens show on return. onClick
 * picks the target activity from the id of the tapped view.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.model.ImAccount;

/**
 * 安全设置(修改手机号码，电子邮箱，修改密码)
 * @ClassName: PersonSettingSafeActivity
 *
 */
public class PersonSettingSafeActivity extends ImActivityBase implements View.OnClickListener{

	private LinearLayout llpassword;//修改密码
	private TextView tv_phone;//手机号码
	private TextView tv_email;//邮箱
	private View v_emial;
	private View v_mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_person_setting_safe);
		this.init();
	}

	@Override
	public void init() {
		super.init();
		
		llpassword=(LinearLayout) this.findViewById(R.id.llpassword);
		tv_phone=(TextView) this.findViewById(R.id.tvphone);
		tv_email=(TextView) this.findViewById(R.id.tvemail);
		v_emial=findViewById(R.id.emial_layout);
		v_mobile=findViewById(R.id.mobile_layout);
		// The activity itself handles the taps on both rows through onClick.
		v_emial.setOnClickListener(this);
		v_mobile.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ImAccount imAccount=this.getImApplication().getCurrentAccount();
		tv_phone.setText(imAccount.getMobile());
		tv_email.setText(imAccount.getEmail());
	}

	@Override
	public void onClick(View v) {
		
		// Each case opens its screen with a new intent; any id not listed falls to the default
		// case and nothing happens.
		switch (v.getId()) {
		case R.id.llpassword:
			Intent intentpassword=new Intent(PersonSettingSafeActivity.this, ChangePasswordActivity.class);
			this.startActivity(intentpassword);
			break;
		case R.id.mobile_layout:
			Intent intent=new Intent(PersonSettingSafeActivity.this, ChangeMobileVerificationSend.class);
			this.startActivity(intent);
			break;
		case R.id.emial_layout:
			Intent intentEmail=new Intent(PersonSettingSafeActivity.this,ChangeEmailVerificationSend.class);
			this.startActivity(intentEmail);
			break;
		default:
			break;
		}
		
	}
	
}
