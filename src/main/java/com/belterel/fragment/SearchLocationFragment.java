/*
 * Lets the user type a place, search for addresses near the coordinates passed in the arguments,
 * and pick one from a list. Pressing the keyboard's search action with non-empty text sends an
 * address query, and the response callback refills the shared list that the list view's adapter
 * wraps. Tapping a result updates the label of the "Bookings" analytics event, depending on
 * whether the activity's booking already has a pickup, then hands the address to the activity. The
 * search box gets focus and the soft keyboard once the view exists.
 */
package com.belterel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.AddressListByQueryRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddressListByQueryResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationFragment extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Given to the adapter when the view is created; the response callback clears and refills this
     * same object and then invalidates the adapter.
     */
    private List<Object> list = new ArrayList<Object>();
    private View rootView;
    /**
     * Both stay 0.0 unless the arguments carry a latitude; they feed both the adapter and every
     * query.
     */
    private double latitude;
    private double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_quick_pick, container, false);

        // Arguments must be set on this fragment; longitude is read only when the latitude key is
        // present.
        if (getArguments().containsKey("LATITUDE")) {
            latitude = getArguments().getDouble("LATITUDE");
            longitude = getArguments().getDouble("LONGITUDE");
        }

        ListView listView = (ListView) rootView.findViewById(R.id.lstPickList);

        QuickBookAdapter adapter = new QuickBookAdapter(getActivity(), R.layout.list_item_quick_pick_poi, R.layout.list_item_quick_pick_poi, list);
        adapter.setLatitude(latitude);
        adapter.setLongitude(longitude);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        // The empty view is inflated with no parent, and the list shows it while it has no rows.
        listView.setEmptyView(View.inflate(getActivity(), R.layout.list_item_no_bookings, null));

        TextView txtSearch = (TextView) rootView.findViewById(R.id.txtSearch);
        txtSearch.setVisibility(View.VISIBLE);
        // Routes keyboard actions from the search box to onEditorAction.
        txtSearch.setOnEditorActionListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets set focus to the keyboard so that its popped up automatically.
        TextView txtSearch = (TextView) rootView.findViewById(R.id.txtSearch);
        txtSearch.requestFocus();

        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Acts only when the activity implements the handler; the same activity is also cast to
        // TaxiPro to check the booking.
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
            GoogleAnalyticsHelper.Event bookingEvent = GoogleAnalyticsHelper.INSTANCE.getEvent("Bookings");
            if(((TaxiPro) getActivity()).getBooking() != null  &&
                    ((TaxiPro) getActivity()).getBooking().getPickup() != null){
                // Example: with a pickup set and label "Pickup: Search", no "|" is found and the
                // label becomes "Pickup: Search | Dropoff: Search"; a second tap finds "|" at 15,
                // keeps "Pickup: Search " and yields the same label again.
                int index = -1;
                if(bookingEvent.label!=null){
                    index = bookingEvent.label.indexOf("|");
                }

                // A "|" after position 0 starts a drop-off part, which is replaced. A label with no
                // separator gets " | Dropoff: Search" added; a missing label gets it alone.
                if(index>0){
                    bookingEvent.label = bookingEvent.label.substring(0, index) + "| Dropoff: Search";
                }
                else{
                    bookingEvent.label = (bookingEvent.label == null ? "" : bookingEvent.label) + " | Dropoff: Search";
                }
            }else{
                // With no booking or no pickup yet, any earlier label is overwritten.
                bookingEvent.label = "Pickup: Search";
            }

            ((QuickPickFragment.QuickPickActionHandler) getActivity()).onAddressSelected((NewFormatAddress) parent.getAdapter().getItem(position));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int keyId, KeyEvent event) {
        // The keyboard is hidden on every editor action, before the action or the text is checked.
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // Other actions and empty text send nothing.
        if (keyId == EditorInfo.IME_ACTION_SEARCH && !v.getText().toString().equals("")) {
            AddressListByQueryRequest addrQuery = new AddressListByQueryRequest();
            addrQuery.setQuery(v.getText().toString());
            addrQuery.setLatitude(latitude);
            addrQuery.setLongitude(longitude);
            addrQuery.setRadius(1000);

            // Shown here and hidden in responseAction once a response arrives.
            rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

            TaxiProApp.getCommunicator().makeRequest(addrQuery, responseAction);
        }

        // Returning false leaves the editor action marked as not handled.
        return false;
    }

    /**
     * Created when the fragment is constructed, so it exists before any request is made.
     */
    private Action<BaseResponse> responseAction = new Action<BaseResponse>() {
        @Override
        public void run(BaseResponse value) {
            // The progress indicator is hidden whatever the outcome; on a null or failed response
            // nothing else is updated.
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            if (value != null && value.isSuccess()) {

                AddressListByQueryResponse response = (AddressListByQueryResponse) value;

                list.clear();
                // Converts the response's address list into NewFormatAddress entries before they
                // go into the list.
                for(NewFormatAddress addr : NewFormatPointOfInterest.parseFromOldPOIList(response.getAddresses())) {
                    list.add(addr);
                }

                QuickBookAdapter adapter = (QuickBookAdapter) ((ListView) rootView.findViewById(R.id.lstPickList)).getAdapter();
                adapter.notifyDataSetInvalidated();

                // The no-results label is visible only when the successful search returned
                // nothing.
                rootView.findViewById(R.id.lblNoResults).setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen name on every resume, not only on first display.
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(SearchLocationFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
