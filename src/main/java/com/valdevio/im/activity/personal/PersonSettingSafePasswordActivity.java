/*
 * Lets the user change the login password. When the top-bar button with key 1000 is pressed, the
 * three fields are checked against each other and against the password stored in the application's
 * settings, and asyncWork is called only if every check passes. init reads the stored password
 * once, so checkData compares against the value that was current when the screen was created.
 */
package com.valdevio.im.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.rj.framework.structs.ResultEx;

/**
 * 安全设置(修改登入密码)
 * @ClassName: PersonSettingSafePasswordActivity
 *
 */
public class PersonSettingSafePasswordActivity extends ImActivityBase  {

	private EditText etOldPassword;//旧密码
	private EditText etNewPassword;//新密码
	private EditText etNewPasswordagain;//确认新密码
	private String strOldPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_person_setting_password);
		this.init();
		// Runs after init because it needs the three field views to get their window tokens.
		this.hideinput();
	}

	@Override
	public void init() {
		super.init();
		etOldPassword=(EditText) this.findViewById(R.id.etOldPassword);
		etNewPassword=(EditText) this.findViewById(R.id.etNewPassword);
		etNewPasswordagain=(EditText) this.findViewById(R.id.etNewPasswordagain);
		strOldPassword = this.getImApplication().getSetting().getLoginPassword();
	}

	
	@Override
	public void onTopbarBtnClick(int key) {
		if (key == 1000)
			this.save();
	}

	private void hideinput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(etOldPassword.getWindowToken(), 0);  
		imm.hideSoftInputFromWindow(etNewPassword.getWindowToken(), 0);  
		imm.hideSoftInputFromWindow(etNewPasswordagain.getWindowToken(), 0);         
	}
	
	
	
	private void save()
	{
		this.hideinput();
		if (this.checkData())
			this.asyncWork();
	}

	/**
	 * Stops at the first rule that fails and shows only that rule's message. All three fields must
	 * be non-empty, the old password must equal the stored one, and the two new entries must
	 * match. For example, an empty old field together with mismatched new entries shows only the
	 * empty-old-password message.
	 */
	private boolean checkData() {
		boolean flag = false;
		if (etOldPassword.getText().toString().isEmpty()) {
			this.showToast(this.getString(R.string.tips_oldpassword_isempty));
		}else if (etNewPassword.getText().toString().isEmpty()) {
			this.showToast(this.getString(R.string.tips_newpassword_isempty));
		}else if (etNewPasswordagain.getText().toString().isEmpty()) {
			this.showToast(this.getString(R.string.tips_newpasswordagain_isempty));
		}else if(!etOldPassword.getText().toString().equals(strOldPassword)){
			this.showToast(this.getString(R.string.tips_oldpassword_uncorrect));
		}
		else if (!etNewPassword.getText().toString().equals(etNewPasswordagain.getText().toString())) {
			this.showToast(this.getString(R.string.tips_newpassword_uncorrect));
		}else {
			flag = true;
		}
		return flag;
		
	}
	
	@Override
	protected ResultEx doInBackground(int action, Object... params) {
		return null;
	}

	@Override
	protected void onPostExecute(int action, ResultEx result) {
		
		super.onPostExecute(action, result);
		
	}
	

}
