/*
 * Creates an SQLite table of locale rows and seeds it with a fixed list of dialling codes, area
 * names, ISO codes, an email flag and two social links per area. SQLiteOpenHelper calls onCreate
 * when the database file is first created. onCreate saves the handle in mDatabase, runs the CREATE
 * statement and then calls loadLocaleData, which inserts through that saved handle, so the three
 * steps must stay in that order. onUpgrade drops the table and calls onCreate again, which throws
 * away whatever rows exist and restores the seed list. Every column is TEXT NOT NULL, so flags are
 * stored as the strings "true" and "false".
 */
package com.belterel.locale;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocaleDatabase extends SQLiteOpenHelper {

    // The database name
    private static final String DATABASE_NAME = "locale.db";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;

    /**
     * Assigned only in onCreate and read only by loadLocaleData; calling loadLocaleData before
     * onCreate has set it would fail with a null handle.
     */
    private SQLiteDatabase mDatabase;

    // Database creation sql statement
    private static String LOCALE_CREATE_TABLE = "CREATE TABLE "
            + LocaleContract.LocaleEntry.TABLE_NAME + " ("
            + LocaleContract.LocaleEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LocaleContract.LocaleEntry.COL_TEL_CODE + " TEXT NOT NULL,"
            + LocaleContract.LocaleEntry.COL_TEL_AREA + " TEXT NOT NULL,"
            + LocaleContract.LocaleEntry.COL_TEL_AREA_ISO + " TEXT NOT NULL,"
            + LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL + " TEXT NOT NULL,"
            + LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB + " TEXT NOT NULL,"
            + LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER + " TEXT NOT NULL);";

    /**
     * Passes a null CursorFactory, so default cursors are used. SQLiteOpenHelper does not open or
     * create the file here; that happens on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public LocaleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the handle in a field because loadLocaleData takes no parameter and inserts
        // through mDatabase.
        mDatabase = db;
        // Builds locale_tbl with _ID as an AUTOINCREMENT integer key and six TEXT NOT NULL
        // columns, so every seeded row has to supply all six values.
        mDatabase.execSQL(LOCALE_CREATE_TABLE);
        // Seeding happens only here, so the rows are written once, when the database is created or
        // rebuilt by onUpgrade; opening an existing database never reseeds it.
        loadLocaleData();
    }

    /**
     * Reuses one ContentValues for every row: each block puts all six columns, inserts, then
     * clears. Because the table is new and _ID autoincrements from 1, rows get ids in insertion
     * order, e.g. the placeholder row gets 1, United Kingdom 2 and Argentina 3. Reordering the
     * blocks therefore changes which id each area has.
     */
    private void loadLocaleData() {
        final ContentValues initialValues = new ContentValues();

        // Placeholder row, inserted first so it takes the lowest _ID. Its ISO column is left empty
        // rather than null, since null would break the NOT NULL rule.
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+??");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Unselected");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "");
        // The email flag is stored as text, so a reader has to compare strings rather than read a
        // boolean or integer column.
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "false");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be written,
        // instead of throwing; the returned value is not used here.
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        // Needed because put only replaces the keys it is given. Without the clear, a later block
        // that left out a column would carry over the previous row's value for it and not trip the
        // NOT NULL check.
        initialValues.clear();

        // Each block from here on follows the same put, insert, clear pattern; only the six values
        // differ.
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+44");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "United Kingdom");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "GB");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "false");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        // This row shares its Facebook and Twitter links with several other rows in the list.
        // Changing one region's links means editing every block that repeats them.
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+54");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Argentina");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "AR");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxilatinoamerica");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxilatam");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+55");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Brazil");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "BR");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiBrasil");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiBrasil");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+359");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Bulgaria");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "BG");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+57");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Columbia");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "CO");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxilatinoamerica");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxilatam");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+593");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Ecuador");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "EC");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxilatinoamerica");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxilatam");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+33");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "France");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "FR");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "false");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        // Uses the same pair of social links as the Spain row further down, not the pair most
        // other rows use.
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+350");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Gibraltar");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "GI");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxi.spain");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxispain");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+353");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Ireland");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "IE");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "false");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+382");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Montenegro");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "ME");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+51");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Peru");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "PE");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxilatinoamerica");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxilatam");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+351");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Portugal");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "PT");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxi.portugal");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiportugal");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        // Codes are stored with the leading plus sign and range from one digit after it, as here,
        // to three, as in "+593", so any parsing of this column cannot assume a fixed width.
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+7");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Russia");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "RU");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxi.russia");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxirussia");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+381");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Serbia");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "RS");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+34");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Spain");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "ES");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxi.spain");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxispain");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        // The only row with code "+1", so a lookup by this code finds a single row.
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+1");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "United States");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "US");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxiapp");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxiapp");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_CODE, "+598");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA, "Uruguay");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_AREA_ISO, "UY");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_ENABLE_EMAIL, "true");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_FB, "https://www.facebook.com/exampletaxilatinoamerica");
        initialValues.put(LocaleContract.LocaleEntry.COL_TEL_LOCAL_TWITTER, "https://twitter.com/exampletaxilatam");
        mDatabase.insert(LocaleContract.LocaleEntry.TABLE_NAME, null, initialValues);
        initialValues.clear();

    }

    /**
     * Rebuilds the table instead of migrating it: any rows edited or added after creation are
     * lost, and the seed list comes back. IF EXISTS lets the drop run even when the table is
     * missing. SQLiteOpenHelper calls this when the stored version is lower than DATABASE_VERSION,
     * so raising that constant above 1 triggers the path on devices that already have the file.
     * Lowering it is not handled here, and the helper's default onDowngrade throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + LocaleContract.LocaleEntry.TABLE_NAME);
        // onCreate reassigns mDatabase to this handle before seeding, so the reseed writes into
        // the database being upgraded.
        onCreate(db);
    }
}
