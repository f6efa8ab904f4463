package com.belterel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvirex.premium.taxipro.model.ModelLibrary;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.BookingServer;

/**
 * Runs the app under Robolectric against the replacement booking server, started once in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BookingServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null)
            server = BookingServer.start(0);
    }

    @Before
    public void pointAppAtServer() {
        ModelLibrary.getConfig().URL = "http://localhost:" + server.getPort() + "/";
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
}
