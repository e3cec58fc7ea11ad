/*
 * Shows the current foon image from CreateFoon.foon, and Use moves on to FoonTxtWho without
 * changing it.
 */
package com.pellevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;

public class PreviewPic extends CustomFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=super.onCreateView(inflater, R.layout.preview);
		ImageView img=(ImageView) v.findViewById(R.id.preview_view);
		// The image is read from CreateFoon.foon each time the view is created, so the latest
		// image set on the foon appears here.
		img.setImageBitmap(CreateFoon.foon.getImg());
		setTouchNClick(v.findViewById(R.id.btnUse));
		return v;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.btnUse:
			parent.addFragment(new FoonTxtWho());
			break;
		
		}
	}

}
