/*
 * Collects the fourth text line of the foon being built in CreateFoon and shows how many
 * characters are left, then moves on to FoonPlaceMap. onCreateView attaches a text watcher that
 * calls isValidInput on every edit, and only then loads the stored text, so the counter and the
 * Next button start from that text. isValidInput picks the length cap, redraws the counter,
 * reapplies the length filter and writes the text back to CreateFoon.foon. The model therefore
 * tracks each keystroke, and Next saves the text once more before leaving.
 */
package com.pellevel.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.utils.Commons;

public class FoonTxtMsg extends CustomFragment {

	/**
	 * Static, so the last cap chosen stays in force for the next instance of this screen until
	 * isValidInput runs again.
	 */
	private static int limit=120;

	private EditText txt;
	private String lTxt;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.foon_txt_msg);
		lTxt=getString(R.string.lbl_foon_char);
		setTouchNClick(R.id.btnNext);
		final TextView lbl=(TextView) findViewById(R.id.lblChar);
		lbl.setText(lTxt.replace("@@", limit+""));
		txt=(EditText) findViewById(R.id.txtMsg);
		txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


				// This count may be negative; isValidInput runs right after and replaces it with a
				// count clamped at zero.
				lbl.setText(lTxt.replace("@@", (limit-s.length())+""));
				isValidInput();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The text is set after the listener is attached, so the stored text runs through the
		// watcher; the cursor then goes to the end.
		txt.setText(CreateFoon.foon.getTxtMsg4());
		if(txt.length()>0)
		{
			txt.setSelection(txt.length());
			isValidInput();
		}
		return v;
	}
	private void isValidInput() {
		String str=txt.getText().toString();

		findViewById(R.id.btnNext).setEnabled(!Commons.isEmpty(str));
		if(!Commons.isEmpty(str))
		{
			String[] words=str.split(" ");
			for(String w:words)
			{
				// Any word of 11 or more characters drops the cap to 114 for the whole message.
				// For example, "see you tomorrow afternoon" has no word longer than 9, so it keeps
				// 120 and shows 120 - 26 = 94.
				if(w.length()>=11)
				{
					limit=114;
					break;
				}
				else
					limit=120;
			}
			int l=limit-str.length();
			if(l<0)
				l=0;
			final TextView lbl=(TextView) findViewById(R.id.lblChar);
			lbl.setText(lTxt.replace("@@", l+""));
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(limit);
			txt.setFilters(fArray);
			// Break an over-long last word by inserting a space before its final character
			if(words[words.length-1].length()==16)
			{
				String str1=str.substring(0, str.length()-1);
				str1+=" "+str.substring(str.length()-1);
				// setText fires the watcher again, which reruns this method on the new text; its
				// last word is now one character, so no second split happens.
				txt.setText(str1);
				txt.setSelection(txt.length());
			}
		}
		CreateFoon.foon.setTxtMsg4(txt.getText().toString());
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.btnNext:
			CreateFoon.foon.setTxtMsg4(txt.getText().toString());
			parent.addFragment(new FoonPlaceMap());
			break;
		}
	}


}
