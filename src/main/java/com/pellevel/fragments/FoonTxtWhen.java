/*
 * Lets the user pick the date for the foon being built, restoring any date already stored in
 * CreateFoon.foon. On Next, the picked date is saved as a formatted string and the flow moves on
 * to FoonEating.
 */
package com.pellevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.utils.Commons;

import java.util.Calendar;

public class FoonTxtWhen extends CustomFragment {

	private DatePicker cal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.foon_txt_when);
		setTouchNClick(R.id.btnNext);
		cal=(DatePicker) findViewById(R.id.datePicker1);

		if(!Commons.isEmpty(CreateFoon.foon.getTxtWhen3()))
		{
			
			Calendar c = Calendar.getInstance();
			// The stored string goes through Commons.parseDate to epoch milliseconds, and only
			// year, month and day are copied into the picker.
			c.setTimeInMillis(Commons.parseDate(CreateFoon.foon.getTxtWhen3()));
			cal.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.btnNext:
			Calendar c = Calendar.getInstance();
			// Only year, month and day are set, so the time of day stays at the current time;
			// DatePicker and Calendar both count months from 0.
			c.set(cal.getYear(), cal.getMonth(), cal.getDayOfMonth());
			CreateFoon.foon.setTxtWhen3(Commons.millsToDate(c.getTimeInMillis()));
			parent.addFragment(new FoonEating());
			break;
		}
	}

}
