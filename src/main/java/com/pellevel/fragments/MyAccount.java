/*
 * Shows the account settings list, titled by the "Name" argument, and routes each row by position.
 * Row 0 opens ChangeEmail, row 1 opens ChangePwd, and any later row asks for logout confirmation.
 * Each opened screen gets the tapped row's text as its own "Name" argument, the same way this
 * screen got its title. logout is static and takes any Activity, so it needs no instance of this
 * fragment.
 */
package com.pellevel.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevel.PreLogin;
import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;

public class MyAccount extends CustomFragment {

	private ListView list;
	private String[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=super.onCreateView(inflater,R.layout.settings);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		TextView lbl=(TextView) findViewById(R.id.lblSHeader);
		lbl.setText(getArg().getString("Name"));
		// The rows and their order come from R.array.account_arr; onItemClick relies on the first
		// two entries being email and password.
		items=getResources().getStringArray(R.array.account_arr);
		list=(ListView) findViewById(R.id.list);
		list.setAdapter(new ItemAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(position==0)
				{
					ChangeEmail f= new ChangeEmail();
					Bundle b=new Bundle();
					b.putString("Name", items[position]);
					f.setArg(b);
					MyAccount.this.parent.addFragment(f);
				}
				else if(position==1)
				{
					ChangePwd f= new ChangePwd();
					Bundle b=new Bundle();
					b.putString("Name", items[position]);
					f.setArg(b);
					MyAccount.this.parent.addFragment(f);
				}
				else
					Utils.showDialog(MyAccount.this.parent, R.string.alert_logout,R.string.logout, R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout(MyAccount.this.parent);

						}
					});

			}
		});
		return v;
	}
	public static void logout(Activity act)
	{
		// The saved user is replaced with a serialized null, and the shared context is cleared
		// before PreLogin starts. finish then removes the calling activity, so Back does not
		// return to it.
		StaticData.pref.edit().putString("user", ObjectSerializer.serialize(null)).commit();
		StaticData.appContext=null;
		act.startActivity(new Intent(act,PreLogin.class));
		act.finish();
	}

	private class ItemAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return items.length;
		}
		@Override
		public String getItem(int position) {
			return items[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is given; the cast below requires the root of
			// setting_item to be a TextView.
			if(convertView==null)
				convertView=getLayoutInflater(null).inflate(R.layout.setting_item, null);

			final TextView lbl=(TextView) convertView;
			lbl.setText(getItem(position));

			// Even rows get the light cyan background and odd rows the darker one; the color is
			// set on every call because a recycled row keeps its old color.
			if(position%2==0)
				convertView.setBackgroundColor(getResources().getColor(R.color.list_cyan_lt_bg));
			else
				convertView.setBackgroundColor(getResources().getColor(R.color.list_cyan_bg));

			return convertView;
		}
	}
}
