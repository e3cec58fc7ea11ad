package com.pellevel.fragments;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;

public class About extends CustomFragment {
    public int counter;
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = super.onCreateView(inflater, R.layout.about);
	findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

	dialog = new Dialog(parent, R.style.NoTitleDialog);
	dialog.setContentView(R.layout.about_popup);
	ImageView image = (ImageView) dialog.findViewById(R.id.image);
	Drawable draw = getResources().getDrawable(R.drawable.about1);
	image.setImageDrawable(draw);
	counter = 1;

	image.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		counter++;
		Resources res = getResources();
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if (counter == 1) {
		    Drawable draw = res.getDrawable(R.drawable.about1);
		    image.setImageDrawable(draw);
		} else if (counter == 2) {
		    Drawable draw = res.getDrawable(R.drawable.about2);
		    image.setImageDrawable(draw);
		} else if (counter == 3) {
		    Drawable draw = res.getDrawable(R.drawable.about3);
		    image.setImageDrawable(draw);
		} else if (counter == 4) {
		    Drawable draw = res.getDrawable(R.drawable.about4);
		    image.setImageDrawable(draw);
		} else if (counter == 5) {
		    Drawable draw = res.getDrawable(R.drawable.about5);
		    image.setImageDrawable(draw);
		} else if (counter == 6) {
		    Drawable draw = res.getDrawable(R.drawable.about1);
		    image.setImageDrawable(draw);

		    counter = 0;
		    dialog.dismiss();
		    findViewById(R.id.btnBack).performClick();
		}
	    }
	});

	dialog.show();

	return v;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	dialog.dismiss();
    }
}
