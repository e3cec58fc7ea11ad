/*
 * Collects a place, an eating choice and an owner choice, runs a world map search and opens
 * WorldMap with the results. Typed text feeds an autocomplete adapter whose filter asks WebHelper
 * for place suggestions, and picking one records its reference and text. Next is enabled only when
 * the text box is non-empty and both radio groups have a choice. Pressing it runs the search on a
 * background thread, then fetches the place's coordinates if the picked suggestion still matches
 * the box. The results go back to the UI thread, which shows an error, reports an empty personal
 * list or opens a WorldMap screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioGroup;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.utils.Commons;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

import java.util.ArrayList;

public class WorldOptions extends CustomFragment {
	private AutoCompleteTextView txt;
	/** The picked suggestion's place reference, and the text that the pick put in the box. */
	private String ref, refText;
	/**
	 * Each entry is {display text, place reference}. Every filter run replaces the whole list, on
	 * the UI thread.
	 */
	private ArrayList<String[]> resultList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.world_options);
		setTouchNClick(R.id.btnNext);
		txt = (AutoCompleteTextView) findViewById(R.id.txtPlace);

		txt.setAdapter(new PlacesAutoCompleteAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item));
		txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hide keyboard
				Utils.hideKeyboard(getActivity(), txt);
				// The position indexes resultList, which matches the dropdown because getItem
				// reads the same list.
				ref = resultList.get(position)[1];
				// Stored so the search can later check that the box has not been edited since the
				// pick.
				refText = txt.getText().toString();

			}
		});
		// Next follows the input: a place and a choice in both groups.
		txt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isValidInput();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		RadioGroup.OnCheckedChangeListener ocl = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				isValidInput();
			}
		};
		((RadioGroup) findViewById(R.id.rgEat)).setOnCheckedChangeListener(ocl);
		((RadioGroup) findViewById(R.id.rgFoon)).setOnCheckedChangeListener(ocl);
		

		return v;
	}

	private class PlacesAutoCompleteAdapter extends ArrayAdapter<String>
			implements Filterable {


		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			// Count and items come straight from resultList, not from the ArrayAdapter's own
			// storage.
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
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results.
						ArrayList<String[]> resultList = WebHelper.searchPlaces(constraint.toString());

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
					// A null constraint leaves the list as it was and gives a count of 0, so the
					// dropdown is invalidated.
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

	private void isValidInput() {
		// Disabled first, then enabled again only when all three inputs are set; -1 means no
		// button is checked in that group.
		findViewById(R.id.btnNext).setEnabled(false);

		if (txt.length() > 0 && ((RadioGroup) findViewById(R.id.rgEat)).getCheckedRadioButtonId() != -1
				&& ((RadioGroup) findViewById(R.id.rgFoon)).getCheckedRadioButtonId() != -1) {
			findViewById(R.id.btnNext).setEnabled(true);
		}

	}

	private void searchWorldMap() {
		final ProgressDialog dia = showProgressDialog(R.string.alert_searching);

		new Thread(new Runnable() {

			public void run() {

				final int eat = ((RadioGroup) findViewById(R.id.rgEat)).getCheckedRadioButtonId();
				final int own = ((RadioGroup) findViewById(R.id.rgFoon)).getCheckedRadioButtonId();

				String eatS = "";
				// Any eating choice other than rIn or rOut sends an empty string.
				if (eat == R.id.rIn)
					eatS = "in";
				else if (eat == R.id.rOut)
					eatS = "out";

				String ownS = "";
				// Any owner choice other than rMy is sent as "all".
				if (own == R.id.rMy)
					ownS = "me";
				else
					ownS = "all";

				final Object obj = WebHelper.searchWorldMap(txt.getText()
						.toString(), eatS, ownS);

				final String eatSF  = eatS;
				double[] loc = null;
				// Coordinates are fetched only after a successful search, for a picked suggestion,
				// with its text still in the box.
				if (!(obj instanceof String) && !Commons.isEmpty(ref)
						&& !Commons.isEmpty(txt.getText().toString())
						&& txt.getText().toString().equals(refText)) {

					// Turns the place reference into a latitude/longitude pair, which WorldMap
					// reads from extraData1 to centre the map.
					loc = WebHelper.placeCoordinates(ref);

				}
				final double[] ds = loc;

				parent.runOnUiThread(new Runnable() {

					public void run() {
						dia.dismiss();
						if (obj instanceof String) {
							Utils.showDialog(parent, "" + obj);

						} else {
							ArrayList<Foon> al = (ArrayList<Foon>) obj;
							// An empty list is reported only for the user's own Foons, with "@@"
							// replaced by eating in or out; for all Foons the map still opens
							// empty.
							if (al.size() == 0 && own == R.id.rMy) {
								Utils.showDialog(parent, getString(R.string.msg_no_myfoon)
										.replace("@@", getString(eat == R.id.rIn ? R.string.eating_in : R.string.eating_out)));
							} else {
								// Cleared so the new map centres on this search instead of the
								// camera saved by an earlier map.
								WorldMap.pos = null;
								Bundle b = new Bundle();
								b.putSerializable("extraData", al);
								
								if(ds != null)
									b.putDoubleArray("extraData1", ds);
								// WorldMap passes this filter on to its coordinate search.
								b.putString("eating", eatSF);
								WorldMap f = new WorldMap();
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
		// The info button shows help and skips the base handler; every other click goes to super
		// first.
		if (v.getId() == R.id.btnInfo) {
			Utils.showDialog(parent, R.string.alert_map_opt);
		}else{
		super.onClick(v);
		if (v.getId() == R.id.btnNext) {
			searchWorldMap();
		
		}
		}
	}
}
