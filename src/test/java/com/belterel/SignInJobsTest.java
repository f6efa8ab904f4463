/*
 * Drives the main activity TaxiPro under Robolectric against the booking server, covering start
 * with a stored login, logging in and out, registration, the drawer, the map pinch, analytics and
 * the pickup address. Before each test, System.out is split into a copy kept in serverLog, so
 * tests can read what the server printed: texted codes, password e-mails and "... -> SUCCESS"
 * lines. After each test, the console is restored and the promotion is cleared. Registration runs
 * as submitDetails, then textedCode, then enterCode, and the order matters: the code appears in
 * the log only after the details are submitted, and the code boxes exist only then. After a click,
 * most tests idle the main looper so the work the click posted has run before they assert.
 */
package com.belterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belterel.fragment.EditAddressFragment;
import com.belterel.fragment.MyProfileFragment;
import com.belterel.fragment.RegisterFragment;
import com.belterel.util.AppStateController.AppState;
import com.belterel.util.PromotionsTool;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BookingServer;

/**
 * Issue 8: the main activity's start, signing in and out, registration, the drawer and the pickup.
 */
public class SignInJobsTest extends AppTestBase {

    /**
     * The typed number keeps its dash and leading 0, yet textedCode expects +447700900123. With
     * +44 selected, the test therefore relies on the app sending "+44" followed by 7700900123.
     */
    private static final String PHONE = "07700-900123";
    /** What the server prints, the texts it "sends" among it. */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The real System.out, kept both to echo every byte to it and to put it back after the test.
     */
    private PrintStream console;
    private TaxiPro main;

    @Before
    public void listenToServer() {
        console = System.out;
        // Each byte goes to both serverLog and the console. The method is synchronized so that
        // prints from several threads reach the two streams in the same order. The true argument
        // makes the PrintStream flush on each println.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                serverLog.write(b);
                console.write(b);
            }
        }, true));
    }

    @After
    public void stopListening() {
        // Restoring System.out stops later tests from writing into this test's log, which belongs
        // to this test instance.
        System.setOut(console);
        // The promotion a test applied ends with its process.
        PromotionsTool.PROMO = null;
    }

    @Test
    public void startWithStoredLoginSignsIn() {
        String email = register();
        // The autologin record holds the password as its MD5 string. With it stored, the start
        // signs in without showing the login screen.
        DAL.autologinInsert(autoLogin(email, Extensions.getMD5String(PASSWORD)));
        main = startMain();

        waitFor(() -> ModelLibrary.getSession().LOGIN != null);
        assertEquals(email, ModelLibrary.getSession().PROFILE.getUsername());
        // A logout row in the drawer shows that the drawer has switched to its signed-in items.
        assertTrue(drawerRow(R.id.taxipro_menu_logout) >= 0);
    }

    @Test
    public void storedLoginRefusedAsksToLogIn() {
        // This address was never registered, so the server refuses the stored login. The app must
        // then fall back to the register overlay and the REGISTER state.
        DAL.autologinInsert(autoLogin("nobody@test.example", Extensions.getMD5String("x")));
        main = startMain();

        waitFor(() -> overlay() instanceof RegisterFragment);
        assertNull(ModelLibrary.getSession().LOGIN);
        assertEquals(AppState.REGISTER, main.getAppStateController().getAppState());
    }

    @Test
    public void logIn() {
        String email = register();
        openLogin();
        type(R.id.txtLoginEmail, email);
        type(R.id.txtLoginPassword, PASSWORD);
        click(R.id.btnLoginConfirm);

        waitFor(() -> ModelLibrary.getSession().LOGIN != null && overlay() == null);
        assertEquals(AppState.MAIN, main.getAppStateController().getAppState());
        assertEquals(email, DAL.autologinGet().getUserName());
        // The device registers for push messages with the id it got from the messaging service.
        waitFor(() -> serverLog.toString().contains("RegisterDeviceForNotifications -> SUCCESS"));
        // The push registration id saved in DAL contains the app's package name.
        assertTrue(DAL.pushNotificationGet().getRegistrationId().contains(main.getPackageName()));
    }

    @Test
    public void logInRefusesInvalidEmail() {
        openLogin();
        type(R.id.txtLoginEmail, "ann.example.com");
        type(R.id.txtLoginPassword, PASSWORD);
        click(R.id.btnLoginConfirm);
        // Runs whatever the click posted to the main looper, so any toast it raised is in place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The malformed address is refused on the device: the invalid-email toast appears and no
        // login reaches the session.
        assertEquals(main.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(ModelLibrary.getSession().LOGIN);
    }

    @Test
    public void forgottenPassword() {
        String email = register();
        openLogin();
        type(R.id.txtLoginEmail, email);
        click(R.id.btnLoginForgotPassword);

        waitFor(() -> main.getString(R.string.forgot_password_email_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The server's log line stands for the e-mail it would send, and it must name the address
        // typed in.
        assertTrue(serverLog.toString().contains("password e-mail to " + email));
    }

    @Test
    public void registerWithTheTextedCode() {
        // An empty promotion code registers without a promotion.
        String email = submitDetails("");
        enterCode(textedCode());

        waitFor(() -> ModelLibrary.getSession().LOGIN != null && overlay() == null);
        assertEquals(email, ModelLibrary.getSession().PROFILE.getUsername());
        assertEquals(AppState.MAIN, main.getAppStateController().getAppState());
    }

    @Test
    public void registerRefusesWrongCode() {
        submitDetails("");
        String code = textedCode();
        // Changes only the first digit, so the code still has four digits but can't match. For
        // example, "9312" becomes "1312" and "4821" becomes "9821".
        enterCode(code.startsWith("9") ? "1" + code.substring(1) : "9" + code.substring(1));

        // enterCode has already idled the looper, so the refusal toast is shown. The register
        // overlay stays open for another try.
        assertEquals(main.getString(R.string.error_invalid_validation_code), ShadowToast.getTextOfLatestToast());
        assertNull(ModelLibrary.getSession().LOGIN);
        assertTrue(overlay() instanceof RegisterFragment);
    }

    @Test
    public void registerRefusesAPhoneOfPlusSignsOnly() {
        main = startMain();
        clickDrawerItem(R.id.taxipro_menu_register);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.txtRegisterFirstName, "Ann");
        type(R.id.txtRegisterLastName, "Rider");
        ((Spinner) main.findViewById(R.id.ddlRegisterAreaCode)).setSelection(2); // +54
        // A number made only of "+" must fail the phone check with the error toast, and no code
        // request follows.
        type(R.id.txtRegisterTelephone, "+");
        type(R.id.txtRegisterEmail, "new." + System.nanoTime() + "@test.example");
        type(R.id.txtRegisterPassword, PASSWORD);
        click(R.id.btnRegisterSubmit);
        assertEquals(main.getString(R.string.error_invalid_phone_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionCodeAccepted() {
        // BookingServer.PROMO_CODE is the code the server accepts. Once it is applied,
        // PromotionsTool.PROMO keeps it until stopListening clears it.
        submitDetails(BookingServer.PROMO_CODE);
        enterCode(textedCode());

        // text returns null while the label is not shown, so the wait continues until the accepted
        // message appears in it.
        waitFor(() -> main.getString(R.string.promotions_code_accepted).equals(text(R.id.lblRegisterPromoAccepted)));
        assertEquals(BookingServer.PROMO_CODE, PromotionsTool.PROMO.getPromotionDetails());
        click(R.id.btnRegisterContinue);
        waitFor(() -> overlay() == null);
    }

    @Test
    public void logOut() {
        signIn();
        main = startMain();
        // Logging out must clear the session, delete the autologin record and put the login row
        // back in the drawer.
        clickDrawerItem(R.id.taxipro_menu_logout);

        waitFor(() -> ModelLibrary.getSession().LOGIN == null);
        assertEquals(main.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
        assertNull(DAL.autologinGet());
        assertTrue(drawerRow(R.id.taxipro_menu_login) >= 0);
    }

    @Test
    public void logOutAfterRegisteringEndsTheServerSession() {
        submitDetails("");
        enterCode(textedCode());
        waitFor(() -> ModelLibrary.getSession().LOGIN != null && overlay() == null);
        clickDrawerItem(R.id.taxipro_menu_logout);

        // The server's own "Logout -> SUCCESS" shows that the logout request carried the session
        // from registration and that the server ended it.
        waitFor(() -> serverLog.toString().contains("Logout -> SUCCESS"));
    }

    @Test
    public void logOutWithTheServerUnreachableSaysSo() throws IOException {
        signIn();
        // Device registration finishes before the server address changes, so that request is not
        // among those that fail.
        waitFor(() -> serverLog.toString().contains("RegisterDeviceForNotifications -> SUCCESS"));
        main = startMain();
        // Port 0 binds any free port, and try-with-resources closes the socket straight away.
        // Nothing listens at that address, so every request sent there is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ModelLibrary.getConfig().URL = "http://localhost:" + closed.getLocalPort() + "/";
        }
        clickDrawerItem(R.id.taxipro_menu_logout);

        waitFor(() -> ModelLibrary.getSession().LOGIN == null);
        // The app still clears the login locally. showedToast searches all toasts, not only the
        // latest, so the server error is found whatever was shown after it.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_server)));
    }

    @Test
    public void drawerItemOpensItsScreen() {
        signIn();
        main = startMain();
        clickDrawerItem(R.id.taxipro_menu_my_profile);
        shadowOf(Looper.getMainLooper()).idle();

        // The profile item opens MyProfileFragment in the overlay and moves the app to the
        // MY_PROFILE state.
        assertTrue(overlay() instanceof MyProfileFragment);
        assertEquals(AppState.MY_PROFILE, main.getAppStateController().getAppState());
    }

    @Test
    public void pinchZoomsTheMap() {
        main = startMain();
        // The starting zoom, so the pinch can be judged by the change.
        GoogleMap map = ((MapView) main.findViewById(R.id.mvTaxiProMap)).getMap();
        float zoom = map.getCameraPosition().zoom;
        View mapLayout = main.findViewById(R.id.mlTaxiProMap);
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at x=100 and the second at x=200. The pointer index 1 is
        // packed into the action's upper bits through ACTION_POINTER_INDEX_SHIFT.
        mapLayout.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 100));
        mapLayout.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        // The fingers spread about x=250 with spans 150, 200, …, 400. Span 150 puts them at 175
        // and 325, and span 400 puts them at 50 and 450. Fingers moving apart must zoom the map
        // in.
        for (int span = 150; span <= 400; span += 50)
            mapLayout.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 250 - span / 2, 250 + span / 2));
        // Runs the camera update the gesture posted before the zoom is read again.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(map.getCameraPosition().zoom > zoom);
    }

    /** A touch event with a finger at each x, all on one line. */
    private static MotionEvent fingers(long downTime, int action, int... xs) {
        // Pointer i gets id i and sits at (xs[i], 300), so the fingers differ only in x. One
        // argument yields a single-finger event and two yield a pinch.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        // After the pointer arrays come metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void screensAreReportedOnceAnalyticsIsOn() {
        Tracker tracker = GoogleAnalyticsHelper.INSTANCE.getTracker(GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
        // The hit count before the test. Starting the activity with analytics off must add none.
        int before = tracker.getHits().size();
        main = startMain();
        assertEquals(before, tracker.getHits().size());

        GoogleAnalyticsHelper.INSTANCE.setGoogleAnalyticsEnabled(true);
        // The first activity started while analytics was off, so a fresh activity is needed to
        // send a screen hit.
        Robolectric.buildActivity(TaxiPro.class).setup();

        // Only hits added after `before` count. "&cd" is the analytics screen-name field, which
        // must read "TaxiPro".
        assertTrue(tracker.getHits().subList(before, tracker.getHits().size()).stream().anyMatch(hit -> "TaxiPro".equals(hit.get("&cd"))));
    }

    @Test
    public void pickupAddressUnderThePinShown() {
        main = startMain();
        // The address is looked up once the map has been still for a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditAddressFragment panel = (EditAddressFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frgTaxiProEditAddress);
        // The panel reports a valid address only once the lookup has filled it in.
        waitFor(panel::isAddressValid);

        // The address is split over two lines: house number and street, then town and postcode.
        assertEquals("1 Westminster Bridge Road", text(R.id.txtAddressLine1));
        assertEquals("London, SE1 7PB", text(R.id.txtAddressLine2));
    }

    // ---- helpers ----

    private void openLogin() {
        // Starts the activity and opens the login screen from the drawer. The looper is idled so
        // the login fields exist before typing.
        main = startMain();
        clickDrawerItem(R.id.taxipro_menu_login);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the registration details and submits them; the server texts the code. Returns the e-mail. */
    private String submitDetails(String promo) {
        // The nanoTime in the e-mail makes each run register a user the server hasn't seen. The
        // wait ends only once the first code box exists, which means the server accepted the
        // details.
        main = startMain();
        clickDrawerItem(R.id.taxipro_menu_register);
        shadowOf(Looper.getMainLooper()).idle();
        String email = "new." + System.nanoTime() + "@test.example";
        type(R.id.txtRegisterFirstName, "Ann");
        type(R.id.txtRegisterLastName, "Rider");
        Spinner areaCode = (Spinner) main.findViewById(R.id.ddlRegisterAreaCode);
        // The area codes come from the spinner's adapter, so the +44 position is searched for
        // rather than fixed.
        for (int i = 0; i < areaCode.getCount(); i++)
            if ("+44".equals(areaCode.getItemAtPosition(i)))
                areaCode.setSelection(i);
        type(R.id.txtRegisterTelephone, PHONE);
        type(R.id.txtRegisterEmail, email);
        type(R.id.txtRegisterPassword, PASSWORD);
        type(R.id.txtRegisterPromo, promo);
        click(R.id.btnRegisterSubmit);
        waitFor(() -> main.findViewById(R.id.txtRegisterCode1) != null);
        return email;
    }

    private String textedCode() {
        // The search covers the whole log, and the loop keeps the last match, so the newest code
        // texted to this number wins. If no code was texted, the test fails at the assertion
        // rather than at a null.
        Matcher m = Pattern.compile("SMS code for \\+447700900123 : (\\d{4})").matcher(serverLog.toString());
        String code = null;
        while (m.find())
            code = m.group(1);
        assertNotNull(code);
        return code;
    }

    private void enterCode(String code) {
        // Puts one digit in each box, so the code must have at least four characters. The privacy
        // box must be ticked before the confirm button is pressed.
        for (int i = 0; i < 4; i++)
            type(new int[]{R.id.txtRegisterCode1, R.id.txtRegisterCode2, R.id.txtRegisterCode3, R.id.txtRegisterCode4}[i],
                    code.substring(i, i + 1));
        ((CheckBox) main.findViewById(R.id.chkRegisterPrivacy)).setChecked(true);
        click(R.id.btnRegisterConfirm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's row with the item of the id, or -1. */
    private int drawerRow(int id) {
        // Each adapter item is a MenuItem, so a row is matched by its menu id.
        ListView list = (ListView) main.findViewById(R.id.lstNavigation);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id)
                return i;
        return -1;
    }

    private void clickDrawerItem(int id) {
        ListView list = (ListView) main.findViewById(R.id.lstNavigation);
        int row = drawerRow(id);
        assertTrue(row >= 0);
        // Builds the row's view through the adapter and passes its position and item id, just as a
        // tap on that row would. An id missing from the drawer fails the assertion first.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    private Fragment overlay() {
        // Null while no fragment sits in the overlay container, which is how tests see that an
        // overlay has closed.
        return main.getSupportFragmentManager().findFragmentById(R.id.frgTaxiProOverlay);
    }

    private void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private void click(int id) {
        View view = main.findViewById(id);
        // performClick is true only if a click listener ran, so a view that ignores the click
        // fails here.
        assertTrue(view.performClick());
    }

    /** The text of the view with the id, null while no such view is shown. */
    private String text(int id) {
        TextView view = (TextView) main.findViewById(id);
        // Without the null check, a label that hasn't appeared yet would throw instead of letting
        // a waitFor keep polling.
        return view == null ? null : view.getText().toString();
    }

    private static AutoLogin autoLogin(String email, String md5) {
        // Builds an autologin record; md5 must already be the MD5 string, since it is stored
        // unchanged.
        AutoLogin login = new AutoLogin();
        login.setUserName(email);
        login.setPassword(md5);
        return login;
    }
}
