/*
 * Base for the tab screens: it wraps each screen layout in a shared frame with back and info
 * buttons, keeps the hosting TabActivity in parent, and sends those buttons to going back or to an
 * info dialog. Subclasses must call onCreateView(inflater, layout) first, since root and parent
 * are set only there.
 */
package com.pellevel.custom;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevel.R;
import com.pellevel.TabActivity;
import com.pellevel.utils.Utils;
import com.pellevel.utils.image.ImageLoader;

public class CustomFragment extends Fragment implements View.OnClickListener {
    /**
     * Arguments passed in through setArg, for example by TabActivity.onBack; may be null.
     */
    private Bundle arg;
    private View root;

    public TabActivity parent;

    protected ImageLoader loader;

    public View onCreateView(LayoutInflater inflater, int layout) {
	View v = inflater.inflate(R.layout.fragment_container, null);
	inflater.inflate(layout, (ViewGroup) v.findViewById(R.id.container));
	parent = (TabActivity) getActivity();
	setTouchNClick(v.findViewById(R.id.btnBack));
	setTouchNClick(v.findViewById(R.id.btnInfo));
	root = v;
	return v;
    }

    public View findViewById(int id) {
	return root.findViewById(id);
    }

    public void setArg(Bundle arg) {
	this.arg = arg;
    }

    public Bundle getArg() {
	return arg;
    }

    protected int getDim(int dim) {
	return (int) getResources().getDimension(dim);
    }

    /**
     * Null-safe, so a layout may lack the frame's back or info button.
     */
    public View setTouchNClick(View v) {
	if (v != null) {
	    v.setOnClickListener(this);
	    v.setOnTouchListener(CustomActivity.TOUCH);
	}
	return v;
    }

    public View setTouchNClick(int id) {
	View v = findViewById(id);
	if (v != null) {
	    v.setOnClickListener(this);
	    v.setOnTouchListener(CustomActivity.TOUCH);
	}
	return v;
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.btnBack) {
	    parent.onBack();
	} else if (v.getId() == R.id.btnInfo) {
	    Utils.showDialog(parent, R.string.alert_text_limit);
	}
    }

    protected ProgressDialog showProgressDialog(int resId) {
	return ProgressDialog.show(parent, null, getString(resId));
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Runs only if a subclass created a loader.
	if (loader != null) {
	    loader.clear();
	}
    }
}
