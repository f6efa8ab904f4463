/*
 * Checks that LocaleProvider answers the two queries the registration screen makes. The provider
 * is registered under its authority, and a query for all rows feeds a RegionCodeCursorAdapter, as
 * the dial-code spinner does. A second query finds the GB row's _id, and _id - 1 must be that
 * row's spinner position, showing "+44". A single-row URI built from the same id must give the
 * same code.
 */
package com.belterel.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.belterel.R;
import com.belterel.view.RegionCodeCursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application keeps the app's own Application class from starting, so only the provider
 * and the adapter are exercised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleProviderTest {

    /**
     * The registration screen's queries: the spinner's rows, then the SIM country's row, whose
     * _id - 1 is its spinner position; the spinner's item there is the dial code.
     */
    @Test
    public void answersTheDialCodeQueryOfTheRegistrationScreen() {
        Robolectric.setupContentProvider(LocaleProvider.class, LocaleContract.CONTENT_AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Cursor rows = resolver.query(LocaleContract.LocaleEntry.CONTENT_URI,
                RegionCodeCursorAdapter.REGION_CODE_COLUMNS, null, null, null);
        RegionCodeCursorAdapter adapter = new RegionCodeCursorAdapter(RuntimeEnvironment.getApplication(),
                R.layout.spinner_register_code, rows, RegionCodeCursorAdapter.REGION_CODE_COLUMNS, null, 0);

        Cursor c = resolver.query(LocaleContract.LocaleEntry.CONTENT_URI,
                new String[]{"_id", "tel_area_iso", "tel_code"}, "tel_area_iso = ?", new String[]{"GB"}, null);
        // The GB row must exist; otherwise the lookup fails here, before any position is computed.
        assertTrue(c.moveToFirst());
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        // Position 0 is checked too, so a shift between _id and position shows up as a wrong item.
        assertEquals("+??", adapter.getItem(0));
        // For example, if GB's _id is 5, its spinner item is position 4.
        assertEquals("+44", adapter.getItem(id - 1));

        // buildLocaleUri(id) addresses one row, so the first row it returns is the GB row.
        Cursor row = resolver.query(LocaleContract.LocaleEntry.buildLocaleUri(id),
                new String[]{"tel_code"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("+44", row.getString(0));
        row.close();
        rows.close();
    }
}
