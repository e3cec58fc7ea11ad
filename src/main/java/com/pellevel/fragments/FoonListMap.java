/*
 * Shows a fixed list of Foon items passed in the arg bundle under "extraData", with no fetching or
 * paging. Each row shows user name, date and thumbnail, and its button opens FoonDetail for that
 * item. onDestroyView writes the shown items back into the bundle, so a recreated view shows the
 * same list; without an arg bundle the list stays empty.
 */
package com.pellevel.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomActivity;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.utils.Const;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.image.ImageLoader;

import java.util.ArrayList;

public class FoonListMap extends CustomFragment {

	private ListView list;

	private FoonAdapter adp;
	private ArrayList<Foon> fList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.home);

		// Thumbnails are sized in dip from the same constants FoonList uses.
		loader = new ImageLoader(StaticData.getDIP(Const.FOON_THUMB_W),
				StaticData.getDIP(Const.FOON_THUMB_H), 9);

		list = (ListView) findViewById(R.id.list);

		// A recreated view has a new ListView, so showList must build a fresh adapter for it.
		adp = null;

		if (getArg() != null) {
			// The back view is only shown when the list was opened with arguments.
			findViewById(R.id.vBack).setVisibility(View.VISIBLE);

			@SuppressWarnings("unchecked")
			ArrayList<Foon> fList = (ArrayList<Foon>) getArg()
					.getSerializable("extraData");
			showList(fList);
		}
		
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Saves the current items, so a recreated view shows the same list. Nothing shown, nothing
		// saved.
		if (fList != null) {
			if (getArg() == null) {
				setArg(new Bundle());
			}

			getArg().putSerializable("extraData", fList);
		}
	}

	/**
	 * Expects a non-null list, since the first call copies it with new ArrayList. Unlike FoonList
	 * it has no empty view: an empty list is shown as a visible, empty ListView.
	 */
	private void showList(ArrayList<Foon> fList) {
					findViewById(R.id.vEmpty).setVisibility(View.GONE);

					list.setVisibility(View.VISIBLE);

					if (adp == null) {
						// The adapter reads this copy; any later batch is appended to it and the
						// list refreshed.
						this.fList = new ArrayList<Foon>(fList);
						adp = new FoonAdapter();
						list.setAdapter(adp);
					} else {
						
							this.fList.addAll(fList);

						adp.notifyDataSetChanged();
					}
	}

	/**
	 * Same row binding as in FoonList, without the smaller text or moved date for long user names.
	 */
	private class FoonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fList.size();
		}

		@Override
		public Foon getItem(int position) {
			return fList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.foon_item, null);

				vh = new ViewHolder();

				vh.btn = convertView.findViewById(R.id.btnView);
				vh.date = (TextView) convertView.findViewById(R.id.lblDate);
				vh.name = (TextView) convertView.findViewById(R.id.lblUser);
				vh.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Foon foon = getItem(position);
			vh.name.setText(foon.getUserName());
			vh.date.setText(foon.getDateAdded());

			// A null result shows the placeholder; when the loader later reports a bitmap, the
			// list is rebound and this row asks the loader again.
			Bitmap bm = loader.loadImage(foon.getFoonImgUrl(),
					new ImageLoader.ImageLoadedListener() {

						@Override
						public void imageLoaded(Bitmap bm) {
							if (bm != null)
								notifyDataSetChanged();
						}
					});
			if (bm == null)
				vh.img.setImageResource(R.drawable.foon_placeholder);
			else
				vh.img.setImageBitmap(bm);

			vh.btn.setOnTouchListener(CustomActivity.TOUCH);
			vh.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped item is handed to FoonDetail under "extraData".
					Bundle args = new Bundle();
					args.putSerializable("extraData", foon);

					FoonDetail detail = new FoonDetail();
					detail.setArg(args);
					FoonListMap.this.parent.addFragment(detail);
				}
			});

			return convertView;
		}
		private class ViewHolder {
			View btn;
			TextView name, date;
			ImageView img;
		}
	}
}
