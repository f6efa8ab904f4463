package com.belterel.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleDatabaseTest {

    @Test
    public void seedsTheDialCodeTable() {
        SQLiteDatabase db = new LocaleDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.query(LocaleContract.LocaleEntry.TABLE_NAME,
                new String[]{LocaleContract.LocaleEntry.COL_TEL_CODE},
                LocaleContract.LocaleEntry.COL_TEL_AREA_ISO + " = ?", new String[]{"GB"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("+44", c.getString(0));
        c.close();
    }
}
