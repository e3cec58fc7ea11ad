/*
 * Collects a name, email, subject and message and sends them to the server. One TextWatcher
 * re-checks all four fields after each edit and enables the send button only while none of them is
 * blank. A click checks the email's format, then reads the fields on the UI thread and sends them
 * on a worker thread. The result comes back on the UI thread, which closes the progress dialog and
 * then either shows a toast and goes back, or shows the server's message.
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
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

/**
 * A message to the team, from Settings or to report a foon: the "Name" argument is the header and
 * the "extraData" argument, a foon's URL when set, starts the message.
 */
public class ContactUs extends CustomFragment {
	/**
	 * Set in onCreateView and used by isValidInput to enable or disable sending.
	 */
	private View btnNext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.contact_us);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lblSHeader)).setText(getArg().getString("Name"));
		btnNext = setTouchNClick(R.id.btnNext);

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
		((EditText) findViewById(R.id.txtName)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.txtEmail)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.txtSubject)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.txtMsg)).addTextChangedListener(tw);

		// The watcher is already attached, so filling the message here runs the check once. The
		// other fields are still empty, which leaves the button disabled.
		String url = getArg().getString("extraData");
		if (!Commons.isEmpty(url))
			((EditText) findViewById(R.id.txtMsg)).setText(url + "\n");
		return v;
	}

	private String getValue(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Commons.isEmpty trims, so a field of only spaces counts as empty and keeps the button
	 * disabled.
	 */
	private void isValidInput() {
		btnNext.setEnabled(!Commons.isEmpty(getValue(R.id.txtName)) && !Commons.isEmpty(getValue(R.id.txtEmail))
				&& !Commons.isEmpty(getValue(R.id.txtSubject)) && !Commons.isEmpty(getValue(R.id.txtMsg)));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnNext) {
			// The watcher only checks for text, so the address format is checked here. A bad
			// address shows a dialog and nothing is sent.
			if (!Utils.isValidEmail(getValue(R.id.txtEmail)))
				Utils.showDialog(parent, R.string.err_email);
			else
				sendMessage();
		}
	}

	private void sendMessage() {
		// The fields are read here on the UI thread before the worker starts, since the worker
		// must not touch views.
		final String name = getValue(R.id.txtName), email = getValue(R.id.txtEmail), subject = getValue(R.id.txtSubject), msg = getValue(R.id.txtMsg);
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The call blocks on the network, hence the worker thread. Its Status alone
				// decides what the UI shows next.
				final Status st = WebHelper.contactUs(name, email, subject, msg);
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dia.dismiss();
						if (st.isSuccess()) {
							Utils.hideKeyboard(parent);
							Toast.makeText(parent, R.string.msg_contact_us, Toast.LENGTH_SHORT).show();
							// The screen is left only after success. On failure the typed text
							// stays for another try.
							parent.onBack();
						} else
							Utils.showDialog(parent, st.getMessage());
					}
				});
			}
		}).start();
	}
}
