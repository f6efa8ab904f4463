/*
 * Tests the app's path to the booking server, both through Communicator and through the login
 * flow. The path covers registering and logging in, showing the server's own message on a wrong
 * password, pricing a best-offer quote by distance, and serving the pages the web dialogs open.
 * send turns the callback-based makeRequest into a blocking call that returns the response. quote
 * builds a booking from the fixed pickup (LAT, LNG) to a chosen drop-off and returns the offered
 * price. km measures the straight-line distance from that same pickup, so a price difference can
 * be checked against a distance difference.
 */
package com.belterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ralvirex.premium.taxipro.model.Config;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Issue 4: the app reaches the replacement booking server through Communicator and its HTTP client.
 */
public class ServerJobsTest extends AppTestBase {

    /**
     * makeRequest reports through an Action rather than returning, so the one-element array gives
     * the anonymous callback somewhere to write. A captured local must stay effectively final, but
     * the array's slot can still change. waitFor then holds the test until the slot is filled, so
     * a request that never answers, or answers null, keeps it waiting.
     */
    private static BaseResponse send(BaseRequest request) {
        final BaseResponse[] answer = new BaseResponse[1];
        ModelLibrary.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                answer[0] = value;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Registered through Communicator and logged in: the session holds the login, whose token the server knows. */
    @Test
    public void registerAndLogIn() {
        // signIn returns the e-mail it used, and the three checks below show that the session
        // token, the profile name and the stored autologin all come from that one login.
        String email = signIn();

        assertFalse(ModelLibrary.getSession().LOGIN.getToken().isEmpty());
        assertEquals(email, ModelLibrary.getSession().PROFILE.getUsername());
        assertEquals(email, DAL.autologinGet().getUserName());
        // afterLogin's booking list needs the token.
        waitFor(() -> ModelLibrary.getSession().LATEST_BOOKINGS != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The completion callback of handleLogin flips this flag, which is the only signal that
        // the failed attempt has finished.
        final boolean[] done = new boolean[1];
        TaxiProApp.handleLogin("demo@example.com", "not-demo", false, () -> done[0] = true);
        waitFor(() -> done[0]);

        assertNull(ModelLibrary.getSession().LOGIN);
        // The toast carries the server's refusal text word for word, not an app string.
        assertEquals("The e-mail address or password is not correct.", ShadowToast.getTextOfLatestToast());
    }

    /** A quote grows with the distance to the drop-off: 2.34 a kilometre (1.80 a road kilometre). */
    @Test
    public void quoteIsPricedForTheDistance() {
        signIn();
        // Both quotes share the pickup, so subtracting one price from the other cancels any fixed
        // part of the fare and leaves only the distance part.
        float near = quote(51.5200, -0.1300), far = quote(51.5350, -0.1450);

        assertTrue(near > 6);
        // 2.34 per straight-line kilometre is 1.8 per road kilometre times 1.3. For example, if
        // the far drop-off lies 2 km further in a straight line, the prices must differ by about 2
        // × 2.34 = 4.68, within 0.1.
        assertEquals(1.8 * 1.3 * (km(51.5350, -0.1450) - km(51.5200, -0.1300)), far - near, 0.1);
    }

    /** The pages that the app's web dialogs open, at the paths Config.xml gives. */
    @Test
    public void theWebDialogsPagesAreServed() throws IOException {
        Config config = ModelLibrary.getConfig();
        for (String url : new String[] { config.PRIVACY_POLICY_URL, config.CREDIT_CARD_TERMS_URL, config.THREE_D_SECURE_INFO_URL }) {
            HttpURLConnection page = (HttpURLConnection) new URL(url.replaceFirst("^http://[^/]+/", config.URL)).openConnection();
            assertEquals(200, page.getResponseCode());
            // The page must be served as HTML, since the dialogs display it as a web page.
            assertTrue(page.getContentType().startsWith("text/html"));
        }
    }

    /**
     * Every booking starts at the same pickup, so quotes differ only by their drop-off point.
     */
    private float quote(double lat, double lng) {
        Booking booking = new Booking();
        booking.setPickup(place(LAT, LNG, "Westminster Bridge Road"));
        booking.setDropoff(place(lat, lng, "Drop-off"));
        SearchBestOfferRequest request = new SearchBestOfferRequest();
        request.setBooking(booking);
        SearchBestOfferResponse response = (SearchBestOfferResponse) send(request);
        assertTrue(response.isSuccess());
        assertNotNull(response.getOffer());
        return response.getOffer().getPrice();
    }

    /**
     * The same text serves as both the full address and the street, and the house number is fixed
     * at "1".
     */
    private static Address place(double lat, double lng, String text) {
        Address address = new Address();
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressText(text);
        address.setStreetText(text);
        address.setHouseNumberOrBusinessName("1");
        return address;
    }

    /** Straight-line kilometres from the pickup. */
    private static double km(double lat, double lng) {
        float[] metres = new float[1];
        // distanceBetween writes the distance in metres into the first slot of the array, and
        // dividing by 1000 turns it into kilometres.
        Location.distanceBetween(LAT, LNG, lat, lng, metres);
        return metres[0] / 1000;
    }
}
