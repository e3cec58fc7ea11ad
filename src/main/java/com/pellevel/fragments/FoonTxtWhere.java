/*
 * Collects the "where" text of the foon being built in CreateFoon, shows the characters left, and
 * moves on to FoonTxtWhen. The watcher added in onCreateView calls isValidInput on every edit.
 * isValidInput sets the cap from the word lengths, clamps and redraws the counter, reapplies the
 * length filter and stores the text in CreateFoon.foon. The keyboard opens in onResume and is
 * hidden before Next stores the text again and leaves.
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

public class FoonTxtWhere extends CustomFragment {

	private EditText txt;
	/**
	 * Static, so a lowered cap carries over to a new instance of this screen until isValidInput
	 * recomputes it.
	 */
	private static int limit=32;
	private String lTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.foon_txt_where);
		lTxt=getString(R.string.lbl_foon_char);
		setTouchNClick(R.id.btnNext);
		final TextView lbl=(TextView) findViewById(R.id.lblChar);
		lbl.setText(lTxt.replace("@@", limit+""));
		txt=(EditText) findViewById(R.id.txtWhere);
		txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


				// This shows an unclamped count; isValidInput, called next, overwrites it with the
				// clamped one.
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
		// The stored text is set after the watcher is attached, so it is validated and counted
		// like typed text.
		txt.setText(CreateFoon.foon.getTxtWhere2());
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
				// The first word of 12 to 15 characters sets the cap, one lower per extra
				// character: 12 gives 31 and 15 gives 28. Earlier words reset the cap to 32, and
				// later words are not checked. For example, "at Grand Centralstation" has a
				// 14-character word, so the cap is 29 and the counter shows 29 - 23 = 6.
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
			// The filter is replaced on each edit, so a cap lowered by a long word takes effect on
			// the very next input.
			txt.setFilters(fArray);
			// Break an over-long last word by inserting a space before its final character
			if(words[words.length-1].length()==16)
			{
				String str1=str.substring(0, str.length()-1);
				str1+=" "+str.substring(str.length()-1);
				// This setText re-enters the watcher and this method; the last word is then one
				// character long, so the split is not repeated.
				txt.setText(str1);
				txt.setSelection(txt.length());
			}
		}
		CreateFoon.foon.setTxtWhere2(txt.getText().toString());
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.btnNext:
			Utils.hideKeyboard(parent);
			Utils.hideKeyboard(parent, txt);
			CreateFoon.foon.setTxtWhere2(txt.getText().toString());
			parent.addFragment(new FoonTxtWhen());
			break;
		}
	}

}
