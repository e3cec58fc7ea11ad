/*
 * Shows a settings list built from the setting_arr string array, one TextView row per entry with
 * alternating backgrounds. Tapping a row opens a fragment chosen by its position and passes the
 * row's label as "Name". Positions 5 and 6 open Browser with a page URL, positions 0–4 open their
 * own screens, and any other position does nothing.
 */
package com.pellevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;

public class Setting extends CustomFragment {

	private ListView list;
	/**
	 * Row labels; the array index decides which screen a row opens, so reordering the array
	 * changes where each row leads.
	 */
	private String[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.settings);

		// Fetch string array
		items = getResources().getStringArray(R.array.setting_arr);

		list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ItemAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomFragment f;
				Bundle b;
				// Position 5 loads terms_url and position 6 loads privacy_url.
				if (position == 5 || position == 6) {
					f = new Browser();
					b = new Bundle();
					b.putString("Name", items[position]);
					b.putString(
							"url",
							getString(position == 0 ? R.string.about_url
									: (position == 5 ? R.string.terms_url
											: R.string.privacy_url)));
				} else {
					if (position == 1) {
						f = new EditProfile();
						b = new Bundle();
						b.putString("Name", items[position]);
					} else if (position == 0) {
						f = new About();
						b = new Bundle();
						b.putString("Name", items[position]);
					} else if (position == 2) {
						f = new MyAccount();
						b = new Bundle();
						b.putString("Name", items[position]);
					} else if (position == 3) {
						f = new Notify();
						b = new Bundle();
						b.putString("Name", items[position]);
					} else if (position == 4) {
						f = new ContactUs();
						b = new Bundle();
						b.putString("Name", items[position]);
					} else
						return;
				}
				// Every path that reaches here has set both f and b.
				f.setArg(b);
				Setting.this.parent.addFragment(f);
			}
		});

		return v;
	}

	private class ItemAdapter extends BaseAdapter {
		public int getCount() {
			return items.length;
		}

		public String getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused. The root of setting_item is cast straight to TextView, so
			// that layout must be a TextView.
			if (convertView == null)
				convertView = getLayoutInflater(null).inflate(
						R.layout.setting_item, null);
			TextView lbl = (TextView) convertView;
			lbl.setText(getItem(position));
			
			// Highlight alternate items
			if(position % 2 == 0)
				convertView.setBackgroundColor(getResources().getColor(R.color.list_cyan_lt_bg));
			else
				convertView.setBackgroundColor(getResources().getColor(R.color.list_cyan_bg));
			
			return convertView;
		}
	}

}
