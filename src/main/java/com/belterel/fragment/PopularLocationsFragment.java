/*
 * Lists popular locations near the coordinates passed in the arguments, loaded at once from
 * TaxiProApp.getPopularLocations. A label appears when nothing is found, and a tapped row is
 * passed to the host activity as an address.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiProApp;
import com.belterel.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopularLocationsFragment extends Fragment implements ListView.OnItemClickListener {

    private View rootView;
    private double latitude;
    private double longitude;
    private List<Object> list = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_quick_pick, null);

        ListView lv = ((ListView)rootView.findViewById(R.id.lstPickList));
        QuickBookAdapter adapter = new QuickBookAdapter(getActivity(), R.layout.list_item_address, R.layout.list_item_navigation, list);
        adapter.setShowIcons(false);
        // The no-results label shows whenever the list is empty, including when no LATITUDE
        // argument was given.
        lv.setEmptyView(rootView.findViewById(R.id.lblNoResults));
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        if (this.getArguments().containsKey("LATITUDE")) {
            latitude = this.getArguments().getDouble("LATITUDE");
            longitude = this.getArguments().getDouble("LONGITUDE");
            // The list is cleared and refilled rather than replaced, because the adapter holds
            // this same list object.
            list.clear();
            list.addAll(TaxiProApp.getPopularLocations(latitude, longitude));
            adapter.setLatitude(latitude);
            adapter.setLongitude(longitude);
            adapter.notifyDataSetChanged();
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        ((QuickPickFragment.QuickPickActionHandler)getActivity()).onAddressSelected((NewFormatAddress)listView.getAdapter().getItem(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(PopularLocationsFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
