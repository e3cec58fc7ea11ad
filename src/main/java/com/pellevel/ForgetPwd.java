/*
 * Lets a user request a password reset for an email address. Each edit of the email field re-runs
 * `isValidInput`, which enables the button only while the text is a valid address. Pressing the
 * button calls `forgetPwd`, which sends the address through `WebHelper.forgetPwd` on a background
 * thread while a wait dialog shows. The returned `Status` message is then shown, and on success
 * pressing the dialog's button closes the screen.
 */
package com.pellevel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pellevel.custom.CustomActivity;
import com.pellevel.model.Status;
import com.pellevel.utils.Commons;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

public class ForgetPwd extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		setTouchNClick(R.id.btnLogin);

		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isValidInput();
			}
		};

		((EditText) findViewById(R.id.txtEmail)).addTextChangedListener(tw);
	}

	private void isValidInput() {
		// The button is disabled first and re-enabled only when both checks pass, so empty or
		// malformed text always leaves it off.
		findViewById(R.id.btnLogin).setEnabled(false);
		String str = ((EditText) findViewById(R.id.txtEmail)).getText()
				.toString();
		if (!Commons.isEmpty(str) && Utils.isValidEmail(str))
			findViewById(R.id.btnLogin).setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnLogin) {
			forgetPwd();
		}
	}

	private void forgetPwd() {
		final EditText user = (EditText) findViewById(R.id.txtEmail);
		final ProgressDialog dia = ProgressDialog.show(THIS, null,
				getString(R.string.alert_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the UI thread. Its `Status` is handed back through
				// `runOnUiThread` because the dialogs can only be touched from the main thread.
				final Status st = WebHelper.forgetPwd(user.getText().toString());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dia.dismiss();
						Utils.showDialog(THIS, st.getMessage(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// On failure the screen stays open, so the user can
										// correct the address and try again.
										if(st.isSuccess())
											finish();
									}
								});
					}
				});
			}
		}).start();

	}

}
