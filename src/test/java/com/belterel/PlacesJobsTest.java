/*
 * Drives the main activity under Robolectric through every way of choosing a place: quick-pick
 * favourites, text search, the Colombian address form, nearby and popular places, recents, points
 * of interest, current location and previous bookings. Each test then checks the pickup or
 * drop-off left in the booking and on the booking screen. Tests start the activity, move through
 * screens with the private helpers and assert on main.getBooking() and on labels of the
 * PlaceBookingFragment returned by bookingScreen. Screens are found through the overlay slot and
 * the search fragment's child content slot. Favourites and past bookings are created with direct
 * communicator requests and reloaded with await before the UI is opened.
 */
package com.belterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.belterel.fragment.EditAddressFragment;
import com.belterel.fragment.FavouritesFragment;
import com.belterel.fragment.Level1POIFragment;
import com.belterel.fragment.Level2POIFragment;
import com.belterel.fragment.Level3POIFragment;
import com.belterel.fragment.PlaceBookingFragment;
import com.belterel.fragment.QuickPickFragment;
import com.belterel.fragment.SearchFragment;
import com.belterel.fragment.SearchLocationCOFragment;
import com.belterel.fragment.SearchLocationFragment;
import com.belterel.util.AppStateController.AppState;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.SaveFavouriteRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Issue 9, choosing places (J9 to J12, J25): each job from the main screen to the place it sets in the booking.
 */
public class PlacesJobsTest extends AppTestBase {

    @Test
    public void favouriteFromQuickPickBecomesThePickup() {
        // Signing in comes before any request that stores data for the user, here a favourite.
        TaxiPro main = startMain();
        signIn();
        // The favourite is stored straight through the communicator rather than the UI, so the
        // quick pick opens with it already there.
        SaveFavouriteRequest save = new SaveFavouriteRequest();
        save.setFavouriteName("Home");
        save.setAddress(address("221B Baker Street, London", "221B", "Baker Street", 51.5238, -0.1586));
        assertTrue(request(save).isSuccess());
        // Blocks until getFavourites runs its callback, so the list opened next can include the
        // saved favourite.
        await(TaxiProApp::getFavourites);

        ListView list = openQuickPick(main);
        // Row 0 must be the favourite itself, titled Home, and its row view's title text must
        // carry the street.
        assertEquals("Home", ((NewFormatPointOfInterest) list.getAdapter().getItem(0)).getTitle());
        assertTrue(text(list.getAdapter().getView(0, null, list), android.R.id.title).contains("Baker Street"));
        // clickRow fires the list's item-click listener directly, as a tap on that row would.
        clickRow(list, 0);

        PlaceBookingFragment booking = bookingScreen(main);
        // The pickup keeps the saved latitude 51.5238 within 1e-6, and the drop-off stays null
        // because only one place was chosen.
        assertEquals(51.5238, main.getBooking().getPickup().getLatitude(), 1e-6);
        assertTrue(text(booking, R.id.lblPickupAddress1).contains("Baker Street"));
        assertTrue(main.getBooking().getDropoff() == null);
    }

    @Test
    public void dropoffFoundByTextSearchAndNothingFoundForNonsense() {
        TaxiPro main = startMain();
        // openDropoff first takes the pin address as pickup, so the place chosen here lands in the
        // drop-off.
        SearchFragment search = openDropoff(main);
        // btnSearch switches the search screen to its text-search tab.
        click(search, R.id.btnSearch);
        SearchLocationFragment tab = (SearchLocationFragment) tab(search);
        TextView query = (TextView) tab.getView().findViewById(R.id.txtSearch);
        ListView list = (ListView) tab.getView().findViewById(R.id.lstPickList);

        // Robolectric keeps the activity's focus apart from the views': the field the user types in.
        shadowOf(main).setCurrentFocus(query);
        query.setText("Nowhere Lane Xyzzy");
        // The query is submitted through the keyboard's search action, as pressing the search key
        // would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list holds 0 rows both before and after a search that finds nothing, so only the
        // spinner going away shows the search is over.
        waitFor(() -> tab.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.lblNoResults).getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        // The second query must fill the list and hide the no-results label that the first one
        // showed.
        query.setText("Baker Street");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.lblNoResults).getVisibility());
        // The first result is kept so its latitude can be compared with the booking's drop-off
        // after the click.
        NewFormatAddress found = (NewFormatAddress) list.getAdapter().getItem(0);
        clickRow(list, 0);

        PlaceBookingFragment booking = bookingScreen(main);
        assertEquals(found.getLatitude(), main.getBooking().getDropoff().getLatitude(), 1e-6);
        assertTrue(main.getBooking().getDropoff().getStreetName().contains("Baker Street"));
        assertTrue(text(booking, R.id.lblDropoffAddress1).contains("Baker Street"));
    }

    @Test
    public void colombianAddressFormFindsThePickup() {
        // A Spanish-Colombian device address with country code CO, placed at Bogotá coordinates,
        // puts the app in its Colombian mode.
        android.location.Address here = new android.location.Address(new Locale("es", "CO"));
        here.setAddressLine(0, "CL 10 #7-10");
        here.setAddressLine(1, "Bogotá");
        here.setCountryCode("CO");
        TaxiPro main = startMainAt(4.5981, -74.0760, here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The search screen can only be cast to SearchLocationCOFragment further down once the
        // last known country reads CO.
        waitFor(() -> "CO".equals(NewFormatAddress.getLastKnownCountry()));
        clickQuickPick(main, R.id.quick_pick_find_address);
        SearchFragment search = (SearchFragment) overlay(main);
        click(search, R.id.btnSearch);
        View form = ((SearchLocationCOFragment) tab(search)).getView();
        // btnCL picks the street type; with parts 10, 5 and 25 the preview joins them as "CL 10#5
        // - 25".
        form.findViewById(R.id.btnCL).performClick();
        ((TextView) form.findViewById(R.id.txtAddressPart1)).setText("10");
        ((TextView) form.findViewById(R.id.txtAddressPart2)).setText("5");
        ((TextView) form.findViewById(R.id.txtAddressPart3)).setText("25");
        assertEquals("CL 10#5 - 25", text(form, R.id.lblAddress));

        // Focus has to move to the field that receives the search action, as in the text-search
        // test.
        shadowOf(main).setCurrentFocus(form.findViewById(R.id.txtAddressPart3));
        ((TextView) form.findViewById(R.id.txtAddressPart3)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) form.findViewById(R.id.lstPickList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        clickRow(list, 0);

        PlaceBookingFragment booking = bookingScreen(main);
        Address pickup = main.getBooking().getPickup();
        // The pickup splits the form into street "CL 10" and house number "25", and its label
        // reads "CL 10 - 25". The middle part 5 appears in none of the checked fields.
        assertEquals("CO", pickup.getCountry());
        assertEquals("25", pickup.getHouseNumberOrBusinessName());
        assertEquals("CL 10", pickup.getStreetName());
        assertEquals("CL 10 - 25", text(booking, R.id.lblPickupAddress1));
    }

    @Test
    public void colombianAddressEndingInALetterIsShownUnderThePin() {
        android.location.Address here = new android.location.Address(new Locale("es", "CO"));
        // The address line ends in a letter ("7 a"), so only the start of the pin label, the
        // street, is asserted.
        here.setAddressLine(0, "CL 10 # 7 a");
        here.setCountryCode("CO");
        TaxiPro main = startMainAt(4.5981, -74.0760, here);
        assertTrue(text(pinAddress(main), R.id.txtAddressLine1).startsWith("CL 10"));
    }

    @Test
    public void placeWithNoCountryIsShownUnderThePin() {
        // No country code is set. The label is expected to join the sub-thoroughfare and the
        // thoroughfare with one space: "2" and "Thames Path" give "2 Thames Path".
        android.location.Address here = new android.location.Address(Locale.UK);
        here.setSubThoroughfare("2");
        here.setThoroughfare("Thames Path");
        TaxiPro main = startMainAt(51.5080, -0.1180, here);
        assertEquals("2 Thames Path", text(pinAddress(main), R.id.txtAddressLine1));
    }

    @Test
    public void nearbyPlaceBecomesThePickup() {
        TaxiPro main = startMain();
        clickQuickPick(main, R.id.quick_pick_nearby_places);
        ListView list = (ListView) overlay(main).getView().findViewById(R.id.lstPickList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        NewFormatAddress nearest = (NewFormatAddress) list.getAdapter().getItem(0);
        // distanceBetween writes its result into element 0 of the array it is given, hence the
        // one-element arrays.
        float[] first = new float[1], last = new float[1];
        Location.distanceBetween(LAT, LNG, nearest.getLatitude(), nearest.getLongitude(), first);
        NewFormatAddress farthest = (NewFormatAddress) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        Location.distanceBetween(LAT, LNG, farthest.getLatitude(), farthest.getLongitude(), last);
        // Only the two ends of the list are compared: the first row must be no farther from the
        // base point than the last. Rows in between are not checked.
        assertTrue(first[0] <= last[0]);
        clickRow(list, 0);

        PlaceBookingFragment booking = bookingScreen(main);
        assertEquals(nearest.getLatitude(), main.getBooking().getPickup().getLatitude(), 1e-6);
        // The booking label must match the row's first line exactly, with the same flag the list
        // uses.
        assertEquals(nearest.getFirstLine(true), text(booking, R.id.lblPickupAddress1));
    }

    @Test
    public void popularPlaceFromTheSearchTabsBecomesThePickup() {
        TaxiPro main = startMain();
        // The popular list is loaded for the base point before the tab opens, so the rows looked
        // up below already exist.
        waitFor(() -> !TaxiProApp.getPopularLocations(LAT, LNG).isEmpty());
        clickQuickPick(main, R.id.quick_pick_find_address);
        SearchFragment search = (SearchFragment) overlay(main);
        click(search, R.id.btnPopular);
        ListView list = (ListView) tab(search).getView().findViewById(R.id.lstPickList);
        int waterloo = indexOf(list, "Waterloo Station");
        // indexOf returns -1 for a title that isn't listed, so this asserts Heathrow Airport is
        // absent while Waterloo Station is present.
        assertFalse(indexOf(list, "Heathrow Airport") >= 0);
        clickRow(list, waterloo);

        PlaceBookingFragment booking = bookingScreen(main);
        assertEquals(51.5031, main.getBooking().getPickup().getLatitude(), 1e-6);
        assertTrue(text(booking, R.id.lblPickupAddress1).contains("Waterloo Station"));
    }

    @Test
    public void recentDeletedWithUndoThenForGood() {
        TaxiPro main = startMain();
        signIn();
        // One booked trip from Waterloo to Downing Street is expected to leave two recents rows:
        // its pickup and its drop-off.
        book(address("Waterloo Station", "", "Waterloo Road", 51.5031, -0.1132),
                address("10 Downing Street", "10", "Downing Street", 51.5034, -0.1276));
        await(TaxiProApp::getFavourites);

        clickQuickPick(main, R.id.quick_pick_recents_favourites);
        FavouritesFragment favourites = (FavouritesFragment) overlay(main);
        ListView list = (ListView) favourites.getView().findViewById(R.id.lstPickList);
        // The wait is on laid-out child views, not the adapter count, because swipe needs a row on
        // screen to touch.
        waitFor(() -> list.getChildCount() == 2);
        String first = ((NewFormatPointOfInterest) list.getAdapter().getItem(0)).getTitle();

        // The swipe removes the row from the adapter at once and opens a popup with an undo
        // button.
        swipe(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        View undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        undo.findViewById(R.id.btnEnhancedListUndo).performClick();
        waitFor(() -> true);
        // Undo must restore both the count of 2 and the removed row at position 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, ((NewFormatPointOfInterest) list.getAdapter().getItem(0)).getTitle());

        swipe(list, 0);
        // Idling six seconds lets the undo popup's time run out, so the second removal is carried
        // out for good.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The session's favourites near the base point must drop to one before the list is
        // checked, and the row left must not be the removed one.
        waitFor(() -> TaxiProApp.getSession().getAllFavouritesByLocation(LAT, LNG).size() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(first.equals(((NewFormatPointOfInterest) list.getAdapter().getItem(0)).getTitle()));
    }

    @Test
    public void pointOfInterestChosenDownThreeLevels() {
        TaxiPro main = startMain();
        SearchFragment search = openDropoff(main);
        openFirstPlaces(search);
        Fragment level3 = tab(search);
        // The activity title must be the level-3 display title that DAL maps from the fragment's
        // POI_NAME argument.
        assertEquals(DAL.getPOILevel3TitleByServerName(level3.getArguments().getString("POI_NAME")), main.getTitle().toString());
        ListView places = (ListView) level3.getView().findViewById(R.id.lstPickList);
        waitFor(() -> places.getAdapter().getCount() > 0);
        NewFormatAddress place = (NewFormatAddress) places.getAdapter().getItem(0);
        clickRow(places, 0);

        PlaceBookingFragment booking = bookingScreen(main);
        assertEquals(place.getLatitude(), main.getBooking().getDropoff().getLatitude(), 1e-6);
        assertEquals(place.getFirstLine(true), text(booking, R.id.lblDropoffAddress1));
    }

    @Test
    public void backUnwindsThePointsOfInterestThenReturnsToTheBooking() {
        TaxiPro main = startMain();
        SearchFragment search = openDropoff(main);
        openFirstPlaces(search);

        // Each back press unwinds one level, from 3 to 2 and then to 1. The third closes the
        // search and leaves the drop-off unset.
        main.onBackPressed();
        assertTrue(tab(search) instanceof Level2POIFragment);
        main.onBackPressed();
        assertTrue(tab(search) instanceof Level1POIFragment);
        main.onBackPressed();
        bookingScreen(main);
        assertTrue(main.getBooking().getDropoff() == null);
    }

    @Test
    public void currentLocationFromQuickPickBecomesThePickup() {
        TaxiPro main = startMain();
        clickQuickPick(main, R.id.quick_pick_current_location);

        PlaceBookingFragment booking = bookingScreen(main);
        // Choosing the current location puts the pickup at the base point and fills the label from
        // the device's address.
        assertEquals(LAT, main.getBooking().getPickup().getLatitude(), 1e-6);
        assertEquals("1 Westminster Bridge Road", text(booking, R.id.lblPickupAddress1));
    }

    @Test
    public void previousBookingIsBookedAgain() {
        TaxiPro main = startMain();
        signIn();
        book(address("Waterloo Station", "", "Waterloo Road", 51.5031, -0.1132),
                address("10 Downing Street", "10", "Downing Street", 51.5034, -0.1276));
        await(TaxiProApp::getLatestBookings);

        clickQuickPick(main, R.id.quick_pick_previous_bookings);
        ListFragment previous = (ListFragment) overlay(main);
        // The row is built from the adapter with no view to reuse, so its views can be read and
        // clicked without the list being laid out.
        View row = previous.getListView().getAdapter().getView(0, null, previous.getListView());
        assertTrue(text(row, R.id.lblDropoff).contains("Downing Street"));
        // the swap button turns the journey round once its spin has ended
        View swap = row.findViewById(R.id.btnSwap);
        swap.performClick();
        // The animation is advanced by hand. The first call at time 0 sets its start, and the call
        // at 10 000 ms lies past its end (for any duration under ten seconds), so its end handler,
        // which swaps the journey, runs.
        swap.getAnimation().getTransformation(0, new Transformation());
        swap.getAnimation().getTransformation(10_000, new Transformation());
        clickRow(previous.getListView(), 0);

        PlaceBookingFragment booking = bookingScreen(main);
        // After the swap the old drop-off, Downing Street at 51.5034, is the pickup, and Waterloo
        // at 51.5031 is the drop-off.
        assertEquals(51.5034, main.getBooking().getPickup().getLatitude(), 1e-6);
        assertEquals(51.5031, main.getBooking().getDropoff().getLatitude(), 1e-6);
        assertTrue(text(booking, R.id.lblPickupAddress1).contains("Downing Street"));
        assertTrue(text(booking, R.id.lblDropoffAddress1).contains("Waterloo"));
    }

    // ---- helpers

    /** Starts the main activity with the device (and its geocoder) at another place than the base's. */
    private static TaxiPro startMainAt(double lat, double lng, android.location.Address address) {
        placeDevice();
        // The base device placement is overridden with a GPS fix at the given coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // A timestamp one second ahead makes this fix later than any fix stamped at the current
        // time.
        here.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The geocoder's answer is given the same coordinates and becomes the only address
        // DeviceGeocoder hands back.
        address.setLatitude(lat);
        address.setLongitude(lng);
        DeviceGeocoder.here = Collections.singletonList(address);
        // setup() takes the activity through create, start and resume, and the idle then runs the
        // work queued on the main looper.
        TaxiPro main = Robolectric.buildActivity(TaxiPro.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The panel of the address under the pin, once the device's place has been looked up. */
    private static EditAddressFragment pinAddress(TaxiPro main) {
        // One second of idling lets the lookup of the device's place run before the panel is asked
        // whether its address is valid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditAddressFragment panel = (EditAddressFragment) main.getSupportFragmentManager().findFragmentById(R.id.frgTaxiProEditAddress);
        waitFor(panel::isAddressValid);
        return panel;
    }

    /** The address under the pin taken as the pickup, then the booking's drop-off row: the drop-off search. */
    private static SearchFragment openDropoff(TaxiPro main) {
        pinAddress(main);
        // The pin address must be valid before btnTaxiProSetPickup makes it the pickup, and only
        // then is the booking's drop-off row tapped.
        main.findViewById(R.id.btnTaxiProSetPickup).performClick();
        bookingScreen(main).getView().findViewById(R.id.rlDropOff).performClick();
        waitFor(() -> overlay(main) instanceof SearchFragment);
        // Drop-off selection runs in the QUICK_PICK_DROPOFF state, which tells the later choice to
        // fill the drop-off.
        assertEquals(AppState.QUICK_PICK_DROPOFF, main.getAppStateController().getAppState());
        return (SearchFragment) overlay(main);
    }

    /** The points of interest tab: the first category, its first type, down to its places. */
    private static void openFirstPlaces(SearchFragment search) {
        click(search, R.id.btnPOI);
        // The first row of level 1 opens level 2, whose first row opens the level-3 list of
        // places.
        clickRow((ListView) tab(search).getView().findViewById(R.id.lstPickList), 0);
        waitFor(() -> true);
        clickRow((ListView) tab(search).getView().findViewById(R.id.lstPickList), 0);
        waitFor(() -> tab(search) instanceof Level3POIFragment);
    }

    private static ListView openQuickPick(TaxiPro main) {
        // The quick pick is opened from its options-menu item, not from a view.
        shadowOf(main).clickMenuItem(R.id.taxipro_menu_quick_pick);
        waitFor(() -> overlay(main) instanceof QuickPickFragment);
        return (ListView) overlay(main).getView().findViewById(R.id.lstPickList);
    }

    private static void clickQuickPick(TaxiPro main, int id) {
        ListView list = openQuickPick(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == id) {
                clickRow(list, i);
                waitFor(() -> true);
                return;
            }
        throw new AssertionError("no quick pick item " + id);
    }

    private static PlaceBookingFragment bookingScreen(TaxiPro main) {
        // Callers read views right after this call, so the wait covers both the fragment and its
        // created view.
        waitFor(() -> overlay(main) instanceof PlaceBookingFragment && overlay(main).getView() != null);
        assertEquals(AppState.PLACE_BOOKING, main.getAppStateController().getAppState());
        return (PlaceBookingFragment) overlay(main);
    }

    private static Fragment overlay(TaxiPro main) {
        // The overlay slot holds whichever full screen is showing: quick pick, search, favourites,
        // previous bookings or booking.
        return main.getSupportFragmentManager().findFragmentById(R.id.frgTaxiProOverlay);
    }

    private static Fragment tab(SearchFragment search) {
        waitFor(() -> true);
        // Tabs live in the search fragment's own child manager, not in the activity's.
        return search.getChildFragmentManager().findFragmentById(R.id.frgContent);
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static void clickRow(ListView list, int position) {
        // A fresh row view from the adapter goes to performItemClick with the row's position and
        // id, as a real tap supplies them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static int indexOf(ListView list, String firstLine) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (firstLine.equals(((NewFormatAddress) list.getAdapter().getItem(i)).getFirstLine(true)))
                return i;
        return -1;
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Drags the row most of the list's width to the right and lets it slide out. */
    private static void swipe(ListView list, int position) {
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++)
            list.onTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x + step * list.getWidth() / 5f, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        // One second of idling lets the row's slide-out animation finish before the caller checks
        // the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Address address(String text, String house, String street, double lat, double lng) {
        Address address = new Address();
        address.setAddressText(text);
        address.setHouseNumberOrBusinessName(house);
        address.setStreetName(street);
        address.setLatitude(lat);
        address.setLongitude(lng);
        // Every test address is a valid address with country GB.
        address.setCountry("GB");
        address.setValidAddress(true);
        return address;
    }

    /** Runs an app call that takes a runnable to run when it is done, and waits for it. */
    private static void await(Consumer<Runnable> call) {
        // A lambda cannot assign a local variable, so the flag lives in a one-element array.
        final boolean[] done = new boolean[1];
        call.accept(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    private static BaseResponse request(BaseRequest request) {
        final BaseResponse[] response = new BaseResponse[1];
        // The callback stores the response, and the wait below returns once it has arrived.
        ModelLibrary.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                response[0] = value;
            }
        });
        waitFor(() -> response[0] != null);
        return response[0];
    }

    /** A cash trip quoted and confirmed with the booking screen's requests. */
    private static void book(Address pickup, Address dropoff) {
        Booking trip = new Booking();
        trip.setPickup(pickup);
        trip.setDropoff(dropoff);
        SearchBestOfferRequest search = new SearchBestOfferRequest();
        search.setBooking(trip);
        SearchBestOfferResponse quote = (SearchBestOfferResponse) request(search);
        assertTrue(quote.isSuccess());
        ConfirmOfferRequest confirm = new ConfirmOfferRequest();
        // The confirm request reads the name and phone from the session profile, so both callers
        // sign in before booking.
        confirm.setFullName(TaxiProApp.getSession().PROFILE.getFullName());
        confirm.setPhone(TaxiProApp.getSession().PROFILE.getPhone());
        // The pre-authorised price is the quoted offer's price as text, sent with the quoted offer
        // id.
        confirm.setPreAuthPrice(String.valueOf(quote.getOffer().getPrice()));
        confirm.setOfferId(quote.getOffer().getOfferId());
        assertTrue(request(confirm).isSuccess());
    }
}
