/*
 * Lets the user change their email: both fields must be filled to enable Next, and Next checks the
 * format and that both entries match before sending the change on a background thread. On success
 * the new email is written into the shared user and saved to preferences; on failure the server's
 * message is shown.
 */
package com.pellevel.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Status;
import com.pellevel.utils.Commons;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

public class ChangeEmail extends CustomFragment {
    private View btnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = super.onCreateView(inflater, R.layout.change_email);
	findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
	TextView lbl = (TextView) findViewById(R.id.lblSHeader);
	// Requires an argument bundle with a "Name" entry set before the fragment is shown; its value
	// becomes the sub-header.
	lbl.setText(getArg().getString("Name"));

	btnNext = setTouchNClick(R.id.btnNext);
	showData();
	return v;
    }

    private void showData() {
	TextView lb = (TextView) findViewById(R.id.lblOldEmail);
	lb.setText(StaticData.user.getEmail());

	TextWatcher tw = new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		// Runs after each edit of either field, so the button follows their contents.
		isValidInput();
	    }
	};

	((EditText) findViewById(R.id.txtEmail)).addTextChangedListener(tw);
	((EditText) findViewById(R.id.txtEmail1)).addTextChangedListener(tw);
    }

    private void isValidInput() {
	// Only emptiness is checked here; format and match are checked on click.
	btnNext.setEnabled(false);
	String email = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
	if (!Commons.isEmpty(email) && !Commons.isEmpty(((EditText) findViewById(R.id.txtEmail1)).getText().toString())) {
	    btnNext.setEnabled(true);
	}
    }

    @Override
    public void onClick(View v) {
	// The base class handles the back and info buttons.
	super.onClick(v);

	if (v.getId() == R.id.btnNext) {
	    String email = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
	    if (!Utils.isValidEmail(email)) {
		Utils.showDialog(parent, R.string.err_email);
	    } else {
		String confirmEmail = ((EditText) findViewById(R.id.txtEmail1)).getText().toString();
		if (!email.equals(confirmEmail)) {
		    Utils.showDialog(parent, R.string.err_emailmatch);
		} else
		    changeEmail();
	    }
	}

    }

    private void changeEmail() {
	final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		final String email = ((EditText) findViewById(R.id.txtEmail)).getText().toString();

		final Status status = WebHelper.editProfile(email, StaticData.user);

		// The result goes back to the UI thread for the dialog, keyboard and toast.
		parent.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			dia.dismiss();

			if (status.isSuccess()) {
			    Utils.hideKeyboard(parent);

			    StaticData.user.setEmail(email);
			    Toast.makeText(parent, R.string.msg_change_email, Toast.LENGTH_LONG).show();

			    // The user object is serialized again under "user" so the new email persists in
			    // preferences.
			    StaticData.pref.edit().putString("user", ObjectSerializer.serialize(StaticData.user)).commit();

			} else {
			    // A failed request shows the server's message and leaves the stored user as it
			    // was.
			    Utils.showDialog(parent, status.getMessage());
			}
		    }
		});
	    }

	}).start();
    }
}
