/*
 * Provides the email and password sign-in screen. The email field is prefilled with the remembered
 * address, and both fields re-run `isValidInput` on every edit. `doLogin` stores the typed
 * address, calls `WebHelper.doLogin` on a background thread and switches back to the UI thread
 * with the returned `User`. A user with no error message is stored in `StaticData.user`, and
 * `RESULT_OK` goes back to the caller. Any other result shows the error and keeps the screen open.
 */
package com.pellevel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pellevel.custom.CustomActivity;
import com.pellevel.model.User;
import com.pellevel.utils.Commons;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

public class Login extends CustomActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTouchNClick(R.id.btnLogin);
		setTouchNClick(R.id.btnForgot);
		
		TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isValidInput();
			}
		};
		((EditText)findViewById(R.id.txtEmail)).addTextChangedListener(tw);
		((EditText)findViewById(R.id.txtPwd)).addTextChangedListener(tw);
		((EditText)findViewById(R.id.txtEmail)).setText(StaticData.getRememberredMail());
	}
	
	private void isValidInput() {
		findViewById(R.id.btnLogin).setEnabled(false);
		String str = ((EditText)findViewById(R.id.txtEmail)).getText().toString();
		// These nested ifs act as one AND. The button is enabled only for a valid, non-empty email
		// together with a non-empty password.
		if(!Commons.isEmpty(str) && Utils.isValidEmail(str))
		if(!Commons.isEmpty(((EditText)findViewById(R.id.txtPwd)).getText().toString()))
			findViewById(R.id.btnLogin).setEnabled(true);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.btnLogin){
			doLogin();
		}
		else if(v.getId()==R.id.btnForgot)
			startActivity(new Intent(THIS,ForgetPwd.class));
	}
	
	private void doLogin(){
		final EditText user = (EditText)findViewById(R.id.txtEmail);
		final EditText pwd = (EditText)findViewById(R.id.txtPwd);
		final ProgressDialog dia = ProgressDialog.show(THIS, null, getString(R.string.alert_login));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The address is remembered before the request is sent, so it is prefilled next
				// time even if this login fails.
				StaticData.setRememberredMail(user.getText().toString());
				final User u = WebHelper.doLogin(user.getText().toString(), pwd.getText().toString());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dia.dismiss();
						// Success is decided only by a null error message on the returned `User`.
						// Nothing else about it is checked here.
						if(u.getErrMsg()==null){
							StaticData.user = u;
							setResult(RESULT_OK);
							finish();
						}
						else
							Utils.showDialog(THIS, u.getErrMsg());
					}
				});
			}
		}).start();
		
	}
}
