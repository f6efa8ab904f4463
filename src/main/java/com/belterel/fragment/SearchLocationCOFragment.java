/*
 * Builds a street address from a street-type toggle (KR, CL, TV, DG or AV) and three text fields,
 * showing the combined text in lblAddress after every edit or toggle click. The search key sends
 * an address query built from the type and the first two fields; responseAction refills the shared
 * list behind the QuickBookAdapter when a successful response arrives. Tapping a result writes the
 * third field into it as the house number, sets its title and country, and passes it to the
 * activity's onAddressSelected. onCreateView must run before any query or response, since both use
 * rootView and responseAction.
 */
package com.belterel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.AddressListByQueryRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddressListByQueryResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiProApp;
import com.belterel.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for result taps, the third field's editor action, text changes in all three fields and
 * clicks on the five street-type toggles.
 */
public class SearchLocationCOFragment extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    /**
     * Callback handed to each query request; recreated on every onCreateView.
     */
    private Action<BaseResponse> responseAction;
    /**
     * Given to the adapter at creation and refilled in place by responseAction, which then
     * notifies that adapter.
     */
    private List<Object> list = new ArrayList<>();
    private View rootView;
    private double latitude;
    private double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built before rootView is inflated, but it only reads rootView when a response arrives.
        // The progress view is hidden on any response; null or unsuccessful ones leave the list
        // as it is.
        responseAction = new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse response) {

                // The progress view is hidden before the success check, so a failed response also
                // clears it.
                rootView.findViewById(R.id.progress).setVisibility(View.GONE);

                if (response != null && response.isSuccess()) {

                    // The cast relies on the communicator delivering the response type that
                    // matches the request sent.
                    final AddressListByQueryResponse addressListByQueryResponse = (AddressListByQueryResponse) response;

                    // Earlier results are discarded only when a successful response replaces them.
                    list.clear();

                    // The loop can add each NewFormatPointOfInterest as a NewFormatAddress because
                    // the former is a subtype.
                    final List<NewFormatPointOfInterest> pois = NewFormatPointOfInterest.parseFromOldPOIList(addressListByQueryResponse.getAddresses());
                    for (NewFormatAddress addr : pois) {
                        list.add(addr);
                    }

                    // Refresh the list
                    final QuickBookAdapter adapter = ((QuickBookAdapter) ((ListView) rootView.findViewById(R.id.lstPickList)).getAdapter());
                    adapter.notifyDataSetInvalidated();

                    // The no-results label shows only when the response produced zero entries.
                    rootView.findViewById(R.id.lblNoResults).setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        };

        rootView = inflater.inflate(R.layout.fragment_search_colombia, container, false);

        // Arguments must be non-null here; SearchFragment's showTabContent always sets them with
        // both coordinates.
        if (getArguments().containsKey("LATITUDE")) {
            latitude = getArguments().getDouble("LATITUDE");
            longitude = getArguments().getDouble("LONGITUDE");
        }

        // Set up the list adapter and display the screen
        final QuickBookAdapter adapter = new QuickBookAdapter(getActivity(), R.layout.list_item_quick_pick_poi,
                R.layout.list_item_quick_pick_poi, list);
        // The adapter gets the coordinates once, at creation.
        adapter.setLatitude(latitude);
        adapter.setLongitude(longitude);

        final ListView listView = (ListView) rootView.findViewById(R.id.lstPickList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(View.inflate(getActivity(), R.layout.list_item_no_bookings, null));

        // Only the third field is made visible here and receives editor actions, so the search key
        // works from it alone; all three fields refresh the preview.
        final TextView txtSearch = ((TextView) rootView.findViewById(R.id.txtAddressPart3));
        txtSearch.setVisibility(View.VISIBLE);
        txtSearch.setOnEditorActionListener(this);
        txtSearch.addTextChangedListener(this);

        ((TextView) rootView.findViewById(R.id.txtAddressPart1)).addTextChangedListener(this);
        ((TextView) rootView.findViewById(R.id.txtAddressPart2)).addTextChangedListener(this);

        rootView.findViewById(R.id.btnKR).setOnClickListener(this);
        rootView.findViewById(R.id.btnCL).setOnClickListener(this);
        rootView.findViewById(R.id.btnTV).setOnClickListener(this);
        rootView.findViewById(R.id.btnDG).setOnClickListener(this);
        rootView.findViewById(R.id.btnAV).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Runs after the view exists so the first field can take focus and the keyboard can be
        // shown for it.
        final TextView txtSearch = ((TextView) rootView.findViewById(R.id.txtAddressPart1));
        txtSearch.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean onEditorAction(TextView v, int keyId, KeyEvent event) {

        // The keyboard is hidden for any editor action, before the action id is checked.
        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (keyId == EditorInfo.IME_ACTION_SEARCH) {

            // Send an address query for the search term
            if (!((TextView) rootView.findViewById(R.id.lblAddress)).getText().toString().equals("")) {
                AddressListByQueryRequest addrQuery = new AddressListByQueryRequest();
                addrQuery.setQuery(getSearchTerm());
                addrQuery.setLatitude(latitude);
                addrQuery.setLongitude(longitude);
                // Searches within a fixed radius of 1000 around the coordinates from the
                // arguments, limited to the last known country.
                addrQuery.setRadius(1000);
                addrQuery.setCountryCode(NewFormatAddress.getLastKnownCountry());

                rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // The request is asynchronous; the progress view stays visible until
                // responseAction runs.
                TaxiProApp.getCommunicator().makeRequest(addrQuery, responseAction);
            }
        }

        // Returning false leaves the editor action unconsumed, so default handling still runs.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> lv, View v, int position, long id) {

        // Taps are ignored unless the host activity implements the quick-pick handler.
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
            final NewFormatPointOfInterest addr = (NewFormatPointOfInterest) lv.getAdapter().getItem(position);

            // Readjust house number
            final String newHouseNo = ((TextView) rootView.findViewById(R.id.txtAddressPart3)).getText().toString();
            addr.setBusinessNameAndHouseNumber(newHouseNo);

            // For a street "KR 10" and house number "5" the title becomes "KR 10 - 5".
            addr.setTitle(addr.getStreet() + " - " + addr.getBusinessNameOrHouseNumber());
            addr.setCountry("CO");

            ((QuickPickFragment.QuickPickActionHandler) getActivity()).onAddressSelected(addr);
        }
    }

    /**
     * The prefix comes from the first checked toggle in the order KR, CL, TV, DG, AV, or is empty
     * if none is checked; fields "10", "20", "5" with CL checked give "CL 10#20 - 5".
     */
    private void updateAddress() {
        final TextView lblAddress = (TextView) rootView.findViewById(R.id.lblAddress);
        final EditText txtAddressPart1 = (EditText) rootView.findViewById(R.id.txtAddressPart1);
        final EditText txtAddressPart2 = (EditText) rootView.findViewById(R.id.txtAddressPart2);
        final EditText txtAddressPart3 = (EditText) rootView.findViewById(R.id.txtAddressPart3);

        String address = "";

        if (((ToggleButton) rootView.findViewById(R.id.btnKR)).isChecked()) {
            address = "KR ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnCL)).isChecked()) {
            address = "CL ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnTV)).isChecked()) {
            address = "TV ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnDG)).isChecked()) {
            address = "DG ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnAV)).isChecked()) {
            address = "AV ";
        }

        address = address
                + txtAddressPart1.getText().toString() + "#"
                + txtAddressPart2.getText().toString() + " - "
                + txtAddressPart3.getText().toString();

        lblAddress.setText(address);
    }

    /**
     * Same prefix rule as updateAddress, but joins only the first two fields with a space; with no
     * toggle checked and fields "10", "20" it returns "10 20".
     */
    private String getSearchTerm() {
        final EditText txtAddressPart1 = (EditText) rootView.findViewById(R.id.txtAddressPart1);
        final EditText txtAddressPart2 = (EditText) rootView.findViewById(R.id.txtAddressPart2);

        String address = "";

        if (((ToggleButton) rootView.findViewById(R.id.btnKR)).isChecked()) {
            address = "KR ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnCL)).isChecked()) {
            address = "CL ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnTV)).isChecked()) {
            address = "TV ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnDG)).isChecked()) {
            address = "DG ";
        } else if (((ToggleButton) rootView.findViewById(R.id.btnAV)).isChecked()) {
            address = "AV ";
        }

        address = address + txtAddressPart1.getText().toString() + " " + txtAddressPart2.getText().toString();

        return address;
    }

    /**
     * This and onTextChanged do nothing; the preview is rebuilt only once the edit is applied.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editor) {
        // Any change in any of the three fields rebuilds the preview.
        updateAddress();
    }

    @Override
    public void onClick(View v) {

        final ToggleButton kr = (ToggleButton) rootView.findViewById(R.id.btnKR);
        final ToggleButton cl = (ToggleButton) rootView.findViewById(R.id.btnCL);
        final ToggleButton tv = (ToggleButton) rootView.findViewById(R.id.btnTV);
        final ToggleButton dg = (ToggleButton) rootView.findViewById(R.id.btnDG);
        final ToggleButton av = (ToggleButton) rootView.findViewById(R.id.btnAV);

        // Leaves exactly the clicked toggle checked, so a toggle tapped twice stays checked
        // instead of turning off.
        switch (v.getId()) {

            case (R.id.btnKR): {
                kr.setChecked(true);
                cl.setChecked(false);
                tv.setChecked(false);
                dg.setChecked(false);
                av.setChecked(false);
                break;
            }

            case (R.id.btnCL): {
                kr.setChecked(false);
                cl.setChecked(true);
                tv.setChecked(false);
                dg.setChecked(false);
                av.setChecked(false);
                break;
            }

            case (R.id.btnTV): {
                kr.setChecked(false);
                cl.setChecked(false);
                tv.setChecked(true);
                dg.setChecked(false);
                av.setChecked(false);
                break;
            }

            case (R.id.btnDG): {
                kr.setChecked(false);
                cl.setChecked(false);
                tv.setChecked(false);
                dg.setChecked(true);
                av.setChecked(false);
                break;
            }

            case (R.id.btnAV): {
                kr.setChecked(false);
                cl.setChecked(false);
                tv.setChecked(false);
                dg.setChecked(false);
                av.setChecked(true);
                break;
            }
        }

        // Refreshes the preview so a new street-type prefix shows at once, without waiting for a
        // text edit.
        updateAddress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment's simple class name as the screen name on every resume.
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(SearchLocationCOFragment.class.getSimpleName(),
                GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
