package com.pellevel.custom;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.pellevel.utils.StaticData;

/**
 * Base of every screen: THIS for inner classes, StaticData set up before anything else, and views
 * that dim while pressed and report their clicks to onClick.
 */
public class CustomActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Dims a view while a finger is on it. It never consumes the touch, so clicks still arrive.
	 */
	public static final View.OnTouchListener TOUCH = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setAlpha(0.6f);
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.setAlpha(1f);
			return false;
		}
	};

	protected CustomActivity THIS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		THIS = this;
		StaticData.init(this);
	}

	public View setTouchNClick(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setOnClickListener(this);
			v.setOnTouchListener(TOUCH);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
	}

	protected ProgressDialog showProgressDialog(int resId) {
		return ProgressDialog.show(THIS, null, getString(resId));
	}
}
