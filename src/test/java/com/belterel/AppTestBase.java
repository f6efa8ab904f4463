package com.belterel;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.requests.RegisterRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.BookingServer;

/**
 * Runs the app under Robolectric against the replacement booking server, started once in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceGeocoder.class)
public abstract class AppTestBase {

    /** The device's place in the tests: Westminster Bridge Road, London. */
    protected static final double LAT = 51.5033, LNG = -0.1196;
    protected static final String PASSWORD = "secret1";
    private static final AtomicInteger users = new AtomicInteger();

    protected static BookingServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null)
            server = BookingServer.start(0);
    }

    @Before
    public void pointAppAtServer() {
        ModelLibrary.getConfig().URL = "http://localhost:" + server.getPort() + "/";
        // Each test is a new process to the app: it knows no country yet.
        NewFormatAddress.setLastKnownCountry("");
        NewFormatAddress.setLastCountryLocale(Locale.ENGLISH);
    }

    /** The pollers keep their state in statics, which outlive the test's application. */
    @After
    public void stopPollers() {
        ModelLibrary.getEventsManager().stop();
        ModelLibrary.getTrackManager().stop();
    }

    /** Runs the main looper, where the app's requests call back, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's location, and what its geocoder says of that place. */
    protected static void placeDevice() {
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.UK);
        address.setThoroughfare("Westminster Bridge Road");
        address.setSubThoroughfare("1");
        address.setLocality("London");
        address.setPostalCode("SE1 7PB");
        address.setCountryCode("GB");
        address.setLatitude(LAT);
        address.setLongitude(LNG);
        DeviceGeocoder.here = Collections.singletonList(address);
    }

    /**
     * The device's geocoder: every Geocoder the app makes answers with the place placeDevice gave (Robolectric's own
     * shadow keeps its answer per instance, out of reach of the ones Communicator makes).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> here = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return here.subList(0, Math.min(maxResults, here.size()));
        }
    }

    /** Starts the main activity the way the splash screen hands over to it. */
    protected static TaxiPro startMain() {
        placeDevice();
        TaxiPro main = Robolectric.buildActivity(TaxiPro.class,
                new Intent(RuntimeEnvironment.getApplication(), TaxiPro.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Registers a new user with the server and signs in as the app does; returns the e-mail address. */
    protected static String signIn() {
        String email = register();
        final boolean[] done = new boolean[1];
        TaxiProApp.handleLogin(email, PASSWORD, false, () -> done[0] = true);
        waitFor(() -> done[0]);
        assertTrue(ModelLibrary.getSession().LOGIN != null);
        return email;
    }

    /** An account at the server, not signed in; returns its e-mail address. */
    protected static String register() {
        String email = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@test.example";
        RegisterRequest register = new RegisterRequest();
        register.setEmail(email);
        register.setFullName("Ann Rider");
        register.setPhone("447700900123");
        register.setPassword(Extensions.getMD5String(PASSWORD));
        final BaseResponse[] registered = new BaseResponse[1];
        ModelLibrary.getCommunicator().makeRequest(register, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                registered[0] = value;
            }
        });
        waitFor(() -> registered[0] != null);
        assertTrue(registered[0].isSuccess());
        return email;
    }
}
