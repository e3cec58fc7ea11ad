/*
 * Fills a form from a deep copy of the signed-in user and keeps the save button enabled only while
 * both names hold non-blank text. The date button opens a picker on the stored birth date, or on
 * today, and writes the chosen date to the copy as text. Saving reads the fields and spinners into
 * the copy and sends it on a worker thread. On success the copy becomes the current user, is
 * written to the preferences and the header is refreshed.
 */
package com.pellevel.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Status;
import com.pellevel.model.User;
import com.pellevel.utils.Commons;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

import java.util.Calendar;

/**
 * Edits the user's names, gender, country and birth date. The changes go to a copy of
 * StaticData.user, which replaces it once the server has saved them.
 */
public class EditProfile extends CustomFragment {
	private User user;
	private View btnNext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.edit_profile);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lblSHeader)).setText(getArg().getString("Name"));
		btnNext = setTouchNClick(R.id.btnNext);
		setTouchNClick(R.id.btnDob);

		// The copy is made by serializing StaticData.user and reading it back, so edits reach
		// nothing else until a save succeeds. This needs a signed-in user. Because password is
		// transient, the copy has none.
		user = (User) ObjectSerializer.deserialize(ObjectSerializer.serialize(StaticData.user));
		((EditText) findViewById(R.id.txtFname)).setText(user.getFname());
		((EditText) findViewById(R.id.txtLname)).setText(user.getLname());
		select(R.id.spinGender, user.getSex());
		select(R.id.spinCountry, user.getCountry());
		if (!Commons.isEmpty(user.getBday()))
			((Button) findViewById(R.id.btnDob)).setText(user.getBday());

		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnNext.setEnabled(!Commons.isEmpty(getValue(R.id.txtFname)) && !Commons.isEmpty(getValue(R.id.txtLname)));
			}
		};
		((EditText) findViewById(R.id.txtFname)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.txtLname)).addTextChangedListener(tw);
		// The names above were set before the watcher was attached, so it never ran for them. The
		// starting state is set here instead.
		btnNext.setEnabled(!Commons.isEmpty(user.getFname()) && !Commons.isEmpty(user.getLname()));
		return v;
	}

	private String getValue(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Selects the entry that matches value in any letter case; the first entry means no choice.
	 */
	private void select(int id, String value) {
		Spinner s = (Spinner) findViewById(id);
		// The loop starts at 1 to skip the placeholder. It does not stop at a match, so the last
		// matching entry wins. A null value matches nothing, since equalsIgnoreCase(null) is
		// false.
		for (int i = 1; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).toString().equalsIgnoreCase(value))
				s.setSelection(i);
		}
	}

	private String selected(int id) {
		Spinner s = (Spinner) findViewById(id);
		// The placeholder at position 0 is saved as "" rather than as its text.
		return s.getSelectedItemPosition() > 0 ? s.getSelectedItem().toString() : "";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnDob) {
			Calendar c = Calendar.getInstance();
			// A missing or unreadable date parses to 0, and the picker then opens on today.
			long dob = Commons.parseDate(user.getBday());
			if (dob != 0)
				c.setTimeInMillis(dob);
			new DatePickerDialog(parent, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					Calendar c = Calendar.getInstance();
					// Months count from 0. So year 2026, month 11, day 17 becomes "17 Dec 2026" in
					// the US-locale format used by Commons.
					c.set(year, month, day);
					user.setBday(Commons.millsToDate(c.getTimeInMillis()));
					((Button) findViewById(R.id.btnDob)).setText(user.getBday());
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v.getId() == R.id.btnNext) {
			user.setFname(getValue(R.id.txtFname));
			user.setLname(getValue(R.id.txtLname));
			// The value is lower-cased here. Because select ignores case, it still selects its
			// entry on the next load.
			user.setSex(selected(R.id.spinGender).toLowerCase());
			user.setCountry(selected(R.id.spinCountry));
			saveProfile();
		}
	}

	private void saveProfile() {
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The copy with the new values is what gets sent. If the call fails,
				// StaticData.user is left as it was.
				final Status st = WebHelper.editProfile(null, user);
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dia.dismiss();
						if (st.isSuccess()) {
							Utils.hideKeyboard(parent);
							StaticData.user = user;
							// Written to the preferences so the edited profile outlives the
							// process, not just this session.
							StaticData.pref.edit().putString("user", ObjectSerializer.serialize(StaticData.user)).commit();
							parent.setHeader();
							Toast.makeText(parent, R.string.msg_profile_suc, Toast.LENGTH_SHORT).show();
						} else
							Utils.showDialog(parent, st.getMessage());
					}
				});
			}
		}).start();
	}
}
