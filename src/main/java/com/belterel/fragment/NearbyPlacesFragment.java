/*
 * Lists up to ten places near the coordinates passed in the arguments. onCreateView shows a
 * spinner, binds an adapter to the shared list and sends a marker request with listener. The
 * listener hides the spinner and, on success, passes the response to handleResponse. That method
 * converts the markers, sorts them by distance from the same coordinates, refills the list in
 * place and invalidates the adapter. A tapped row is forwarded to the hosting activity as the
 * chosen pickup address.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.GetNearestMapMarkersRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetNearestMapMarktersResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbyPlacesFragment extends Fragment implements ListView.OnItemClickListener {

    private View rootView;
    private double latitude;
    private double longitude;
    /**
     * The adapter holds this same list object, so handleResponse must change it in place rather
     * than replace it.
     */
    private ArrayList<Object> list = new ArrayList<Object>();


    /**
     * The spinner is hidden for every response, including a null or failed one; a failed response
     * leaves the list empty without a message.
     */
    Action<BaseResponse> listener = new Action<BaseResponse>() {
        @Override
        public void run(BaseResponse value) {
            TaxiPro.safeAction(hideProgress);
            if (value != null && value.isSuccess()) {
                handleResponse((GetNearestMapMarktersResponse)value);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_quick_pick, null);
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        ListView lv = ((ListView)rootView.findViewById(R.id.lstPickList));
        QuickBookAdapter adapter = new QuickBookAdapter(getActivity(), R.layout.list_item_address, R.layout.list_item_navigation, list);
        adapter.setShowIcons(true);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        // The arguments Bundle must be set; without a LATITUDE key no request is sent and the
        // spinner stays visible.
        if (this.getArguments().containsKey("LATITUDE")) {
            latitude = this.getArguments().getDouble("LATITUDE");
            // LONGITUDE is read without a check; Bundle.getDouble returns 0.0 when the key is
            // absent.
            longitude = this.getArguments().getDouble("LONGITUDE");

            GetNearestMapMarkersRequest markersReq = new GetNearestMapMarkersRequest();
            adapter.setLatitude(latitude);
            adapter.setLongitude(longitude);
            markersReq.setLatitude(latitude);
            markersReq.setLongitude(longitude);
            // The request asks for at most ten markers, including Google results.
            markersReq.setMaximum(10);
            markersReq.setIncludeGoogle(true);

            TaxiProApp.getCommunicator().makeRequest(markersReq, listener);
        }

        return rootView;
    }

    private void handleResponse(GetNearestMapMarktersResponse response) {

        list.clear();
        // The comparator uses the same coordinates given to the adapter, so the sort order matches
        // the distances shown.
        DistanceComparator comp = new DistanceComparator(latitude, longitude);

        // Sort the places by distance from the current location
        List<NewFormatPointOfInterest> places = NewFormatPointOfInterest.parseFromOldPOIList(response.getMarkers());
        Collections.sort(places, comp);

        for (NewFormatPointOfInterest poi : places) {
            list.add(poi);
        }

        ListView lv = (ListView)rootView.findViewById(R.id.lstPickList);
        ((QuickBookAdapter)lv.getAdapter()).notifyDataSetInvalidated();
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
            // The booking event's label is set before forwarding, so later booking tracking
            // records this pickup as coming from the nearby list.
            GoogleAnalyticsHelper.INSTANCE.getEvent("Bookings").label = "Pickup: Nearby";
            ((QuickPickFragment.QuickPickActionHandler)getActivity()).onAddressSelected((NewFormatAddress) listView.getAdapter().getItem(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(NearbyPlacesFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }

    /**
     * Field initialisers run at construction, so this is set long before listener's run method can
     * use it.
     */
    private Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    };

}
