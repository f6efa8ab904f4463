/*
 * Drives the credit card, profile and coverage screens of the TaxiPro activity under Robolectric,
 * using helpers from AppTestBase and AfterBookingJobsTest. A test starts the activity and opens a
 * screen from the drawer, signing in first where it needs an account. It acts on views as a user
 * would, and where a click's effect comes later it idles the main looper or uses waitFor before
 * asserting. Results are checked on screen and also at the server, with requests sent outside the
 * UI. Dialog answers are given by hand through answerYes.
 */
package com.belterel;

import static com.belterel.AfterBookingJobsTest.drawer;
import static com.belterel.AfterBookingJobsTest.request;
import static com.belterel.AfterBookingJobsTest.state;
import static com.belterel.AfterBookingJobsTest.text;
import static com.belterel.AfterBookingJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belterel.fragment.CcFragment;
import com.belterel.fragment.MyProfileFragment;
import com.belterel.fragment.MyProfileInlayEdit;
import com.belterel.util.AppStateController.AppState;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.requests.DefaultCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.LoginRequest;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.card.payment.CardIOActivity;
import io.card.payment.CardScanner;
import io.card.payment.CreditCard;
import io.card.payment.DataEntryActivity;

/**
 * The account screens the drawer opens: the credit card, the profile and the coverage.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * CardScanner.cardInFront is static and outlives a test, so it is cleared after each one;
     * otherwise a later camera screen would still find the card set in aScannedCardIsAdded.
     */
    @After
    public void takeCardAway() {
        CardScanner.cardInFront = null;
    }

    @Test
    public void aCardIsAddedByHandAfterABadNumberIsRefusedThenDeleted() {
        signIn();
        TaxiPro main = startMain();
        openAddCard(main);
        // This number differs from the valid 4111111111111111 only in its last digit, which breaks
        // the Luhn check digit.
        type(main, R.id.txtCcAddNumber, "4111111111111112");
        // Expiry is typed as MMYY digits: month 12 of year 29.
        type(main, R.id.txtCcAddExpiry, "1229");
        type(main, R.id.txtCcAddCv2, "123");
        ((CheckBox) main.findViewById(R.id.chkCcAddAcceptTerms)).setChecked(true);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.btnCcSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.error_invalid_name), String.valueOf(((TextView) main.findViewById(R.id.txtCcAddName)).getError()));
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog()); // no progress dialog: nothing sent

        type(main, R.id.txtCcAddName, "Ann Rider");
        main.findViewById(R.id.btnCcSubmit).performClick();
        // With a name present the form's own checks pass, so the bad number gets as far as the
        // send and comes back as the not-added alert.
        waitFor(() -> alert().equals(main.getString(R.string.warning_credit_card_not_added)));

        // Only the number changes; the name, expiry, CV2 and ticked box are kept, so this is the
        // first fully valid submit.
        type(main, R.id.txtCcAddNumber, "4111111111111111");
        main.findViewById(R.id.btnCcSubmit).performClick();
        waitFor(() -> main.findViewById(R.id.btnCcComplete) != null);
        // The server returns the number masked, so only the last four digits, from index 12 of the
        // 16 characters, are compared.
        assertEquals("1111", defaultCardNumber().substring(12));
        main.findViewById(R.id.btnCcComplete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppState.MAIN, state(main));

        // Reopening the card screen shows the stored card; Delete must then clear both the label
        // and the server's default, which reads back as an empty number.
        drawer(main, R.id.taxipro_menu_credit_card);
        assertTrue(text(main, R.id.lblCcCardImage).endsWith("1111"));
        main.findViewById(R.id.btnCcDelete).performClick();
        waitFor(() -> text(main, R.id.lblCcCardImage).equals(main.getString(R.string.no_credit_card)));
        assertEquals("", defaultCardNumber());
    }

    @Test
    public void aScannedCardIsAdded() {
        signIn();
        TaxiPro main = startMain();
        openAddCard(main);
        main.findViewById(R.id.img_cc_add_camera_icon).performClick();
        // Robolectric records the scanner's intent instead of launching it, so the camera activity
        // is built by hand from that intent.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity(CardIOActivity.class, scan.intent).setup().get();
        // The card is set after the camera is built, and the 300 ms idle gives the camera's
        // main-looper work time to see the card and start the entry form.
        CardScanner.cardInFront = new CreditCard("5555555555554444", 11, 2028, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult entry = shadowOf(camera).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(DataEntryActivity.class, entry.intent).setup().get();
        ((TextView) form.findViewById(android.R.id.text2)).setText("321");
        form.findViewById(android.R.id.button1).performClick();
        // Results are handed back by hand in reverse launch order, form to camera and then camera
        // to main, because each activity's result is built from the one above it.
        shadowOf(camera).receiveResult(entry.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(main).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The 16 scanned digits come back grouped in fours, and month 11 of 2028 is shown as
        // 11/28.
        assertEquals("5555 5555 5555 4444", text(main, R.id.txtCcAddNumber));
        assertEquals("11/28", text(main, R.id.txtCcAddExpiry));

        type(main, R.id.txtCcAddName, "Ann Rider");
        ((CheckBox) main.findViewById(R.id.chkCcAddAcceptTerms)).setChecked(true);
        main.findViewById(R.id.btnCcSubmit).performClick();
        waitFor(() -> main.findViewById(R.id.btnCcComplete) != null);
        assertEquals("4444", defaultCardNumber().substring(12));
    }

    @Test
    public void aOneWordCardHolderNameIsRefused() {
        signIn();
        TaxiPro main = startMain();
        openAddCard(main);
        type(main, R.id.txtCcAddNumber, "4111111111111111");
        // A single word with no space. The error is checked straight after the click, with no
        // idle, so the name check runs inside the click handler.
        type(main, R.id.txtCcAddName, "Madonna");
        ((CheckBox) main.findViewById(R.id.chkCcAddAcceptTerms)).setChecked(true);
        main.findViewById(R.id.btnCcSubmit).performClick();
        assertEquals(main.getString(R.string.error_invalid_name), String.valueOf(((TextView) main.findViewById(R.id.txtCcAddName)).getError()));
    }

    @Test
    public void aCardNumberEditedInsideCanBeTypedOverWhole() {
        signIn();
        TaxiPro main = startMain();
        openAddCard(main);
        type(main, R.id.txtCcAddNumber, "4111");
        TextView number = main.findViewById(R.id.txtCcAddNumber);
        // Inserting a digit after the first one and then replacing the whole text with "5" must
        // leave exactly "5", with nothing kept or added from before.
        number.getEditableText().insert(1, "2");
        number.getEditableText().replace(0, number.length(), "5");
        assertEquals("5", text(main, R.id.txtCcAddNumber));
    }

    @Test
    public void theProfileNameIsChangedAndAWrongCurrentPasswordRefused() {
        String email = signIn();
        TaxiPro main = startMain();
        drawer(main, R.id.taxipro_menu_my_profile);
        assertEquals(AppState.MY_PROFILE, state(main));
        assertTrue(top(main) instanceof MyProfileFragment);

        main.findViewById(R.id.btn_profile_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.edt_profile_first_name, "Anna");
        main.findViewById(R.id.btn_profile_save_changes).performClick();
        // The save asks for confirmation first, and nothing is sent until the positive button is
        // pressed.
        answerYes();
        // This checks the server, not just the screen: a fresh login returns the saved profile,
        // whose first name must now be Anna.
        waitFor(() -> login(email, PASSWORD).getLogin().getProfile().getFirstName().equals("Anna"));
        waitFor(() -> text(main, R.id.lbl_profile_first_name).equals("Anna"));

        main.findViewById(R.id.btn_profile_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.chk_box_profile_change_password).performClick();
        type(main, R.id.edt_profile_current_password, "wrong1");
        type(main, R.id.edt_profile_new_password, "secret2");
        type(main, R.id.edt_profile_confirm_password, "secret2");
        main.findViewById(R.id.btn_profile_save_changes).performClick();
        answerYes();
        // This is asserted with no waitFor, so the refusal is already shown once answerYes has
        // idled the main looper.
        assertEquals(main.getString(R.string.error_incorrect_password), alert());
        assertTrue(login(email, PASSWORD).isSuccess());

        // with the box unticked again the typed password is not saved, and auto-login keeps the old one
        main.findViewById(R.id.chk_box_profile_change_password).performClick();
        type(main, R.id.edt_profile_first_name, "Anne");
        main.findViewById(R.id.btn_profile_save_changes).performClick();
        answerYes();
        waitFor(() -> text(main, R.id.lbl_profile_first_name).equals("Anne"));
        // Auto-login stores the MD5 hash, not the clear text, so it is compared with the hash of
        // the original password.
        assertEquals(Extensions.getMD5String(PASSWORD), DAL.autologinGet().getPassword());
    }

    @Test
    public void aProfileWithoutAFirstNameStaysInTheEditor() {
        TaxiPro main = profileEditor();
        type(main, R.id.edt_profile_first_name, "");
        main.findViewById(R.id.btn_profile_save_changes).performClick();
        answerYes();
        assertEquals(main.getString(R.string.all_fields_are_mandatory), alert());
        assertTrue(profileInlay(main) instanceof MyProfileInlayEdit);
    }

    @Test
    public void aProfileSaveThatFailsIsReported() {
        TaxiPro main = profileEditor();
        type(main, R.id.edt_profile_first_name, "Anna");
        main.findViewById(R.id.btn_profile_save_changes).performClick();
        // The URL is changed between the tap and the confirmation, so the call that fails is the
        // save request sent on the positive answer.
        ModelLibrary.getConfig().URL = "http://localhost:1/"; // the server cannot be reached
        answerYes();
        // The failure shows as a toast rather than a dialog, and the edit inlay is kept.
        waitFor(() -> main.getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(profileInlay(main) instanceof MyProfileInlayEdit);
    }

    @Test
    public void theCoverageIsShownOnTheMap() {
        TaxiPro main = startMain();
        drawer(main, R.id.taxipro_menu_coverage);
        assertEquals(AppState.SHOW_COVERAGE, state(main));
        GoogleMap map = ((MapView) main.findViewById(R.id.mvTaxiProMap)).getMap();
        // The polygon appears only after the coverage has loaded, so the test waits for exactly
        // one before reading its points.
        waitFor(() -> map.getPolygons().size() == 1);
        assertTrue(map.getPolygons().get(0).getPoints().size() >= 3);
        double latitude = map.getCameraPosition().target.latitude;
        assertTrue(latitude > 51.3 && latitude < 51.7);
    }

    //////////////////////////////////////////////////////////////////            HELPERS

    /** The drawer's credit card item, then Add. */
    private static void openAddCard(TaxiPro main) {
        drawer(main, R.id.taxipro_menu_credit_card);
        assertEquals(AppState.CREDIT_CARD, state(main));
        assertTrue(top(main) instanceof CcFragment);
        // The Replace button appears only after the card screen has loaded, so the helper waits
        // for it before clicking.
        waitFor(() -> main.findViewById(R.id.btnCcReplace) != null);
        main.findViewById(R.id.btnCcReplace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text a key at a time into the emptied field. */
    private static void type(TaxiPro main, int id, String text) {
        TextView field = main.findViewById(id);
        field.setText("");
        // Appending one character at a time makes any listener on the field see each keystroke as
        // a separate change, as with typing, rather than one paste. An empty text leaves the field
        // blank.
        for (char c : text.toCharArray())
            field.append(String.valueOf(c));
    }

    /** Signs in and opens the profile editor. */
    private static TaxiPro profileEditor() {
        signIn();
        TaxiPro main = startMain();
        drawer(main, R.id.taxipro_menu_my_profile);
        main.findViewById(R.id.btn_profile_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The inlay the profile screen shows. */
    private static Fragment profileInlay(TaxiPro main) {
        // The profile screen is the top fragment, and its inlay sits in that fragment's child
        // manager under frg_profile_edit_inlay. The tests use it to check whether the editor,
        // MyProfileInlayEdit, is still shown.
        return top(main).getChildFragmentManager().findFragmentById(R.id.frg_profile_edit_inlay);
    }

    private static void answerYes() {
        // Presses the positive button of the latest dialog, then idles so its handler runs; a
        // dialog must have been shown before this is called.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        // Gives "" when no dialog has been shown, otherwise the latest dialog's message, which may
        // come from a dialog shown earlier in the test.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The default card's number at the server, masked, or "". */
    private static String defaultCardNumber() {
        // Asks the server for the default card outside the UI; the type witness tells the generic
        // request helper which response class to return.
        return AfterBookingJobsTest.<DefaultCreditCardResponse>request(new DefaultCreditCardRequest()).getCreditCard().getNumber();
    }

    private static LoginResponse login(String email, String password) {
        // Logs in directly at the server, hashing the password with MD5 as LoginRequest expects,
        // without touching any screen.
        LoginRequest login = new LoginRequest();
        login.setUsername(email);
        login.setPassword(Extensions.getMD5String(password));
        return request(login);
    }
}
