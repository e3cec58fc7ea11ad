/*
 * Shows a paged list of Foon items fetched through WebHelper, using the search chosen by type and
 * value. loadFoons fetches each page on a worker thread and hands it to showList on the UI thread,
 * which either starts the list or appends to it; tapping the list footer asks for the next page.
 * onDestroyView writes page, type, value and the loaded items into the arg bundle, so a recreated
 * view rebuilds from that bundle instead of fetching again. When nothing comes back, an empty view
 * is shown whose button opens a tap-through about dialog; tapping a row opens FoonDetail for that
 * item.
 */
package com.pellevel.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomActivity;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.utils.Const;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.utils.image.ImageLoader;
import com.pellevel.web.WebHelper;

import java.util.ArrayList;

public class FoonList extends CustomFragment {

	public static final String FOON_LIST_TYPE = "foonListType";
	public static final String FOON_LIST_VALUE = "foonListValue";
	public static final int TYPE_USER_FOON = 1, TYPE_KEYWORD = 2,
			TYPE_ADDRESS = 3,TYPE_COORD = 4;

	private ListView list;

	private FoonAdapter adp;
	private ArrayList<Foon> fList;
	/**
	 * page counts the pages already requested. loadFoons increments it before fetching, so a fresh
	 * start at 0 asks for page 1, and takes it back when that page fails.
	 */
	private int page, type = TYPE_USER_FOON;
	private String value;
	private View footer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.home);

		loader = new ImageLoader(StaticData.getDIP(Const.FOON_THUMB_W),
				StaticData.getDIP(Const.FOON_THUMB_H), 9);

		// The footer is added before any adapter is set, which older ListView versions require;
		// showList removes it again once there is no further page.
		footer = getLayoutInflater(null).inflate(R.layout.list_footer, null);
		list = (ListView) findViewById(R.id.list);
		list.addFooterView(footer);
		counter = 1;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits right after the last item and loads the next page
				if (position == fList.size()) {
					loadFoons();
				}
			}
		});

		// A recreated view has a new ListView, so the adapter is dropped here and showList
		// rebuilds it from the first batch it gets.
		adp = null;

		if (getArg() != null) {
			// Restored from the bundle written in onDestroyView, so the next footer tap asks for
			// the page after the last one loaded.
			page = getArg().getInt("page", 1);
			type = getArg().getInt(FOON_LIST_TYPE, TYPE_USER_FOON);
			value = getArg().getString(FOON_LIST_VALUE, null);

			// A bundle created by onDestroyView itself stores showBack as false, so the root list
			// (opened without args) keeps its back view hidden after it is recreated.
			if (getArg().getBoolean("showBack", true))
				findViewById(R.id.vBack).setVisibility(View.VISIBLE);

			// The saved items go through showList as one batch; if the bundle holds no list,
			// showList(null) changes nothing and no fetch is started.
			@SuppressWarnings("unchecked")
			ArrayList<Foon> fList = (ArrayList<Foon>) getArg()
					.getSerializable("extraData");
			showList(fList);
		} else {
			findViewById(R.id.vBack).setVisibility(View.GONE);

			page = 0;
			type = TYPE_USER_FOON;
			value = null;
			// With page at 0, this first call asks for page 1.
			loadFoons();
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (fList != null) {
			if (getArg() == null) {
				setArg(new Bundle());
				getArg().putBoolean("showBack", false);
			}

			getArg().putInt("page", page);
			getArg().putInt(FOON_LIST_TYPE, type);
			getArg().putString(FOON_LIST_VALUE, value);
			getArg().putString("eating", getArg().getString("eating", null));
			getArg().putSerializable("extraData", fList);
		}
	}

	private void loadFoons() {
		page++;

		// Both the fetch and the list update below read page, type and value as they are after
		// this increment.
		final ProgressDialog dia = showProgressDialog(R.string.alert_loading);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// WebHelper returns either a String, used as an error message, or an ArrayList of
				// Foon for that page.
				final Object obj;
				if (type == TYPE_USER_FOON) {
					obj = WebHelper.getFoonList(value, page);
				} else if (type == TYPE_ADDRESS) {
					obj = WebHelper.searchFoonByLocation(value,
							page);
				} else if (type == TYPE_COORD) {
					// TYPE_COORD is only ever set from the arg bundle, so getArg() is present
					// whenever this branch runs.
					obj = WebHelper.searchFoonByCoord(
							value, page,getArg().getString("eating", null));
				} else {
					// TYPE_KEYWORD and any other unlisted type fall through to the keyword search.
					obj = WebHelper.searchFoons(value, page);
				}

				// Dialog and views may only be touched on the UI thread, so the result is handled
				// there.
				parent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dia.dismiss();

						if (obj instanceof String) {
							// The failed page is asked again next time; loaded items stay shown.
							page--;
							// The list is hidden only when no earlier page was shown; otherwise
							// the loaded items stay visible.
							if (FoonList.this.fList == null)
								list.setVisibility(View.GONE);
							Utils.showDialog(parent ,""+obj);
						} else {
							@SuppressWarnings("unchecked")
							ArrayList<Foon> fList = (ArrayList<Foon>) obj;
							showList(fList);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Takes one fetched or restored batch: null changes nothing, an empty batch with nothing held
	 * shows the empty view, and anything else is shown or appended.
	 */
	private void showList(final ArrayList<Foon> fList) {
		if (fList != null) {
			if (fList.size() == 0
					&& (this.fList == null || this.fList.size() == 0)) {
				
				findViewById(R.id.vEmpty).setVisibility(View.VISIBLE);
				
				list.setVisibility(View.GONE);
				// Removing the footer stops further page requests from an empty list.
				list.removeFooterView(footer);
			
				System.out.println("aa");
				
				final Button dialogButton = (Button) findViewById(R.id.button1);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(parent, R.style.NoTitleDialog);
						dialog.setContentView(R.layout.about_popup);
			            
			            ImageView image = (ImageView) dialog.findViewById(R.id.image);
			        
			            image.setImageDrawable(getResources().getDrawable(R.drawable.about1));
			            // Each new dialog starts on the first about page, whatever counter held
			            // after the last one.
			            counter = 1;
			        
			            // Each tap shows the next about page; after the last one the dialog closes
			            image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Taps move counter through 2 to 5 (about2 to about5). At 6 it
								// shows about1, resets to 0 and closes the dialog; opening it
								// again starts at 1.
								counter++;
								
								 Resources res = getResources();
								 
								ImageView image = (ImageView) dialog.findViewById(R.id.image);
								
								if(counter==1)
								{
									image.setImageDrawable(res.getDrawable(R.drawable.about1));
								}
								else if(counter==2)
								{

									 image.setImageDrawable(res.getDrawable(R.drawable.about2));
								}
								else if(counter==3)
								{

									 image.setImageDrawable(res.getDrawable(R.drawable.about3));
								}
								else if(counter==4)
								{

									 image.setImageDrawable(res.getDrawable(R.drawable.about4));
								}
								else if(counter==5)
								{

									 image.setImageDrawable(res.getDrawable(R.drawable.about5));
								}
								else if(counter==6)
								{

									 image.setImageDrawable(res.getDrawable(R.drawable.about1));
									 counter=0;
									 dialog.dismiss();
								}
							}
						});
			            
			            dialog.show();
					}
				});
			} else {
				findViewById(R.id.vEmpty).setVisibility(View.GONE);

				list.setVisibility(View.VISIBLE);

				if (adp == null) {
					// The first batch is copied into the field the adapter reads, and later
					// batches are appended to that copy, not to the caller's list.
					this.fList = new ArrayList<Foon>(fList);
					adp = new FoonAdapter();
					list.setAdapter(adp);
				} else {					
						this.fList.addAll(fList);

					adp.notifyDataSetChanged();
				}

				// A batch shorter than Const.PAGE_SIZE is taken as the last page. A full batch
				// keeps the footer, so when the total is an exact multiple of the page size the
				// next tap fetches an empty batch, which appends nothing and then removes the
				// footer.
				if (fList.size() < Const.PAGE_SIZE)
					list.removeFooterView(footer);
			}
		}
	}
	
	/**
	 * Shared by onCreateView and the about dialog; it holds the number of the about page shown.
	 */
	public int counter;

	/**
	 * Reads the outer fList directly, which showList fills before this adapter is created.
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
			// Rows have no stable ids, so the position doubles as the id.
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
				vh.date1 = (TextView) convertView.findViewById(R.id.lblDate1);
				vh.name = (TextView) convertView.findViewById(R.id.lblUser);
				vh.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Foon foon = getItem(position);
			vh.name.setText(foon.getUserName());
			vh.date.setText(foon.getDateAdded());
			vh.date1.setText(foon.getDateAdded());
			
			// Rows are recycled, so sizes and visibilities are reset on every bind; without this,
			// a row reused after a long name would keep the smaller text or the moved date.
			vh.name.setTextSize(13);
			vh.date.setTextSize(13);
			vh.date1.setTextSize(13);
			
			
			vh.date.setVisibility(View.VISIBLE);
			vh.date1.setVisibility(View.GONE);
				// Long user names push the date onto its own line
				if(String.valueOf(foon.getUserName()).length()>20)
				{
					vh.date.setVisibility(View.GONE);
					vh.date1.setVisibility(View.VISIBLE);
				}
			
			
			// Names over 14 characters get 10-point text. For example, a 16-character name only
			// shrinks, while a 22-character name also passes the check above and moves the date to
			// its own line. A null name counts as "null", 4 characters.
			if(String.valueOf(foon.getUserName()).length()>14)
			{
			vh.name.setTextSize(10);
			vh.date.setTextSize(10);
			vh.date1.setTextSize(10);
			}
			
			// The loader may return null now and report a bitmap later; the listener then rebinds
			// the whole list, so this row's getView runs again and asks the loader anew.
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
					// The item is passed to FoonDetail under "extraData", the key FoonDetail is
					// given its item under.
					Bundle args = new Bundle();
					args.putSerializable("extraData", foon);

					FoonDetail detail = new FoonDetail();
					detail.setArg(args);
					FoonList.this.parent.addFragment(detail);
				}
			});

			return convertView;
		}
		private class ViewHolder {
			View btn;
			TextView name,  date,date1;
			ImageView img;
		}
	}
}
