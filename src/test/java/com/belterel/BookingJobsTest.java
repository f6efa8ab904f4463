/*
 * Drives the booking screen through its UI. toBooking starts the main screen, sets the pickup
 * under the pin, chooses a drop-off found by text search and waits for the quote. The tests then
 * change passengers, time, note or payment and place the booking. They check the screens, toasts
 * and dialogs, and the server's own list of bookings. Before each test the server's timetable is
 * slowed so that no driver accepts during the test, and it is reset afterwards. Card bookings add
 * the card at the server first and authorise with its CV2. For the enrolled card, PostingWebView
 * only records what the app posts, and threeDSecure fetches the issuer's pages itself. click and
 * dialog idle the main looper, so the app's posted work has run before the next check.
 */
package com.belterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belterel.fragment.PlaceBookingFragment;
import com.belterel.fragment.RegisterFragment;
import com.belterel.fragment.WaitingForCarFragment;
import com.belterel.util.AppStateController.AppState;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BookingServer;

/**
 * Issue 9, booking: from the pickup set with the footer button and a drop-off found by text search, through the
 * booking screen, to the driver being contacted, and cancelling.
 */
public class BookingJobsTest extends AppTestBase {

    /** No driver accepts while a test runs: the server's trips start long after booking. */
    @Before
    public void slowTimetable() {
        // A scale of 1000 pushes every trip event far into the future. It is static, so
        // resetTimetable puts it back to 1.
        BookingServer.timeScale = 1000;
    }

    @After
    public void resetTimetable() {
        BookingServer.timeScale = 1;
    }

    /**
     * The quote has to look like "£12.34 (fixed)". Five passengers must raise it, a later time
     * must move the booking into the future, and the note must be stored on the booking.
     */
    @Test
    public void quoteFollowsPassengersTimeAndNote() {
        signIn();
        TaxiPro main = toBooking();
        String quote = text(main, R.id.lblQuote);
        assertTrue(quote, quote.matches("£\\d+\\.\\d\\d \\(fixed\\)"));
        assertEquals(main.getString(R.string.asap), text(main, R.id.lblDateTime));

        click(main, R.id.rlPassengers);
        DialogFragment passengers = dialog(main, "PASSENGERPICKER");
        ((ListView) passengers.getView().findViewById(R.id.listNumber)).setSelection(4);
        advance(() -> ((ListView) passengers.getView().findViewById(R.id.listNumber)).getFirstVisiblePosition() == 4);
        passengers.getView().findViewById(R.id.btnOK).performClick();
        waitForQuote(main);
        assertEquals("5", text(main, R.id.lblPassengers));
        // Compares the first number of each quote, so "£15.00 (fixed)" counts as more than "£12.34
        // (fixed)".
        assertTrue(price(text(main, R.id.lblQuote)) > price(quote));

        click(main, R.id.rlTime);
        DialogFragment picker = dialog(main, "TIMEPICKER");
        ListView times = (ListView) picker.getView().findViewById(R.id.lstDateTimePicker);
        // Any entry after the first one (ASAP) gives a time later than now, which the assertions
        // below check.
        times.setSelection(8);
        advance(() -> times.getFirstVisiblePosition() == 8);
        picker.getView().findViewById(R.id.btnDateTimePickerOK).performClick();
        waitForQuote(main);
        assertTrue(main.getBooking().getTimeStamp().after(Calendar.getInstance()));
        assertNotEquals(main.getString(R.string.asap), text(main, R.id.lblDateTime));

        click(main, R.id.rlDriverNote);
        DialogFragment note = dialog(main, "NOTE");
        ((TextView) note.getView().findViewById(R.id.txtDriverNote)).setText("Ring twice");
        note.getView().findViewById(R.id.btnOK).performClick();
        waitForQuote(main);
        assertEquals("Ring twice", main.getBooking().getNote());
    }

    /**
     * The vendor label and the reference in the confirmation dialog have to match the booking as
     * the server lists it, and the server's status must be CONFIRMED.
     */
    @Test
    public void cashBookingContactsTheDriver() {
        signIn();
        TaxiPro main = toBooking();
        int bookingId = placeBooking(main);
        BookingDescription placed = booking(bookingId);
        String reference = placed.getBookingReference();
        assertEquals(placed.getVendorName(), text(main, R.id.vendor_name_lbl));
        TextView status = (TextView) dialog(main, "BOOKING_CONFIRMED").getView().findViewById(R.id.lblStatus);
        assertTrue(status.getText().toString().contains(reference));
        assertEquals(BookingDescription.BookingStatus.CONFIRMED, placed.getStatus());
    }

    @Test
    public void cardBookingIsAuthorisedWithTheCv2() {
        signIn();
        TaxiPro main = toCardBooking("4111111111111111");
        placeCardBooking(main);
        waitFor(() -> main.getAppStateController().getAppState() == AppState.CONTACTING_DRIVER);
        assertTrue(overlay(main) instanceof WaitingForCarFragment);
        // The server keeps the number of the card that was added, so the last four digits must
        // match it.
        assertTrue(booking(latestBookingId()).getCreditCardNo().endsWith("1111"));
    }

    /** A card the server treats as enrolled: the card holder refuses the check, then approves it. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void enrolledCardBookingWaitsForTheCardHoldersCheck() throws IOException {
        // After the refusal the screen stays on the booking page, so the approval places the same
        // booking again from there.
        signIn();
        TaxiPro main = toCardBooking("4000000000000002");
        threeDSecure(main, "refuse");
        assertEquals(main.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(overlay(main) instanceof PlaceBookingFragment);
        // An empty list at the server shows that the refused check placed no booking.
        assertTrue(AfterBookingJobsTest.<BookingListResponse>request(new BookingListRequest()).getBookings().isEmpty());

        threeDSecure(main, "approve");
        assertEquals(AppState.CONTACTING_DRIVER, main.getAppStateController().getAppState());
        assertTrue(dialog(main, "BOOKING_CONFIRMED") != null);
        BookingDescription placed = booking(latestBookingId());
        assertTrue(placed.getCreditCardNo().endsWith("0002"));
        assertEquals(BookingDescription.BookingStatus.CONFIRMED, placed.getStatus());
    }

    @Test
    public void accountBookingNeedsAnAccount() {
        // Signs in with the demo account and waits until the session lists at least one account
        // for Account payment.
        final boolean[] done = new boolean[1];
        TaxiProApp.handleLogin("demo@example.com", "demo", false, () -> done[0] = true);
        waitFor(() -> done[0] && !TaxiProApp.getSession().getAccounts().isEmpty());
        TaxiPro main = toBooking();
        // Account payment is chosen but no account is picked, so placing the booking only shows a
        // warning and the state stays PLACE_BOOKING.
        click(main, R.id.btnAccount);
        click(main, R.id.btnPlaceBooking);
        assertEquals(main.getString(R.string.warning_select_account), ShadowToast.getTextOfLatestToast());
        assertEquals(AppState.PLACE_BOOKING, main.getAppStateController().getAppState());
    }

    @Test
    public void accountPickedAgainAfterCashIsBooked() {
        final boolean[] done = new boolean[1];
        TaxiProApp.handleLogin("demo@example.com", "demo", false, () -> done[0] = true);
        waitFor(() -> done[0] && !TaxiProApp.getSession().getAccounts().isEmpty());
        TaxiPro main = toBooking();
        Spinner accounts = main.findViewById(R.id.ddlAccounts);
        click(main, R.id.btnAccount);
        // Picks the first account and waits for the new quote before switching to Cash.
        accounts.setSelection(0);
        waitForQuote(main);
        click(main, R.id.btnCash);
        // The user picks the account shown again, which on a device calls no listener back (Robolectric's would).
        click(main, R.id.btnAccount);
        // placeBooking asserts that the driver is being contacted, so the account booking has to
        // go through.
        waitForQuote(main);
        placeBooking(main);
    }

    @Test
    public void cardPaymentStaysShownWhenThePassengersChange() {
        signIn();
        TaxiPro main = toCardBooking("4111111111111111");
        click(main, R.id.rlPassengers);
        // OK is pressed without changing anything, and the new quote must leave Card payment
        // selected and Cash unselected.
        dialog(main, "PASSENGERPICKER").getView().findViewById(R.id.btnOK).performClick();
        waitForQuote(main);
        assertTrue(((ToggleButton) main.findViewById(R.id.btnCreditCard)).isChecked());
        assertFalse(((ToggleButton) main.findViewById(R.id.btnCash)).isChecked());
    }

    @Test
    public void signedOutUserIsSentToLogIn() {
        // There is no signIn, so placing the booking sends the user to the register screen with a
        // warning.
        TaxiPro main = toBooking();
        click(main, R.id.btnPlaceBooking);
        assertEquals(AppState.REGISTER, main.getAppStateController().getAppState());
        assertTrue(overlay(main) instanceof RegisterFragment);
        assertEquals(main.getString(R.string.warning_booking_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelWhileContactingTheDriver() {
        signIn();
        TaxiPro main = toBooking();
        int bookingId = placeBooking(main);
        click(main, R.id.btnWaitingCancel);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog comes first, and the booking is cancelled only after its
        // positive button is clicked.
        assertEquals(main.getString(R.string.warning_cancel_booking), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.taxipro_booking_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AppState.MAIN, main.getAppStateController().getAppState());
        assertEquals(BookingDescription.BookingStatus.CANCELLED, booking(bookingId).getStatus());
    }

    @Test
    public void noDriverInTimeEndsTheWait() {
        signIn();
        TaxiPro main = toBooking();
        placeBooking(main);
        // The slowed timetable means no driver accepts, and 90 seconds of looper time runs the
        // app's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(AppState.MAIN, main.getAppStateController().getAppState());
        assertEquals(main.getString(R.string.booking_placed_no_response),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The wait is over, so a restart does not bring it back.
        main.finish();
        // startMain builds a new activity, which has to come up in MAIN.
        assertEquals(AppState.MAIN, startMain().getAppStateController().getAppState());
    }

    /** The pickup under the pin set with the footer button. */
    private static void setPickup(TaxiPro main) {
        // advance keeps the clock moving until the address label shows the street that placeDevice
        // gave the geocoder.
        advance(() -> text(main, R.id.txtAddressLine1).contains("Westminster Bridge Road"));
        click(main, R.id.btnTaxiProSetPickup);
    }

    /** The booking screen for the pickup under the pin and a drop-off found by text search, quoted. */
    private static TaxiPro toBooking() {
        TaxiPro main = startMain();
        setPickup(main);
        assertTrue(overlay(main) instanceof PlaceBookingFragment);
        waitForQuote(main);
        click(main, R.id.rlFairQuote);
        click(main, R.id.btnSearch);
        // The search field sits in the tab fragment inside the overlay's frgContent, not in the
        // activity's own layout.
        View tab = overlay(main).getChildFragmentManager().findFragmentById(R.id.frgContent).getView();
        TextView search = tab.findViewById(R.id.txtSearch);
        // The user taps the field (Robolectric tracks the activity's focus apart from the views').
        search.requestFocus();
        shadowOf(main).setCurrentFocus(search);
        search.setText("Baker Street");
        // Sends the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = tab.findViewById(R.id.lstPickList);
        waitFor(() -> found.getAdapter().getCount() > 0);
        // Picks the first result. The view is null and the position and id are both 0.
        found.performItemClick(null, 0, 0);
        waitFor(() -> overlay(main) instanceof PlaceBookingFragment && overlay(main).getView() != null);
        // Removes a leading house number before comparing, so "12A Baker Street" becomes "Baker
        // Street".
        assertEquals("Baker Street", text(main, R.id.lblDropoffAddress1).replaceFirst("^\\d+\\w? ", ""));
        waitForQuote(main);
        return main;
    }

    /** Places the booking as it stands and waits for the driver to be contacted; returns the booking's id. */
    private static int placeBooking(TaxiPro main) {
        click(main, R.id.btnPlaceBooking);
        // Both conditions are needed, because the state can change before the confirmation dialog
        // has been added.
        waitFor(() -> main.getAppStateController().getAppState() == AppState.CONTACTING_DRIVER
                && dialog(main, "BOOKING_CONFIRMED") != null);
        assertTrue(overlay(main) instanceof WaitingForCarFragment);
        return latestBookingId();
    }

    private static int latestBookingId() {
        waitFor(() -> TaxiProApp.getSession().LATEST_BOOKINGS != null && !TaxiProApp.getSession().LATEST_BOOKINGS.isEmpty());
        // The first entry is taken to be the newest booking.
        return TaxiProApp.getSession().LATEST_BOOKINGS.get(0).getBookingId();
    }

    /** The booking as the server lists it, after the app refreshes its latest bookings. */
    private static BookingDescription booking(int id) {
        final boolean[] done = new boolean[1];
        // The list is kept by reference, so a refresh that puts a new list in place ends the wait
        // even if this callback never runs.
        final List<BookingDescription> before = TaxiProApp.getSession().LATEST_BOOKINGS;
        TaxiProApp.getLatestBookings(() -> done[0] = true);
        // a refresh of the app's own, sent just after, takes this one's place in the request queue
        waitFor(() -> done[0] || TaxiProApp.getSession().LATEST_BOOKINGS != before);
        for (BookingDescription b : TaxiProApp.getSession().LATEST_BOOKINGS)
            if (b.getBookingId() == id)
                return b;
        // Thrown when the refreshed list has no booking with this id.
        throw new AssertionError("no booking " + id);
    }

    /** The booking screen, quoted for the card of the number, which the user has added. */
    private static TaxiPro toCardBooking(String number) {
        // The card is added at the server before the screen opens, so the app can offer it.
        addCard(number);
        TaxiPro main = toBooking();
        click(main, R.id.btnCreditCard);
        // Card payment counts as chosen only once the helper reports the card checked.
        waitFor(() -> main.getCreditCardHelper().isChecked());
        waitForQuote(main);
        return main;
    }

    /** Place booking, authorised with the card's CV2. */
    private static void placeCardBooking(TaxiPro main) {
        click(main, R.id.btnPlaceBooking);
        DialogFragment authorise = dialog(main, "AUTHORISATION");
        ((TextView) authorise.getView().findViewById(R.id.txtPassword)).setText("123");
        authorise.getView().findViewById(R.id.btnAuthorise).performClick();
    }

    /**
     * Places the card booking, goes on from the 3-D Secure screen and does the browser's part: it follows the pages,
     * the card holder giving the answer on the issuer's form, and hands each finished page to the screen's client.
     */
    private static void threeDSecure(TaxiPro main, String answer) throws IOException {
        placeCardBooking(main);
        waitFor(() -> main.getAppStateController().getAppState() == AppState.THREE_D_SECURE);
        click(main, R.id.btnThreeDSecureContinue);
        WebView web = main.findViewById(R.id.wvCcThreeDSecure);
        // The first request uses the URL and body that the app posted to the WebView.
        String url = PostingWebView.url, form = new String(PostingWebView.data, StandardCharsets.UTF_8);
        while (form != null) {
            // Each pass posts the form, tells the screen's client the final URL (which may be a
            // redirect target), and then idles so the app can react to that page.
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            page.setDoOutput(true);
            page.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            shadowOf(web).getWebViewClient().onPageFinished(web, page.getURL().toString());
            shadowOf(Looper.getMainLooper()).idle();
            Matcher action = Pattern.compile("<form action=\"([^\"]+)\"").matcher(html);
            form = null;
            if (action.find()) {
                url = action.group(1);
                // A page with a form sets up the next post: answer=… if it has an answer field,
                // then each hidden field URL-encoded. For example, hidden x="a b" gives
                // "answer=refuse&x=a+b". A page without a form ends the loop.
                form = html.contains("name=\"answer\"") ? "answer=" + answer : "";
                Matcher field = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
                while (field.find())
                    form += "&" + field.group(1) + "=" + URLEncoder.encode(field.group(2), StandardCharsets.UTF_8);
            }
        }
    }

    /** The WebView loads nothing here: this keeps what the app posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The fields are static so the test can read them after the app has posted, and each post
         * overwrites the one before.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostingWebView.url = url;
            PostingWebView.data = data;
        }
    }

    private static void addCard(String number) {
        AddCreditCardRequest card = new AddCreditCardRequest();
        card.setCreditCardType("VISA");
        card.setCreditCardNumber(number);
        card.setFirstName("Ann");
        card.setLastName("Rider");
        card.setExpiryMonth(12);
        // Setting the expiry two years after the current year keeps the card in date.
        card.setExpiryYear(Calendar.getInstance().get(Calendar.YEAR) + 2);
        card.setCvv2("123");
        final BaseResponse[] added = new BaseResponse[1];
        ModelLibrary.getCommunicator().makeRequest(card, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                added[0] = value;
            }
        });
        waitFor(() -> added[0] != null);
        assertTrue(added[0].isSuccess());
    }

    private static void waitForQuote(TaxiPro main) {
        // Waits until the quote's progress bar is hidden. If no quote has started yet, it returns
        // at once.
        waitFor(() -> main.findViewById(R.id.prgQuote).getVisibility() != View.VISIBLE);
    }

    private static double price(String quote) {
        // Turns every non-digit other than the dot into a space and parses the first token, so
        // "£12.34 (fixed)" gives 12.34.
        return Double.parseDouble(quote.replaceAll("[^0-9.]", " ").trim().split(" ")[0]);
    }

    /** Like waitFor, with the clock moving on so that delayed posts run. */
    private static void advance(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check moves the clock on by 100 ms, so posts with a delay get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static Fragment overlay(TaxiPro main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frgTaxiProOverlay);
    }

    private static DialogFragment dialog(TaxiPro main, String tag) {
        // Idling first commits any pending fragment transactions. The result is null when no
        // dialog has the tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(TaxiPro main, int id) {
        View view = main.findViewById(id);
        // A missing view fails the test here rather than causing a NullPointerException on the
        // click.
        assertFalse(view == null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TaxiPro main, int id) {
        // Unlike the helper in AfterBookingJobsTest, this has no empty-string fallback for a
        // missing view.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
