/*
 * Lists the top-level points of interest from DAL and reports the tapped row's id, with
 * coordinates passed in as arguments, to a QuickPickActionHandler. The handler is the parent
 * fragment when it implements the interface, otherwise the hosting activity; if neither does, the
 * tap is ignored. onResume sets the popup title on the TaxiPro activity and logs a screen view.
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
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.view.POILevel1Adapter;

public class Level1POIFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private View rootView = null;

	/**
	 * Both stay 0.0 unless the arguments contain "LATITUDE".
	 */
	private double latitude, longitude;

	public Level1POIFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quick_pick, container,
				false);
		// Arguments must have been set. Only "LATITUDE" is checked, and "LONGITUDE" is read with
		// it, giving 0.0 if that key is absent.
		if (getArguments().containsKey("LATITUDE")) {
			latitude = getArguments().getDouble("LATITUDE");
			longitude = getArguments().getDouble("LONGITUDE");
		}
		POILevel1Adapter adapter = new POILevel1Adapter(getActivity(),
				R.layout.list_item_quick_pick_poi, DAL.getLevel1POIs());
		ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// The row id, cast to int, is passed on as the level-1 POI id. A parent fragment that
		// implements the handler takes priority over the activity.
		if (getParentFragment() != null
				&& getParentFragment() instanceof QuickPickFragment.QuickPickActionHandler) {
			((QuickPickFragment.QuickPickActionHandler) getParentFragment())
					.onPOILevel1Selected(latitude, longitude, (int) id);
		} else {
			if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
				((QuickPickFragment.QuickPickActionHandler) getActivity()).onPOILevel1Selected(
						latitude, longitude, (int) id);
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		((TaxiPro)getActivity()).setPopupTitle(getString(R.string.points_of_interest));
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(Level1POIFragment.class.getSimpleName(),GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
