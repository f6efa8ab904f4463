/*
 * Shows quick destination choices for one position: saved favourites near that latitude and
 * longitude, followed by six fixed navigation entries. The coordinates are set through the setters
 * or restored from saved state before the view is built. They are then passed both to the
 * favourites lookup and to QuickBookAdapter. A tapped address row goes to onAddressSelected and
 * any other row to onQuickNavigationSelected, but only when the host activity implements
 * QuickPickActionHandler.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiProApp;
import com.belterel.view.QuickBookAdapter;
import com.belterel.view.QuickPickItem;

import java.util.ArrayList;
import java.util.List;

public class QuickPickFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Holds favourites and QuickPickItem entries together, hence the Object type; it belongs to
	 * the fragment instance, so it outlives any one view.
	 */
	private List<Object> list = new ArrayList<Object>();
	View rootView;	
	/**
	 * Coordinates used for the favourites lookup and forwarded with navigation picks; both are
	 * written to the saved state so they survive recreation.
	 */
	private double latitude;
	private double longitude;

	public QuickPickFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("LATITUDE")) {
			}
			latitude = savedInstanceState.getDouble("LATITUDE");
			if (savedInstanceState.containsKey("LONGITUDE")) {
				longitude = savedInstanceState.getDouble("LONGITUDE");
			}

		}

		// Filled only once per fragment instance: when the view is rebuilt the list is reused, so
		// the six fixed entries are not appended a second time.
		if (list.size() == 0) {			
			// Favourites are added first, so the fixed navigation entries always sit below them.
			list.addAll(TaxiProApp.getSession().getFavouritesByLocation(latitude, longitude));
			
			// The last argument is the navigation id passed on to onQuickNavigationSelected.
			list.add(new QuickPickItem(R.drawable.unknown,
					getString(R.string.nearby_places),
					getString(R.string.nearby_places_summary),
					2131099699L));
			list.add(new QuickPickItem(R.drawable.ic_action_search, getString(R.string.find_address),
					getString(R.string.find_address_summary), 2131099694L));
			list.add(new QuickPickItem(R.drawable.ic_action_not_important,
					getString(R.string.recents_favourites),
					getString(R.string.recents_favourites_summary),
					2131099695L));
			list.add(new QuickPickItem(R.drawable.unknown,
					getString(R.string.points_of_interest),
					getString(R.string.points_of_interest_summary),
					2131099696L));
			list.add(new QuickPickItem(R.drawable.previous_bookings,
					getString(R.string.previous_bookings),
					getString(R.string.previous_bookings_summary),
					2131099697L));
			list.add(new QuickPickItem(R.drawable.ic_action_location_found,
					getString(R.string.current_location),
					getString(R.string.current_location_summary),
					2131099698L));
		}

		rootView = inflater.inflate(R.layout.fragment_quick_pick, container,
				false);

		QuickBookAdapter adapter = new QuickBookAdapter(getActivity(),
				R.layout.list_item_quick_pick_navigation,
				R.layout.list_item_quick_pick_navigation, list);
		
		adapter.setLatitude(latitude);
		adapter.setLongitude(longitude);
		
		ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		
		// Both coordinates are written on every save, under the keys that onCreateView reads back.
		outState.putDouble("LATITUDE", latitude);
		outState.putDouble("LONGITUDE", longitude);
	}


	public double getLatitude() {
		return latitude;
	}

	/**
	 * Affects the list only if called before onCreateView, since the lookup and the adapter read
	 * the field there.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// The row is taken from the adapter, so favourites and fixed items are told apart by type,
		// not by position.
		Object item = listView.getAdapter().getItem(position);			
		// A host that does not implement QuickPickActionHandler gets no callback; any non-address
		// row, such as a QuickPickItem, is passed on with the row id the adapter reports.
		if(getActivity() instanceof QuickPickActionHandler)			
			if(item instanceof NewFormatAddress)
				((QuickPickActionHandler)getActivity()).onAddressSelected((NewFormatAddress)item);
			else				
				((QuickPickActionHandler)getActivity()).onQuickNavigationSelected(latitude, longitude, id);	
	}
	
	
	/**
	 * Implemented by the host activity; this fragment itself calls only onAddressSelected and
	 * onQuickNavigationSelected.
	 */
	public static interface QuickPickActionHandler {
		
		// When someone selects a booking as their destination.
		public void onBookingSelected(BookingDescription booking);
		
		// When someone selects a type 1 poi.
		public void onPOILevel1Selected(double latitude, double longitude, int poi);
		
		// When they select a type 2 poi 
		public void onPOILevel2Selected(double latitude, double longitude, String poi);

		// When they select from 1 of the quick pick items.
		public void onQuickNavigationSelected(double latitude, double longitude, long id);
		
		// When an address is selected before search ..
		public void onAddressSelected(NewFormatAddress address);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen to analytics on every resume, not only the first display.
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(QuickPickFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
