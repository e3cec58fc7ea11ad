/*
 * One step of foon creation where the user picks eating in or eating out. The choice is stored on
 * the shared CreateFoon.foon, which also restores an earlier answer. Next enables when a choice
 * exists and then opens FoonTxtMsg.
 */
package com.pellevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;

public class FoonEating extends CustomFragment {
	private RadioButton rIn;
	private RadioButton rOut;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=super.onCreateView(inflater,R.layout.foon_eat_inout);
		setTouchNClick(R.id.btnNext);
		rIn = (RadioButton)findViewById(R.id.rIn);
		rOut = (RadioButton)findViewById(R.id.rOut);
		
		// Checking one button unchecks the other, so at most one stays checked; every change
		// re-evaluates Next.
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView==rIn && rIn.isChecked())
					rOut.setChecked(false);
				else if(buttonView==rOut && rOut.isChecked())
					rIn.setChecked(false);
				isValidInput();
			}
		};
		rIn.setOnCheckedChangeListener(checkListener);
		rOut.setOnCheckedChangeListener(checkListener);
		// The selected flag tells no answer apart from eating out, since isEatIn alone is false
		// for both.
		if(CreateFoon.foon.isEatSelected()){
			if(CreateFoon.foon.isEatIn())
				rIn.setChecked(true);
			else
				rOut.setChecked(true);
		}
		return view;
	}
	
	/**
	 * Only toggles Next, enabled when either button is checked.
	 */
	private void isValidInput(){
		findViewById(R.id.btnNext).setEnabled(rIn.isChecked() || rOut.isChecked());
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId()==R.id.btnNext){
			// A choice is marked as made, and an unchecked rIn is stored as eating out.
			CreateFoon.foon.setEatSelected(true);
			CreateFoon.foon.setEatIn(rIn.isChecked());
			parent.addFragment(new FoonTxtMsg());
		}
	}
}
