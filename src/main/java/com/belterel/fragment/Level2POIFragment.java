/*
 * Lists the second-level points of interest under the level-1 POI whose id arrives in the "POI_ID"
 * argument. The tapped entry's server name is forwarded, with the passed coordinates, to a
 * QuickPickActionHandler, looked up first on the parent fragment and then on the activity. When
 * "POI_ID" is missing, the list gets no adapter and name stays null, so the popup title set in
 * onResume is null.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.view.POILevel2Adapter;

public class Level2POIFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private View rootView = null;

	private int poiId;
	/**
	 * The level-1 POI name from DAL, shown as the popup title in onResume.
	 */
	private String name;
	private double latitude, longitude;

	public Level2POIFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quick_pick, container,
				false);

		ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
		lv.setOnItemClickListener(this);
		// Coordinates are read only together with "POI_ID"; otherwise they stay 0.0 and the list
		// stays empty.
		if (getArguments().containsKey("POI_ID")) {
			poiId = getArguments().getInt("POI_ID");
			name = DAL.getLevel1POIName(poiId);
			latitude = getArguments().getDouble("LATITUDE");
			longitude = getArguments().getDouble("LONGITUDE");
			POILevel2Adapter adapter = new POILevel2Adapter(getActivity(),
					R.layout.list_item_quick_pick_poi,
					DAL.getLevel2POIs(poiId));
			lv.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// Reads the adapter item at the position rather than the row id, because the handler needs
		// the POI's server name.
		Level2POI item = (Level2POI) listView.getAdapter().getItem(position);
		if (getParentFragment() != null
				&& getParentFragment() instanceof QuickPickFragment.QuickPickActionHandler) {
			((QuickPickFragment.QuickPickActionHandler) getParentFragment()).onPOILevel2Selected(
					latitude, longitude, item.getServerPOIName());
		} else {
			if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
				((QuickPickFragment.QuickPickActionHandler) getActivity()).onPOILevel2Selected(
						latitude, longitude, item.getServerPOIName());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((TaxiPro)getActivity()).setPopupTitle(name);
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(Level2POIFragment.class.getSimpleName(),GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
