/*
 * Runs a search screen: the user picks a search kind in a radio group and types a query, and the
 * Next button is enabled only when the query is long enough and a kind is chosen. Pressing Next
 * runs the matching WebHelper search on a worker thread behind a progress dialog. Back on the UI
 * thread, the result is shown as an error, a no-result notice, or a pushed FoonList or UserList
 * fragment holding the results under "extraData". The nested autocomplete adapter draws its rows
 * from the shared resultList field, which its filter replaces with WebHelper.searchPlaces results.
 */
package com.pellevel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.model.User;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

import java.util.ArrayList;

public class SearchOptions extends CustomFragment {
	/**
	 * The query field; doSearch reads its text again both on the worker thread and in the UI
	 * callback.
	 */
	private EditText txt;
	/**
	 * Rows backing PlacesAutoCompleteAdapter; the filter replaces the whole list rather than
	 * editing it.
	 */
	private ArrayList<String[]> resultList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.search_options);
		setTouchNClick(R.id.btnNext);

		txt = (EditText) findViewById(R.id.txt);
		// Each keystroke rechecks the input, so the Next button follows the text length as it
		// changes.
		txt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isValidInput();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Choosing any kind reveals the vTxt area and refreshes the label, hint and button state
		// for that kind.
		RadioGroup.OnCheckedChangeListener ocl = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				findViewById(R.id.vTxt).setVisibility(View.VISIBLE);
				isValidInput();
			}

		};
		((RadioGroup) findViewById(R.id.rgFoon))
				.setOnCheckedChangeListener(ocl);

		return v;
	}

	/**
	 * Next is disabled first and then enabled only if the text has more than two characters and a
	 * radio is checked (-1 means none); for example "abc" passes and "ab" does not. Any id other
	 * than rFoon or rLocation, including -1, falls to the account label and name hint.
	 */
	private void isValidInput() {
		findViewById(R.id.btnNext).setEnabled(false);
		int id = ((RadioGroup) findViewById(R.id.rgFoon))
				.getCheckedRadioButtonId();
		if (txt.length() > 2 && id != -1)
			findViewById(R.id.btnNext).setEnabled(true);

		TextView lbl = (TextView) findViewById(R.id.lbl);
		if (id == R.id.rFoon) {
			lbl.setText(R.string.search_foon);
			txt.setHint(R.string.enter_txt);
		} else if (id == R.id.rLocation) {
			lbl.setText(R.string.search_location);
			txt.setHint(R.string.enter_location);
		} else {
			lbl.setText(R.string.search_account);
			txt.setHint(R.string.enter_name);
		}
	}

	private void doSearch() {
		// The dialog is created before the thread starts and is dismissed in the UI callback
		// before any result is shown.
		final ProgressDialog dia = showProgressDialog(R.string.alert_searching);
		new Thread(new Runnable() {
			public void run() {
				final Object obj;

				int id = ((RadioGroup) findViewById(R.id.rgFoon))
						.getCheckedRadioButtonId();

				// The kind is captured in final flags, so the UI callback branches the same way
				// the request was made.
				final boolean foonSearch = (id == R.id.rFoon);
				final boolean locSearch = (id == R.id.rLocation);

				// Each search returns an Object: a String is an error message, otherwise a list.
				// Foon and location searches ask for page 1; the user search takes no page.
				if (locSearch)
					// Do location search
					obj = WebHelper.searchFoonByLocation(txt.getText()
							.toString(), 1);
				else if (foonSearch)
					// Do foon search
					obj = WebHelper.searchFoons(txt.getText().toString(),
							1);
				else
					// Do Name search
					obj = WebHelper.searchUsers(txt.getText().toString());

				// Dialogs and fragment changes are made here because they must run on the UI
				// thread.
				parent.runOnUiThread(new Runnable() {
					public void run() {

						dia.dismiss();
						// Error text is shown exactly as returned.
						if (obj instanceof String)
							Utils.showDialog(parent, "" + obj);
						else if (foonSearch) {
							ArrayList<Foon> al = (ArrayList<Foon>) obj;
							if (al.size() == 0)
								Utils.showDialog(parent, R.string.msg_no_foon);
							else {
								// Show foon list
								Bundle b = new Bundle();
								// FoonList receives the result list, a type constant and the query
								// text.
								b.putSerializable("extraData", al);
								// foonListValue carries the query text.
								b.putInt("foonListType", FoonList.TYPE_KEYWORD);
								b.putString("foonListValue", txt.getText()
										.toString());

								FoonList f = new FoonList();
								f.setArg(b);
								parent.addFragment(f);
							}
						} else if (locSearch) {
							ArrayList<Foon> al = (ArrayList<Foon>) obj;
							if (al.size() == 0)
								Utils.showDialog(parent, R.string.msg_no_foon);
							else {
								// Show foon list
								Bundle b = new Bundle();
								b.putSerializable("extraData", al);
								// Same as the keyword branch, except TYPE_ADDRESS tells FoonList
								// the query was a location.
								b.putInt("foonListType", FoonList.TYPE_ADDRESS);
								b.putString("foonListValue", txt.getText()
										.toString());

								FoonList f = new FoonList();
								f.setArg(b);
								parent.addFragment(f);
							}
						} else {
							// For the name search, UserList gets only the user list, with no type
							// or query value.
							ArrayList<User> al = (ArrayList<User>) obj;
							if (al.size() == 0)
								Utils.showDialog(parent, R.string.msg_no_user);
							else {
								// Show user list
								Bundle b = new Bundle();
								b.putSerializable("extraData", al);

								UserList f = new UserList();
								f.setArg(b);
								parent.addFragment(f);
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// btnInfo is handled here without calling super; every other click goes to super first,
		// and btnNext then starts the search.
		if (v.getId() == R.id.btnInfo)
			Utils.showDialog(parent, R.string.alert_search_opt);
		else {
			super.onClick(v);
			if (v.getId() == R.id.btnNext)
				doSearch();
		}
	}

	/**
	 * Each entry is element 0 of the matching String[] row in resultList. Filtering replaces
	 * resultList as a whole, on the UI thread.
	 */
	private class PlacesAutoCompleteAdapter extends ArrayAdapter<String>
			implements Filterable {

		/**
		 * The count and items come from the outer resultList, not from the ArrayAdapter's own
		 * storage.
		 */
		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public String getItem(int index) {
			return resultList.get(index)[0];
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null constraint returns empty FilterResults, with count 0 and values null.
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// This local shadows the field; the field changes only in publishResults.
						ArrayList<String[]> resultList = WebHelper.searchPlaces(constraint
								.toString());

						// Assign the data to the FilterResults
						filterResults.values = resultList;
						filterResults.count = resultList.size();
					}
					return filterResults;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// A non-null constraint replaces the field. A count above zero refreshes the
					// list; otherwise the adapter is invalidated.
					if (constraint != null)
						resultList = (ArrayList<String[]>) results.values;
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
	}

}
