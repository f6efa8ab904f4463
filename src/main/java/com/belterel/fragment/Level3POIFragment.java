/*
 * Asks the server for map markers of one POI type near the given coordinates and lists them sorted
 * by distance. onCreateView shows a progress indicator, binds an adapter to the shared list and
 * sends the request. The listener hides the progress indicator, refills the list on success and
 * refreshes the adapter. Tapping an entry rewrites the label of the analytics "Bookings" event to
 * mark the dropoff as a POI, then hands the address to the hosting activity.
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
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Level3POIFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private View rootView;
	private double latitude, longitude;
	/**
	 * The adapter holds this list. handleResponse clears and refills it in place, so the adapter
	 * sees the new items without being replaced.
	 */
	private List<Object> list = new ArrayList<Object>();
	private String name, title;

	public Level3POIFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = View.inflate(getActivity(), R.layout.fragment_quick_pick,
				null);
		rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.lblNoResults).setVisibility(View.INVISIBLE);

		ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

		QuickBookAdapter adapter = new QuickBookAdapter(getActivity(),
				R.layout.list_item_address, R.layout.list_item_navigation, list);
		adapter.setShowIcons(true);

		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);

		if (getArguments().containsKey("LATITUDE")) {
			latitude = getArguments().getDouble("LATITUDE");
			longitude = getArguments().getDouble("LONGITUDE");
			name = getArguments().getString("POI_NAME");
			// Shown as the popup title in onResume; stays null when the arguments lack "LATITUDE".
			title = DAL.getPOILevel3TitleByServerName(name);

			MapMarkersRequest markersReq = new MapMarkersRequest();

			adapter.setLatitude(latitude);
			adapter.setLongitude(longitude);

			markersReq.setLatitude(latitude);
			markersReq.setLongitude(longitude);
			markersReq.setVersion(TaxiProApp.getAppVersionName());
			// The request names a single marker type: the POI server name received in "POI_NAME".
			ArrayList<String> types = new ArrayList<String>();
			types.add(name);
			markersReq.setTypes(types);

			TaxiProApp.getCommunicator()
					.makeRequest(markersReq, listener);
		}

		return rootView;
	}

	Action<BaseResponse> listener = new Action<BaseResponse>() {
		@Override
		public void run(BaseResponse value) {
			TaxiPro.safeAction(hideProgress);
			// On a null or failed response the list keeps its previous contents, which are empty
			// at first, and lblNoResults stays invisible. The adapter is still refreshed below.
			if (value != null && value.isSuccess()) {
				handleResponse((MapMarkersResponse) value);
			}

			ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
			QuickBookAdapter adapter = (QuickBookAdapter) lv.getAdapter();
			adapter.notifyDataSetInvalidated();
		}
	};

	private Runnable hideProgress = new Runnable() {
		@Override
		public void run() {
			rootView.findViewById(R.id.progress).setVisibility(View.GONE);

		}
	};

	private void handleResponse(MapMarkersResponse response) {

		list.clear();

		// Orders the parsed POIs by DistanceComparator, built from the search coordinates.
		DistanceComparator comp = new DistanceComparator(latitude, longitude);
		List<NewFormatPointOfInterest> pois = NewFormatPointOfInterest
				.parseFromOldPOIList(response.getMarkers());
		Collections.sort(pois, comp);
		list.addAll(pois);

		// The no-results label is shown only here, after a successful response that parsed to zero
		// POIs.
		if (list.size() == 0) {
			rootView.findViewById(R.id.lblNoResults).setVisibility(
					View.VISIBLE);
		}

		ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
		QuickBookAdapter adapter = (QuickBookAdapter) lv.getAdapter();
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// Unlike the level-1 and level-2 lists, this checks only the activity for the handler and
		// never the parent fragment.
		if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
			// Add mapping POI for mapping dropoff
			GoogleAnalyticsHelper.Event bookingEvent = GoogleAnalyticsHelper.INSTANCE.getEvent("Bookings");
			// For example, the label "Pickup: X| Dropoff: Y" has its "|" at an index above 0.
			// Everything from the "|" on is replaced, giving "Pickup: X| Dropoff: POI". A label
			// with no "|", or one starting with "|", gets " | Dropoff: POI" appended instead, and
			// a null label is treated as empty.
			int locationLabel = -1;
			if(bookingEvent.label != null){
				locationLabel = bookingEvent.label.indexOf("|");
			}
			
			if(locationLabel > 0){
				bookingEvent.label = bookingEvent.label.substring(0, locationLabel) + "| Dropoff: POI";
			}else{
				bookingEvent.label = (bookingEvent.label == null ? "" : bookingEvent.label) + " | Dropoff: POI";
			}
			
			((QuickPickFragment.QuickPickActionHandler) getActivity())
					.onAddressSelected((NewFormatAddress) listView.getAdapter()
							.getItem(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShowOnMap:

			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((TaxiPro) getActivity()).setPopupTitle(title);
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(Level3POIFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
