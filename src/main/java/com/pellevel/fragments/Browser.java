package com.pellevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;

/**
 * Shows the page of the "url" argument under the "Name" argument as header.
 */
public class Browser extends CustomFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.browser);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lblSHeader)).setText(getArg().getString("Name"));
		WebView web = (WebView) findViewById(R.id.web);
		// Links open here instead of in another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getArg().getString("url"));
		return v;
	}
}
