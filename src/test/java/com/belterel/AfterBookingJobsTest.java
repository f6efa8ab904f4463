/*
 * Tests what happens once a booking is confirmed, with the app running under Robolectric against
 * the in-process booking server. The screen moves from waiting for the driver to tracking, a
 * cancel made at the server ends the wait, and a push broadcast posts a notification when another
 * task is in front. A finished trip's rating reaches the server, and the bookings list pages,
 * e-mails a receipt and cancels. The tracking and events pollers are also shown to start again
 * after being stopped. The helpers book straight through the communicator, searching for the best
 * offer and then confirming it, and passTime moves the main looper's clock so the app's delayed
 * polls run. Tests that speed up BookingServer.timeScale or send System.out into serverLog rely on
 * restore to undo both afterwards.
 */
package com.belterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belterel.fragment.JourneyCompleteFragment;
import com.belterel.fragment.TrackingFragment;
import com.belterel.fragment.WaitingForCarFragment;
import com.belterel.util.AppStateController.AppState;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.CancelBookingRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BookingServer;

/**
 * What follows a placed booking: its events, tracking, the rating, my bookings and the notification.
 */
public class AfterBookingJobsTest extends AppTestBase {

    /**
     * Kept so that restore can put System.out back after a test has pointed it at serverLog.
     */
    private final PrintStream stdout = System.out;
    /**
     * Collects whatever the server prints once System.out is pointed here, and tests search it for
     * "[server] ..." lines. JUnit makes a new instance for each test, so the buffer starts empty
     * every time.
     */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    /**
     * timeScale is static, so a fast timetable left in place would carry into every later test in
     * the run. This method runs after each test, in addition to the base class's stopPollers.
     */
    @After
    public void restore() {
        BookingServer.timeScale = 1;
        System.setOut(stdout);
    }

    /**
     * Follows one booking from the waiting screen to tracking, checks that the car marker and the
     * distance keep changing, and then leaves tracking by pressing Back twice.
     */
    @Test
    public void eventsMoveTheScreenFromContactingTheDriverToTracking() {
        BookingServer.timeScale = 0.2; // accepted after 1 s, dispatched after 2 s, at the pickup after 8 s
        signIn();
        TaxiPro main = startMain();
        // Gives the screen the confirmed offer, as if the booking had just been placed through the
        // booking screen.
        main.showBookingComplete(book(Booking.PaymentType.Cash, 0));
        // waitFor only runs the posts that are already due and never moves the clock, so the
        // switch happens here without any timed poll firing.
        waitFor(() -> top(main) instanceof WaitingForCarFragment);
        assertEquals(AppState.CONTACTING_DRIVER, state(main));

        // The labels are checked as well as the fragment, so the wait lasts until the driver's
        // details and the distance have been filled in, not just until the screen has switched.
        passTime(() -> top(main) instanceof TrackingFragment && text(main, R.id.lblTrackingDriverName).length() > 0
                && text(main, R.id.lblTrackingArrivalDistance).length() > 0);
        assertEquals(AppState.TRACKING, state(main));
        GoogleMap map = ((MapView) main.findViewById(R.id.mvTaxiProMap)).getMap();
        // The tracked car is expected to be the only marker on the map.
        assertEquals(1, map.getMarkers().size());
        LatLng firstPosition = map.getMarkers().get(0).getPosition();
        String firstDistance = text(main, R.id.lblTrackingArrivalDistance);
        // Each later location has to move the marker and change the distance text, which shows
        // that the track poll keeps repeating.
        passTime(() -> !map.getMarkers().get(0).getPosition().equals(firstPosition)
                && !text(main, R.id.lblTrackingArrivalDistance).equals(firstDistance));

        // Back first collapses the expanded panel, then leaves tracking and its car.
        main.findViewById(R.id.btnTrackingExpand).performClick();
        // The collapse button becomes visible only after the clock has moved on, so passTime is
        // used here rather than an immediate check.
        passTime(() -> main.findViewById(R.id.btnTrackingCollapse).getVisibility() == View.VISIBLE);
        // The first Back only collapses the panel, and the state stays TRACKING.
        main.onBackPressed();
        assertEquals(AppState.TRACKING, state(main));
        passTime(() -> main.findViewById(R.id.btnTrackingCollapse).getVisibility() != View.VISIBLE);
        // The second Back leaves tracking and clears the car's marker from the same map.
        main.onBackPressed();
        assertEquals(AppState.MAIN, state(main));
        assertTrue(map.getMarkers().isEmpty());
    }

    /**
     * The cancel goes straight to the server and bypasses the app, so the app can only learn of it
     * through its own polling. passTime keeps the clock moving until the state is MAIN, and then
     * the latest alert has to name the booking's reference.
     */
    @Test
    public void aBookingCancelledElsewhereEndsTheWaitAndIsTold() {
        signIn();
        TaxiPro main = startMain();
        BookingOffer offer = book(Booking.PaymentType.Cash, 0);
        main.showBookingComplete(offer);
        waitFor(() -> top(main) instanceof WaitingForCarFragment);
        CancelBookingRequest cancel = new CancelBookingRequest();
        cancel.setBookingId(offer.getBookingId());
        request(cancel);

        passTime(() -> state(main) == AppState.MAIN);
        assertEquals("Booking " + offer.getBookingReference() + " has been cancelled.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void anEventWhileTheAppIsBehindPostsANotification() {
        // A running task whose top activity belongs to another package makes the app treat itself
        // as being in the background.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // The action and category match a push message addressed to the app's package. Idling the
        // looper then delivers the broadcast to the receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.belterel")
                .putExtra("eventName", "bookingAccepted"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertNotNull(notification);
        // contentView is a RemoteViews, and applying it inflates a real view tree so that its text
        // can be read.
        View content = notification.contentView.apply(app, null);
        assertEquals("Booking update: Accepted", ((TextView) content.findViewById(R.id.txtNotification)).getText().toString());
        // Tapping the notification has to open the main TaxiPro activity.
        assertEquals(TaxiPro.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anEventWithNoRunningTaskPostsANotification() {
        Context app = RuntimeEnvironment.getApplication();
        // An empty task list also counts as not being in front, so notification 1 is still posted.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.belterel")
                .putExtra("eventName", "bookingAccepted"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void aCompletedJourneyIsRated() {
        // At this scale the trip finishes almost at once, and passTime waits until the
        // journey-complete screen is on top.
        BookingServer.timeScale = 0.001; // the whole trip takes 80 ms
        signIn();
        TaxiPro main = startMain();
        BookingOffer offer = book(Booking.PaymentType.Cash, 0);
        passTime(() -> top(main) instanceof JourneyCompleteFragment);
        assertEquals(AppState.JOURNEY_COMPLETE, state(main));

        // The output is redirected before Submit so that the server's rating line lands in
        // serverLog. Autoflush pushes each println straight into the buffer.
        System.setOut(new PrintStream(serverLog, true));
        ((RatingBar) main.findViewById(R.id.rbJourneyCompleteStars)).setRating(4);
        ((TextView) main.findViewById(R.id.txtJourneyCompleteComments)).setText("Friendly driver");
        main.findViewById(R.id.btnJourneyCompleteSubmit).performClick();
        // The state becomes MAIN as soon as Submit is clicked, but the server logs the rating
        // later, so the log is polled with waitFor.
        assertEquals(AppState.MAIN, state(main));
        // The four stars set on the bar come out as FourStar in the server's log, followed by the
        // comment text.
        waitFor(() -> serverLog.toString().contains("[server] rating for " + offer.getBookingReference() + ": FourStar Friendly driver"));
    }

    /**
     * Three completed bookings paid on Account plus one open Cash booking, so the list has rows of
     * both statuses and needs a second page.
     */
    @Test
    public void myBookingsShowMorePagesEmailAReceiptAndCancelABooking() {
        signIn();
        AddCreditCardRequest addCard = new AddCreditCardRequest();
        addCard.setCreditCardType("VISA");
        addCard.setCreditCardNumber("4111111111111111");
        addCard.setFirstName("Ann");
        addCard.setLastName("Rider");
        addCard.setExpiryMonth(12);
        addCard.setExpiryYear(2029);
        addCard.setCvv2("123");
        // The card id the server returns is given to each of the three Account bookings below.
        int cardId = AfterBookingJobsTest.<AddCreditCardResponse>request(addCard).getCreditCardId();
        BookingServer.timeScale = 0.001;
        // At a timeScale of 0.001 these three trips can finish within the 100 ms sleep that
        // follows.
        for (int i = 0; i < 3; i++)
            book(Booking.PaymentType.Account, cardId);
        sleep(100);
        request(new BookingListRequest()); // moves the trips on: these three are complete
        // Going back to the normal timetable before the fourth booking keeps it CONFIRMED, so it
        // can be cancelled later.
        BookingServer.timeScale = 1;
        BookingOffer open = book(Booking.PaymentType.Cash, 0);
        TaxiPro main = startMain();
        TaxiProApp.getLatestBookings();
        // Only three of the four bookings come back in this first load, which leaves the rest for
        // the show-more row.
        waitFor(() -> ModelLibrary.getSession().LATEST_BOOKINGS != null && ModelLibrary.getSession().LATEST_BOOKINGS.size() == 3);

        drawer(main, R.id.taxipro_menu_my_bookings);
        assertEquals(AppState.MY_BOOKINGS, state(main));
        ListView list = main.findViewById(R.id.lstMyBookings);
        assertEquals(4, list.getAdapter().getCount()); // the latest three and "show more"
        // Tapping the show-more row fetches the next page. The row count stays at 4, but the last
        // row is now the fourth booking and no longer the show-more entry.
        row(list, 3).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4 && list.getAdapter().getItem(3) instanceof BookingDescription);

        System.setOut(new PrintStream(serverLog, true));
        int completed = position(list, BookingDescription.BookingStatus.COMPLETED);
        row(list, completed).findViewById(R.id.btnReceipt).performClick();
        waitFor(() -> main.getString(R.string.taxipro_receipt_emailed).equals(ShadowToast.getTextOfLatestToast()));
        // The total is taken from the server's receipt line, for example "= 12.50 GBP" gives
        // 12.50. The row's cost label must then read "£ 12.50 " followed by the final_brackets
        // text.
        Matcher total = Pattern.compile("\\[server\\] receipt e-mailed to .* = (\\d+\\.\\d\\d) GBP").matcher(serverLog.toString());
        assertTrue(total.find());
        assertEquals("£ " + total.group(1) + " " + main.getString(R.string.final_brackets), ((TextView) row(list, completed).findViewById(R.id.lblCost)).getText().toString());

        int confirmed = position(list, BookingDescription.BookingStatus.CONFIRMED);
        // Casting both ids to long picks the numeric assertEquals overload. The only CONFIRMED row
        // has to be the booking that was left open.
        assertEquals((long) open.getBookingId(), (long) ((BookingDescription) list.getAdapter().getItem(confirmed)).getBookingId());
        row(list, confirmed).findViewById(R.id.btnCancel).performClick();
        // The cancel is only sent once the positive button of the confirmation dialog is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.taxipro_booking_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        // row builds the view again from the adapter, so this checks the adapter's updated data
        // rather than an old view.
        assertEquals(View.GONE, row(list, confirmed).findViewById(R.id.btnCancel).getVisibility());
        List<BookingDescription> atServer = AfterBookingJobsTest.<BookingListResponse>request(new BookingListRequest()).getBookings();
        // The first booking the server lists is expected to be the last one placed, which is the
        // one that was cancelled.
        assertEquals(BookingDescription.BookingStatus.CANCELLED, atServer.get(0).getStatus());
    }

    /**
     * Starts and stops both pollers straight away, then waits 100 ms for any request they sent to
     * return. Both pollers are then started with listeners, and each of them still has to deliver
     * something.
     */
    @Test
    public void trackingStoppedAtOnceStartsAgain() {
        BookingServer.timeScale = 0.2;
        signIn();
        int booking = book(Booking.PaymentType.Cash, 0).getBookingId();
        // A null listener is passed because this start exists only to be stopped.
        ModelLibrary.getTrackManager().start(booking, null);
        ModelLibrary.getTrackManager().stop();
        ModelLibrary.getEventsManager().stop(); // the poller that signing in started
        ModelLibrary.getEventsManager().start(null);
        ModelLibrary.getEventsManager().stop();
        // Gives the replies to the requests sent by the stopped pollers time to come back before
        // the pollers are started again.
        sleep(100);
        List<CarLocation> seen = new ArrayList<>();
        List<BookingEvent> events = new ArrayList<>();
        ModelLibrary.getTrackManager().start(booking, seen::add);
        ModelLibrary.getEventsManager().start(events::add);
        passTime(() -> !seen.isEmpty() && !events.isEmpty());
    }

    /**
     * A location reply that is already on its way when tracking is stopped and started again must
     * not reach the new listener.
     */
    @Test
    public void trackingRestartedWhileALocationIsOnItsWayPollsAfresh() {
        BookingServer.timeScale = 0.2;
        signIn();
        int booking = book(Booking.PaymentType.Cash, 0).getBookingId();
        List<CarLocation> seen = new ArrayList<>();
        ModelLibrary.getTrackManager().start(booking, seen::add);
        passTime(() -> !seen.isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // the next poll goes out
        // The server answers on its own thread during this sleep, while the reply's callback stays
        // queued on the main looper, which is not idled here.
        sleep(500);
        ModelLibrary.getTrackManager().stop();
        ModelLibrary.getTrackManager().start(booking, seen::add);
        // The list is cleared after the restart, so anything added from here on can only come from
        // the earlier reply.
        seen.clear();
        // idle runs the queued callbacks without moving the clock, so no new poll can fire and add
        // a location.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());
    }

    //////////////////////////////////////////////////////////////////            HELPERS

    /** A booking placed at the server from the device's place to the Bank of England. */
    static BookingOffer book(Booking.PaymentType payment, int cardId) {
        Booking booking = new Booking();
        // The pickup is the device's own position, LAT and LNG from the base class.
        booking.setPickup(address("1 Westminster Bridge Road, London", LAT, LNG));
        booking.setDropoff(address("Threadneedle Street, London", 51.5142, -0.0885));
        booking.setPayment(payment);
        // A card id of 0 is what Cash bookings pass.
        booking.setCreditCardId(cardId);
        SearchBestOfferRequest search = new SearchBestOfferRequest();
        search.setBooking(booking);
        ConfirmOfferRequest confirm = new ConfirmOfferRequest();
        // The offer id from the search is confirmed, and the confirmed offer carries the booking
        // id and reference that the tests use.
        confirm.setOfferId(AfterBookingJobsTest.<SearchBestOfferResponse>request(search).getOffer().getOfferId());
        return AfterBookingJobsTest.<ConfirmOfferResponse>request(confirm).getOffer();
    }

    private static Address address(String text, double latitude, double longitude) {
        Address address = new Address();
        address.setAddressText(text);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseResponse> T request(BaseRequest request) {
        final BaseResponse[] response = new BaseResponse[1];
        ModelLibrary.getCommunicator().makeRequest(request, value -> response[0] = value);
        waitFor(() -> response[0] != null);
        assertTrue(response[0].isSuccess());
        return (T) response[0];
    }

    /** Lets the device's clock run, and with it the app's polls, until the condition holds. */
    static void passTime(BooleanSupplier condition) {
        // Like waitFor, this gives up after 15 seconds of real time, whatever the device's clock
        // shows.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Each pass moves the looper's clock by one second and runs the posts that fall due in
            // that second. The 50 ms sleep gives the server's thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleep(50);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is wrapped in an unchecked exception so that callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** Opens the drawer and taps its item. */
    static void drawer(TaxiPro main, int itemId) {
        ((DrawerLayout) main.findViewById(R.id.dlTaxiPro)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, and idling lets it lay out its menu list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = main.findViewById(R.id.lstNavigation);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // The click is passed the row's view, its position and the item id as the row id,
                // just as a tap on the list would deliver them.
                menu.performItemClick(row(menu, i), i, itemId);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        fail("no drawer item " + main.getResources().getResourceEntryName(itemId));
    }

    /** The list's row at the position, as the list shows it. */
    static View row(ListView list, int position) {
        // With a null convertView the adapter builds a new row from its current data, so each call
        // returns a separate view.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Rows that are not BookingDescription, such as show-more, are skipped. The first row with the
     * status wins, and an AssertionError is thrown when no row has it.
     */
    private static int position(ListView list, BookingDescription.BookingStatus status) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof BookingDescription
                    && ((BookingDescription) list.getAdapter().getItem(i)).getStatus() == status)
                return i;
        throw new AssertionError("no booking " + status);
    }

    static Fragment top(TaxiPro main) {
        // Whichever fragment currently fills the overlay container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frgTaxiProOverlay);
    }

    static AppState state(TaxiPro main) {
        return main.getAppStateController().getAppState();
    }

    static String text(TaxiPro main, int id) {
        View view = main.findViewById(id);
        // Returns an empty string while the view is missing, so passTime conditions can test the
        // length before the tracking panel exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
