/*
 * Collects the "who" text of the foon being built in CreateFoon, shows the characters left, and
 * moves on to FoonTxtWhere. A text watcher calls isValidInput on every edit. isValidInput derives
 * the length cap from the word lengths, redraws the clamped counter, reapplies the length filter
 * and writes the text into CreateFoon.foon. The keyboard opens in onResume, and Next stores the
 * text again before leaving.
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
import com.pellevel.utils.Utils;

public class FoonTxtWho extends CustomFragment {

	/**
	 * This is an instance field, so each new instance of this screen starts at 32.
	 */
	private int limit=32;
	private EditText txt;
	private String lTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.foon_txt_who);
		lTxt=getString(R.string.lbl_foon_char);
		setTouchNClick(R.id.btnNext);
		final TextView lbl=(TextView) findViewById(R.id.lblChar);
		lbl.setText(lTxt.replace("@@", limit+""));
		txt=(EditText) findViewById(R.id.txtWho);
		txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// This shows a raw count, which may be negative; isValidInput, called next,
				// replaces it with the value clamped at zero.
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
		// The text is loaded after the watcher is attached, so restored text updates the counter
		// and the Next button.
		txt.setText(CreateFoon.foon.getTxtWho1());
		if(txt.length()>0)
		{
			txt.setSelection(txt.length());
			isValidInput();
		}
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		Utils.showKeyboard(parent, txt);
	}
	private void isValidInput() {
		String str=txt.getText().toString();

		findViewById(R.id.btnNext).setEnabled(!Commons.isEmpty(str));
		if(!Commons.isEmpty(str))
		{
			String[] words=str.split(" ");
			for(String w:words)
			{
				int len=w.length();
				// The first word of 12 to 15 characters decides the cap (12 gives 31, 15 gives
				// 28), and earlier words reset it to 32. For example, "to my grandparents" has a
				// 12-character word, so the cap is 31 and the counter shows 31 - 18 = 13.
				if(len==15)
				{
					limit=28;
					break;
				}
				else if(len==14)
				{
					limit=29;
					break;

				}
				else if(len==13)
				{
					limit=30;
					break;
				}
				else if(len==12)
				{
					limit=31;
					break;
				}
				else
					limit=32;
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
				// Setting the text re-triggers the watcher and this method; the new last word has
				// one character, so it is not split again.
				txt.setText(str1);
				txt.setSelection(txt.length());
			}
		}
		CreateFoon.foon.setTxtWho1(txt.getText().toString());
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.btnNext:
			CreateFoon.foon.setTxtWho1(txt.getText().toString());
			parent.addFragment(new FoonTxtWhere());
			break;
		}
	}

}
