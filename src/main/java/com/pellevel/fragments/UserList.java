/*
 * Lists the users passed in "extraData", such as the results of the name search in SearchOptions,
 * one row each with name, birthday, country and a circular avatar. Avatars load through the
 * inherited ImageLoader, and a late-arriving image refreshes the list. Tapping a row fetches page
 * 1 of that user's foons on a worker thread and opens FoonList with them.
 */
package com.pellevel.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.model.User;
import com.pellevel.utils.Commons;
import com.pellevel.utils.Utils;
import com.pellevel.utils.image.ImageLoader;
import com.pellevel.utils.image.ImageUtils;
import com.pellevel.web.WebHelper;

import java.util.ArrayList;

public class UserList extends CustomFragment {
	private ArrayList<User> users;
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.user_list);
		// Sets the inherited loader to 50dp-square images; it is used by every row bind in
		// UserAdapter.
		loader = new ImageLoader(getDim(R.dimen.pad_50dp),
				getDim(R.dimen.pad_50dp), 2);
		list = (ListView) findViewById(R.id.list);

		// The list comes from the Bundle passed with setArg, so the caller must set it before this
		// view is created.
		users = (ArrayList<User>) getArg().getSerializable("extraData");

		list.setAdapter(new UserAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's user id is turned into a String by concatenation and passed to
				// getUserFoons.
				getUserFoons(users.get(position).getId() + "");
			}
		});

		return v;
	}

	/**
	 * Fetches page 1 of the user's foons on a worker thread and handles the result on the UI
	 * thread. A String is an error message. An empty list shows a notice. Otherwise FoonList opens
	 * with TYPE_USER_FOON and the user id as its value.
	 */
	private void getUserFoons(final String userId) {
		final ProgressDialog dia = showProgressDialog(R.string.alert_loading);

		new Thread(new Runnable() {
			public void run() {
				// The request runs off the UI thread, and its result is handed to the UI callback
				// below.
				final Object obj = WebHelper.getFoonList(userId, 1);
				parent.runOnUiThread(new Runnable() {
					public void run() {
						dia.dismiss();

						if (obj instanceof String)
							Utils.showDialog(parent, "" + obj);
						else {
							ArrayList<Foon> al = (ArrayList<Foon>) obj;
							if (al.size() == 0)
								Utils.showDialog(parent,
										R.string.msg_no_userfoon);
							else {
								// Show foon list
								Bundle b = new Bundle();
								b.putSerializable("extraData", al);

								FoonList f = new FoonList();

								b.putInt("foonListType", FoonList.TYPE_USER_FOON);
								b.putString("foonListValue", userId);

								f.setArg(b);
								parent.addFragment(f);
							}
						}
					}
				});
			}
		}).start();

	}

	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public User getItem(int index) {
			return users.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Child views are looked up once per inflated row and kept in the tag for later reuse.
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.user_item, null);

				vh = new ViewHolder();
				vh.date = (TextView) convertView.findViewById(R.id.lblDob);
				vh.name = (TextView) convertView.findViewById(R.id.lblName);
				vh.loc = (TextView) convertView.findViewById(R.id.lblLoc);
				vh.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();

			User u = getItem(position);

			vh.name.setText(u.getFname() + " " + u.getLname());
			// Empty values become "", so a recycled row never shows the previous user's birthday
			// or country.
			vh.date.setText(!Commons.isEmpty(u.getBday()) ? u.getBday() : "");
			vh.loc.setText(!Commons.isEmpty(u.getCountry()) ? u.getCountry()
					: "");

			// When the image arrives later, a non-null bitmap calls notifyDataSetChanged, which
			// rebinds the rows so this call runs again.
			Bitmap bm = loader.loadImage(u.getAvatar(),
					new ImageLoader.ImageLoadedListener() {
						public void imageLoaded(Bitmap bm) {
							if (bm != null)
								notifyDataSetChanged();
						}
					});

			// Only a non-null bitmap is cropped to a circle; null clears the image left on a
			// recycled row.
			if (bm != null)
				bm = ImageUtils.getCircularBitmap(bm, 0);
			vh.img.setImageBitmap(bm);
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView date;
			TextView loc;
			ImageView img;
		}

	}

}
