/*
 * Shows a switch for the user's notification setting and sends each change to the server. The
 * switch starts from StaticData.user, and a toggle that differs from it calls updateNotify.
 * updateNotify shows a progress dialog, calls WebHelper.updateNofity on a worker thread and
 * handles the returned Status on the UI thread. The local user and its saved copy in preferences
 * change only when the server reports status 1.
 */
package com.pellevel.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Status;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

public class Notify extends CustomFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=super.onCreateView(inflater,R.layout.notification);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		TextView lbl=(TextView) findViewById(R.id.lblSHeader);
		lbl.setText(getArg().getString("Name"));
		Switch s=(Switch) findViewById(R.id.switch1);
		s.setChecked(StaticData.user.isNotify());
		s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				// A switch set back after a failed update sends nothing.
				if (isChecked != StaticData.user.isNotify())
					updateNotify(isChecked);
			}
		});
		return v;
	}

	private void updateNotify(final boolean notify)
	{
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				// The network call runs on this worker thread, and the progress dialog stays up
				// until the result is posted back.
				final Status st = WebHelper.updateNofity(notify);
				parent.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						dia.dismiss();
						// Only status 1 changes the local user; any other status shows the
						// server's message and sets the switch back.
						if(st.getStatus()==1)
						{
							Utils.hideKeyboard(parent);
							StaticData.user.setNotify(notify);
							// The user is stored under "user", the same key logout overwrites, so
							// the saved session carries the new setting.
							StaticData.pref.edit().putString("user", ObjectSerializer.serialize(StaticData.user)).commit();
							
						}
						else
						{
							Utils.showDialog(parent, st.getMessage());
							((Switch) findViewById(R.id.switch1)).setChecked(StaticData.user.isNotify());
						}
					}
				});

			}
		}).start();

	}


}
