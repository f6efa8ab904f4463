/*
 * Exercises DAL's static storage calls under Robolectric: autologin insert, update and delete;
 * accounts replaced by the latest write; recents round trip; POI levels read from the shipped
 * database; and booking-event lookup under an Arabic default locale. DAL keeps its state in static
 * fields across the tests in a process. For that reason the autologin test deletes first, the
 * account test relies on the second write replacing the first, and the POI tests create the
 * databases folder themselves.
 */
package com.ralvirex.premium.taxipro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.Level1POI;
import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DALTest {

    @Test
    public void autoLoginIsStoredUpdatedAndDeleted() {
        AutoLogin auto = new AutoLogin();
        auto.setUserName("ann@example.com");
        auto.setPassword("md5-old");
        // Deleting first removes a record another test may have left, so the insert starts from an
        // empty table.
        DAL.autologinDelete();
        DAL.autologinInsert(auto);
        // The update replaces only the stored password, and the user name stays as inserted.
        DAL.autologinUpdate("md5-new");

        assertEquals("ann@example.com", DAL.autologinGet().getUserName());
        assertEquals("md5-new", DAL.autologinGet().getPassword());

        DAL.autologinDelete();
        // After a delete, autologinGet returns null, not an empty record.
        assertNull(DAL.autologinGet());
    }

    @Test
    public void accountsLeftOutOfTheLatestListAreNotReturned() {
        DAL.writeAccounts(Arrays.asList(account("A1", "Acme"), account("B2", "Bolt")));
        // The second list names only B2 under a new name. A1 must no longer be returned, and B2
        // must carry the new name.
        DAL.writeAccounts(Collections.singletonList(account("B2", "Bolt Ltd")));

        List<Account> accounts = DAL.getAccounts();
        assertEquals(1, accounts.size());
        assertEquals("B2", accounts.get(0).getAccountId());
        assertEquals("Bolt Ltd", accounts.get(0).getAccountName());
    }

    @Test
    public void recentsRoundTrip() {
        PointOfInterest poi = new PointOfInterest();
        poi.setPointOfInterestId("12");
        poi.setText("Central Station");
        poi.setLatitude(51.5);
        poi.setLongitude(-0.12);
        poi.setHouseNumberOrBusinessName("1");
        poi.setStreetName("High St");
        DAL.writeRecents(Collections.singletonList(poi));

        List<PointOfInterest> recents = DAL.getRecents();
        assertEquals(1, recents.size());
        assertEquals("12", recents.get(0).getPointOfInterestId());
        assertEquals("Central Station", recents.get(0).getText());
        // Coordinates come back as doubles, and the 1e-9 tolerance allows for rounding in storage.
        assertEquals(-0.12, recents.get(0).getLongitude(), 1e-9);
        assertEquals("High St", recents.get(0).getStreetName());
    }

    @Test
    public void poiLevelsComeFromTheShippedDatabase() {
        // On a device the folder the POI database is copied into exists once the app has opened
        // TaxiPro.db at start; DAL keeps that helper from an earlier test, so it is made here.
        new File(ModelLibrary.getInstance().getApplicationInfo().dataDir, "databases").mkdirs();

        List<Level1POI> categories = DAL.getLevel1POIs();
        // Level one of the shipped database has four categories, with Travel first. Travel's
        // level-two list, read with id 1, has Airport first and a train station second.
        assertEquals(4, categories.size());
        assertEquals("Travel", categories.get(0).getPOIName());

        List<Level2POI> travel = DAL.getLevel2POIs(1);
        assertEquals(2, travel.size());
        assertEquals("Airport", travel.get(0).getPOIName());
        assertEquals("TRAIN_STATION", travel.get(1).getServerPOIName());
        assertEquals("Hotel", DAL.getPOILevel3TitleByServerName("HOTEL"));
    }

    @Test
    public void poiTitleIsFoundByItsServerName() {
        // The same folder is needed here as in the test above, because DAL copies the shipped POI
        // database into it.
        new File(ModelLibrary.getInstance().getApplicationInfo().dataDir, "databases").mkdirs();
        assertEquals("Hotel", DAL.getPOITitleByServerName("HOTEL"));
    }

    @Test
    public void bookingEventIsFoundUnderAnArabicLocale() {
        Locale before = Locale.getDefault();
        // The default locale may format numbers with non-ASCII digits. The event with id 12 must
        // still be found, so storing and lookup have to agree on the digits they use.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            BookingEvent event = new BookingEvent();
            event.setEventId(12);
            DAL.bookingEventAdd(event);
            assertTrue(DAL.bookingEventExists(event));
        } finally {
            // Restoring the default locale keeps the Arabic setting from leaking into later tests
            // in the same process.
            Locale.setDefault(before);
        }
    }

    private static Account account(String id, String name) {
        Account account = new Account();
        account.setAccountId(id);
        account.setAccountName(name);
        return account;
    }
}
