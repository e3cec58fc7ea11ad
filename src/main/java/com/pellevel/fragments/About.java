/*
 * Shows an About screen and at once opens a dialog of five images that advance with each tap on
 * the image; one tap past the last image closes the dialog and goes back as if the back button
 * were pressed.
 */
package com.pellevel.fragments;

import android.app.Dialog;
import android.content.res.Resources;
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
	image.setImageDrawable(getResources().getDrawable(R.drawable.about1));
	// counter tracks the image shown: taps raise it to 2 through 5 for about2 through about5, and
	// at 6 it shows about1, resets to 0 and leaves the screen.
	counter = 1;

	image.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		counter++;
		Resources res = getResources();
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if (counter == 1) {
		    image.setImageDrawable(res.getDrawable(R.drawable.about1));
		} else if (counter == 2) {
		    image.setImageDrawable(res.getDrawable(R.drawable.about2));
		} else if (counter == 3) {
		    image.setImageDrawable(res.getDrawable(R.drawable.about3));
		} else if (counter == 4) {
		    image.setImageDrawable(res.getDrawable(R.drawable.about4));
		} else if (counter == 5) {
		    image.setImageDrawable(res.getDrawable(R.drawable.about5));
		} else if (counter == 6) {
		    image.setImageDrawable(res.getDrawable(R.drawable.about1));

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
	// Closes the dialog together with the view so it does not stay over the next screen.
	dialog.dismiss();
    }
}
