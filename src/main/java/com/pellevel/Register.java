/*
 * Implements a two-page registration form. Page one collects first and last name, gender and
 * country; page two collects email, password and the repeated password. Each edit re-runs
 * `isValidInput` for its page, which gates `btnNext` or `btnReg`. Pressing register checks the
 * email format and that both passwords match before `doRegister`. `doRegister` builds a `User`
 * from the fields and sends it with `WebHelper.doRegister` on a background thread. On success it
 * opens `Login`, whose result this screen passes back to its own caller.
 */
package com.pellevel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.pellevel.custom.CustomActivity;
import com.pellevel.model.Status;
import com.pellevel.model.User;
import com.pellevel.utils.Commons;
import com.pellevel.utils.Const;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class Register extends CustomActivity {
	private Calendar cal = Calendar.getInstance();
	private File photoFile;
	/**
	 * These are kept from `setTouchNClick` so that `isValidInput` can toggle them on every edit
	 * without looking them up again.
	 */
	private View btnNext, btnReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		btnNext = setTouchNClick(R.id.btnNext);
		btnReg = setTouchNClick(R.id.btnRegister);
		setTouchNClick(R.id.btnBack1);

		Spinner spinCountry = (Spinner) findViewById(R.id.spinCountry);
		String[] cl = getResources().getStringArray(R.array.country_arr);
		// Both sides are lowercased with `Locale.US`, so the comparison does not depend on the
		// device's own case rules. An empty country skips the loop: `contains("")` is true for
		// every entry, so it would otherwise select the last one.
		String c = Locale.getDefault().getDisplayCountry().toLowerCase(Locale.US);
		ArrayAdapter<String> adp = new ArrayAdapter<String>(THIS, R.layout.country_item, getResources().getStringArray(R.array.country_arr));
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinCountry.setAdapter(adp);
		// Preselect the device's country: an exact match wins, otherwise the last partial match
		int select = 0;
		// select starts at 0, so with no match, or no country in the locale, the first entry stays
		// selected, and page-one validation treats that entry as no choice.
		for (int i = 0; i < cl.length && c.length() > 0; i++) {
			if(cl[i].toLowerCase(Locale.US).equals(c)){
				select = i;
				break;
			}
			else if(cl[i].toLowerCase(Locale.US).contains(c))
				select = i;
		}
		spinCountry.setSelection(select);
		
		// This listener is shared by the country, age and gender spinners. Age takes no part in
		// the page-one check, but changing it still recomputes the button state.
		AdapterView.OnItemSelectedListener osl = new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isValidInput(true);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		};
		spinCountry.setOnItemSelectedListener(osl);
		((Spinner) findViewById(R.id.spinAge)).setOnItemSelectedListener(osl);
		((Spinner) findViewById(R.id.spinGender)).setOnItemSelectedListener(osl);
		
		TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isValidInput(true);
			}
		};
		
		((EditText) findViewById(R.id.txtFname)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.txtLname)).addTextChangedListener(tw);
		
		// These three fields only re-check page two. That check needs just a non-empty email and
		// password; the repeated password and the email format are checked only on click.
		TextWatcher passwordWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isValidInput(false);
			}
		};
		((EditText) findViewById(R.id.txtEmail)).addTextChangedListener(passwordWatcher);
		((EditText)findViewById(R.id.txtPwd)).addTextChangedListener(passwordWatcher);
		((EditText)findViewById(R.id.txtRePwd)).addTextChangedListener(passwordWatcher);
	}
	
	/**
	 * Each branch disables its button first. The nested ifs then act as one AND, so any failing
	 * check leaves it off. Position 0 of the gender or country spinner counts as no choice.
	 */
	private void isValidInput(boolean page1) {
		if(page1){
			btnNext.setEnabled(false);
			String str = ((EditText)findViewById(R.id.txtFname)).getText().toString();
			if(!Commons.isEmpty(str))
			if(!Commons.isEmpty(((EditText)findViewById(R.id.txtLname)).getText().toString()))
			if(((Spinner)findViewById(R.id.spinGender)).getSelectedItemPosition()!=0)
			if(((Spinner)findViewById(R.id.spinCountry)).getSelectedItemPosition()!=0)
				btnNext.setEnabled(true);
		}else{
			btnReg.setEnabled(false);
			String str = ((EditText)findViewById(R.id.txtEmail)).getText().toString();
			if(!Commons.isEmpty(str))
			if(!Commons.isEmpty(((EditText)findViewById(R.id.txtPwd)).getText().toString()))
				btnReg.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnRegister) {
			String str = ((EditText)findViewById(R.id.txtEmail)).getText().toString();
			// The format is checked before the passwords are compared, so a bad email reports
			// `err_email` even when the passwords also differ.
			if(!Utils.isValidEmail(str))
				Utils.showDialog(THIS, R.string.err_email);
			else{
				String password = ((EditText)findViewById(R.id.txtPwd)).getText().toString();
				String rePassword = ((EditText)findViewById(R.id.txtRePwd)).getText().toString();
				if(!password.equals(rePassword))
					Utils.showDialog(THIS, R.string.err_password);
				else
					doRegister();
			}
		} else if (v.getId() == R.id.btnNext) {
			// Switching pages only changes visibility, so values typed on either page are kept
			// when moving back and forth.
			findViewById(R.id.page1).setVisibility(View.GONE);
			findViewById(R.id.page2).setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btnBack1) {
			findViewById(R.id.page2).setVisibility(View.GONE);
			findViewById(R.id.page1).setVisibility(View.VISIBLE);
		} 
		
	}

	

	/**
	 * The fields are read when the thread runs. The country is the displayed spinner text, and the
	 * gender is lowercased, so an item "Male" is sent as "male".
	 */
	private void doRegister() {
		final ProgressDialog dia = ProgressDialog.show(THIS, null, getString(R.string.alert_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				final User u = new User();
				String str = ((EditText) findViewById(R.id.txtFname)).getText().toString();
				u.setFname(str);
				str = ((EditText) findViewById(R.id.txtLname)).getText().toString();
				u.setLname(str);
				str = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
				u.setEmail(str);
				str = ((EditText) findViewById(R.id.txtPwd)).getText().toString();
				u.setPassword(str);
				str = ((Spinner) findViewById(R.id.spinCountry)).getSelectedItem().toString();
				u.setCountry(str);
				u.setSex(((Spinner) findViewById(R.id.spinGender)).getSelectedItem().toString().toLowerCase());
				
				final Status st = WebHelper.doRegister(u);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dia.dismiss();
						if (st.isSuccess()) {
							// The keyboard is hidden before the success dialog appears, so it does
							// not cover the dialog.
							Utils.hideKeyboard(THIS);
							// Only the dialog's button stores u and opens Login with
							// Const.REQ_LOGIN. Closing it another way leaves the user on this screen.
							Utils.showDialog(THIS, R.string.msg_reg_succcess, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									StaticData.user = u;
									startActivityForResult(new Intent(THIS, Login.class), Const.REQ_LOGIN);
								}
							});
						} else
							Utils.showDialog(THIS, st.getMessage());
					}
				});

			}
		}).start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login's result is passed on unchanged. PreLogin started this screen with Const.REQ_LOGIN
		// and goes home on RESULT_OK.
		if (requestCode == Const.REQ_LOGIN) {
			setResult(resultCode);
			finish();
		}
	}

}
