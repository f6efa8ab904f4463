/*
 * Hosts a tabbed location picker whose tab content lives in a child fragment placed in frgContent.
 * Arguments supply latitude, longitude and a selection mode, and the mode decides which tab
 * buttons are wired. A tab click clears the child back stack, leaves only that toggle checked and
 * shows the matching fragment with the coordinates as its arguments. POI selections push deeper
 * levels onto the child back stack, which goBack unwinds before leaving the screen. Attach and
 * detach set and clear TaxiPro's search-expanded flag.
 */
package com.belterel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.util.AppStateController;

/**
 * Tabbed fragment for choosing a pickup or dropoff location (quick pick UI)
 */
public class SearchFragment extends Fragment implements
        View.OnClickListener,
        QuickPickFragment.QuickPickActionHandler {

    /**
     * Selection modes read from the "SELECTION_MODE" argument; onCreateView treats any value other
     * than PICKUP as dropoff.
     */
    public static final int PICKUP = 1;
    public static final int DROPOFF = 2;

    /**
     * Stays PICKUP when the arguments lack "LATITUDE", because the mode is only read in that
     * branch.
     */
    private int state = PICKUP;
    private View rootView;
    /**
     * Coordinates handed to every tab fragment; they stay 0.0 when neither the arguments nor the
     * saved state supply them.
     */
    private double latitude;
    private double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a "LATITUDE" key triggers reading all three values; a missing "SELECTION_MODE" then
        // reads as 0 from Bundle.getInt, which is not PICKUP and so selects dropoff.
        if (getArguments() != null && getArguments().containsKey("LATITUDE")) {
            latitude = getArguments().getDouble("LATITUDE");
            longitude = getArguments().getDouble("LONGITUDE");
            state = getArguments().getInt("SELECTION_MODE");
        }

        // Inflated before initPickup or initDropoff, both of which look up buttons on rootView.
        rootView = inflater.inflate(R.layout.fragment_selection_tabs, container, false);

        // Saved coordinates override the argument values key by key; the selection mode is never
        // taken from saved state.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.containsKey("LATITUDE") ? savedInstanceState.getDouble("LATITUDE") : latitude;
            longitude = savedInstanceState.containsKey("LONGITUDE") ? savedInstanceState.getDouble("LONGITUDE") : longitude;
        }

        if (state == PICKUP) {
            initPickup();
        } else {
            initDropoff();
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The flag stays true from attach until the matching detach.
        TaxiPro.setSearchExpanded(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TaxiPro.setSearchExpanded(false);
    }

    /**
     * The cast requires the host activity to be TaxiPro; goBack relies on it.
     */
    protected TaxiPro getTaxiProActivity() {
        return (TaxiPro) getActivity();
    }

    /**
     * Pickup wires four tabs; btnPOI gets no listener here, so onClick can never check it in
     * pickup mode.
     */
    protected void initPickup() {

        rootView.findViewById(R.id.btnRecents).setOnClickListener(this);
        rootView.findViewById(R.id.btnSearch).setOnClickListener(this);
        rootView.findViewById(R.id.btnPopular).setOnClickListener(this);
        rootView.findViewById(R.id.btnNearby).setOnClickListener(this);

        showSelectedPage();
    }

    /**
     * Dropoff wires POI in place of Nearby, makes POI visible, hides Nearby and changes the title.
     */
    protected void initDropoff() {

        rootView.findViewById(R.id.btnRecents).setOnClickListener(this);
        rootView.findViewById(R.id.btnSearch).setOnClickListener(this);
        rootView.findViewById(R.id.btnPopular).setOnClickListener(this);
        rootView.findViewById(R.id.btnPOI).setOnClickListener(this);
        rootView.findViewById(R.id.btnPOI).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnNearby).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.quick_pick_select_dropoff);

        showSelectedPage();
    }

    /**
     * A new bundle per tab fragment, carrying only the two coordinates.
     */
    private Bundle createArguments() {
        Bundle bundle = new Bundle();
        bundle.putDouble("LATITUDE", latitude);
        bundle.putDouble("LONGITUDE", longitude);
        return bundle;
    }

    /**
     * The replace is not added to the back stack, so switching tabs never creates entries for
     * goBack to pop.
     */
    private void showTabContent(Fragment fragment) {
        fragment.setArguments(createArguments());
        getChildFragmentManager().beginTransaction().replace(R.id.frgContent, fragment).commit();
    }

    @Override
    public void onClick(View v) {

        // popBackStack is asynchronous, so the count is read once and that many pops are queued;
        // for example, after opening POI levels 2 and 3 the count is 2 and two pops are queued.
        for (int i = getChildFragmentManager().getBackStackEntryCount(); i > 0; i--) {
            getChildFragmentManager().popBackStack();
        }

        // Exactly the clicked toggle ends up checked, which lets showSelectedPage's
        // first-checked-wins order pick it; setting it true also undoes the toggle's own flip when
        // an already checked tab is clicked again.
        switch (v.getId()) {

            case (R.id.btnRecents):
                ((ToggleButton) rootView.findViewById(R.id.btnRecents)).setChecked(true);
                ((ToggleButton) rootView.findViewById(R.id.btnSearch)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPopular)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnNearby)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPOI)).setChecked(false);
                break;

            case (R.id.btnSearch):
                ((ToggleButton) rootView.findViewById(R.id.btnRecents)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnSearch)).setChecked(true);
                ((ToggleButton) rootView.findViewById(R.id.btnPopular)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnNearby)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPOI)).setChecked(false);
                break;

            case (R.id.btnPopular):
                ((ToggleButton) rootView.findViewById(R.id.btnRecents)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnSearch)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPopular)).setChecked(true);
                ((ToggleButton) rootView.findViewById(R.id.btnNearby)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPOI)).setChecked(false);
                break;

            case (R.id.btnNearby):
                ((ToggleButton) rootView.findViewById(R.id.btnRecents)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnSearch)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPopular)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnNearby)).setChecked(true);
                ((ToggleButton) rootView.findViewById(R.id.btnPOI)).setChecked(false);
                break;

            case (R.id.btnPOI):
                ((ToggleButton) rootView.findViewById(R.id.btnRecents)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnSearch)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPopular)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnNearby)).setChecked(false);
                ((ToggleButton) rootView.findViewById(R.id.btnPOI)).setChecked(true);
                break;
        }

        // The new tab is shown after the queued pops, replacing whatever level was in frgContent.
        showSelectedPage();
    }

    /**
     * Toggles are tested in the order Recents, Search, Popular, Nearby, POI and only the first
     * checked one is shown; with none checked frgContent is left as it was. The keyboard is hidden
     * for every tab except search.
     */
    private void showSelectedPage() {

        if (((ToggleButton) rootView.findViewById(R.id.btnRecents)).isChecked()) {
            showTabContent(new FavouritesFragment());
            TaxiPro.hideKeyboard();
        } else if (((ToggleButton) rootView.findViewById(R.id.btnSearch)).isChecked()) {
            // Check for locale before showing search fragment.
            if (NewFormatAddress.getLastKnownCountry().equalsIgnoreCase("CO")) {
                // The last known country is compared to "CO" ignoring case to pick the search
                // fragment variant.
                showTabContent(new SearchLocationCOFragment());
            } else {
                showTabContent(new SearchLocationFragment());
            }
        } else if (((ToggleButton) rootView.findViewById(R.id.btnPopular)).isChecked()) {
            showTabContent(new PopularLocationsFragment());
            TaxiPro.hideKeyboard();
        } else if (((ToggleButton) rootView.findViewById(R.id.btnNearby)).isChecked()) {
            showTabContent(new NearbyPlacesFragment());
            TaxiPro.hideKeyboard();
        } else if (((ToggleButton) rootView.findViewById(R.id.btnPOI)).isChecked()) {
            showTabContent(new Level1POIFragment());
            TaxiPro.hideKeyboard();
        }

    }

    /**
     * This and the other two empty callbacks ignore their selections; only the POI level callbacks
     * act.
     */
    @Override
    public void onQuickNavigationSelected(double latitude, double longitude, long idZone) {
        // Not used here
    }

    @Override
    public void onAddressSelected(NewFormatAddress selection) {
        // Not used here
    }

    @Override
    public void onPOILevel1Selected(double latitude, double longitude, int poiId) {
        // A level 1 choice opens level 2 on top of the current content.
        showLevel2POIView(latitude, longitude, poiId);
    }

    @Override
    public void onPOILevel2Selected(double latitude, double longitude, String poiName) {
        showLevel3POIView(latitude, longitude, poiName);
    }

    @Override
    public void onBookingSelected(BookingDescription selection) {
        // Not used here
    }

    /**
     * Uses the coordinates from the callback, not the fields, and records a back stack entry named
     * "POI1".
     */
    public void showLevel2POIView(double latitude, double longitude, int poiId) {

        Level2POIFragment poiList = new Level2POIFragment();

        Bundle args = new Bundle();
        args.putInt("POI_ID", poiId);
        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);

        poiList.setArguments(args);

        // Because the transaction is on the back stack, goBack or a tab click returns to the
        // previous list.
        getChildFragmentManager().beginTransaction()
                .addToBackStack("POI1")
                .replace(R.id.frgContent, poiList)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    /**
     * Level 3 is keyed by the POI name and added under an unnamed back stack entry.
     */
    public void showLevel3POIView(double latitude, double longitude, String poiName) {

        Level3POIFragment poiList = new Level3POIFragment();

        Bundle args = new Bundle();
        args.putString("POI_NAME", poiName);
        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);

        poiList.setArguments(args);

        getChildFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frgContent, poiList)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    /**
     * Pops one child level when any exists; with an empty child stack it pops the activity's back
     * stack and sets the app state to PLACE_BOOKING. For example, at level 3 the count is 2, so
     * one call returns to level 2.
     */
    public void goBack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            getTaxiProActivity().getSupportFragmentManager().popBackStack();
            getTaxiProActivity().getAppStateController().setAppState(AppStateController.AppState.PLACE_BOOKING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the class's simple name as the screen name on every resume.
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(SearchFragment.class.getSimpleName(),
                GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
