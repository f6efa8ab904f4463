/*
 * Gives the app static read and write access to two SQLite stores. The first is a main database
 * that DBHelper builds and migrates, holding login details, booking event ids, the push
 * registration, popular and recent places, and accounts. The second is a places catalogue that
 * POIDBHelper copies from the app's assets when the file is missing or its version is raised.
 * Every main-database method calls open() first and close() in a finally block: open() creates the
 * shared helper lazily and counts users, and close() closes the helper once that count drops below
 * one. Catalogue methods instead call openPOIDb() and close the SQLiteDatabase they got. Both
 * helpers take their Context from ModelLibrary.
 */
package com.ralvirex.premium.taxipro.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.Level1POI;
import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.PushNotificationId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DAL {

    /**
     * Number of main-database calls currently between open() and close(); the helper is closed
     * only when this drops below one, so overlapping calls keep the database open for each other.
     */
    private static int mHelperCounter = 0;

    /**
     * Last database handed to either helper's onCreate or onUpgrade; the main helper's onCreate
     * and updateV7 issue their CREATE statements through it.
     */
    private static SQLiteDatabase dbInstance;
    private static SQLiteOpenHelper helper = null;
    /**
     * Schema version of TaxiPro.db; raising it makes SQLiteOpenHelper call onUpgrade with the
     * stored old version on the next database access.
     */
    private static final int MAIN_DB_VERSION = 7;

    /**
     * Synchronized together with close() and reset(), so the counter update and the lazy creation
     * of the helper can't interleave between threads.
     */
    private static synchronized void open() {
        mHelperCounter++;
        if (helper == null) {
            helper = new DBHelper(ModelLibrary.getInstance()
                    .getApplicationContext(), "TaxiPro.db", null,
                    MAIN_DB_VERSION);
        }
    }

    /**
     * Forgets the helper of an earlier application instance, so that a new one opens its own database.
     */
    static synchronized void reset() {
        helper = null;
        mHelperCounter = 0;
    }

    /**
     * Closing the helper closes its database, but the helper object stays set, so the next open()
     * reuses it and its getWritableDatabase or getReadableDatabase reopens the file.
     */
    private static synchronized void close() {
        mHelperCounter--;
        // Example: two overlapping calls raise the count to 2; the first close leaves 1 and keeps
        // the database open, the second leaves 0 and closes it.
        if (mHelperCounter < 1) {
            helper.close();
        }
    }

    /**
     * Adds a row without removing earlier ones; autologinGet reads only the first row the query
     * returns.
     */
    public static void autologinInsert(AutoLogin autoLogin) {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("Username", autoLogin.getUserName());
            values.put("Password", autoLogin.getPassword());

            database.insert("AutoLogin", null, values);
        } finally {
            close();
        }
    }

    /**
     * A null selection changes the Password of every AutoLogin row, so no user name is needed to
     * find the row.
     */
    public static void autologinUpdate(String password) {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("Password", password);

            database.update("AutoLogin", values, null, null);
        } finally {
            close();
        }
    }

    /**
     * A null where clause deletes all rows; SQLite table names are case-insensitive, so this
     * clears the AutoLogin table.
     */
    public static void autologinDelete() {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();

        try {

            database.delete("Autologin", null, null);
        } finally {
            close();
        }
    }

    /**
     * Returns the first stored credentials, or null when the table is empty.
     */
    public static AutoLogin autologinGet() {
        Cursor autoLoginCursor = null;
        AutoLogin autoLogin = null;

        open();
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            String whereclause = null;
            String orderBy = null;
            String having = null;
            String groupBy = null;
            String[] returnColumns = new String[] { "UserName",
                    "Password"
            };

            // The order of returnColumns fixes the indices read below: 0 is the user name, 1 the
            // password.
            autoLoginCursor = database.query("AutoLogin",
                    returnColumns, whereclause, null, groupBy, having,
                    orderBy);

            if (autoLoginCursor.moveToFirst()) {

                autoLogin = new AutoLogin();

                autoLogin.setUserName(autoLoginCursor.getString(0));
                autoLogin
                        .setPassword(autoLoginCursor.getString(1));
            }
        } finally {
            // The cursor is still null if query throws, hence the check before closing it.
            if (autoLoginCursor != null)
                autoLoginCursor.close();
            close();
        }
        return autoLogin;
    }

    /**
     * Stores the event id under a sequence number one above the current highest Id, so rows keep
     * rising Ids that bookingEventCleanup later shifts down.
     */
    public static void bookingEventAdd(BookingEvent event) {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();

        try {
            int index = 0;

            // Find the max index
            Cursor cursor = database
                    .rawQuery("SELECT MAX(Id) FROM BookingEvents", null);
            // Example: with Ids 1 to 5 present, index becomes 5 and the new row gets Id 6.
            if (cursor.moveToFirst()) {
                index = cursor.getInt(0);
            }
            cursor.close();

            // Add the new event with identity greater than max
            database.execSQL(String.format(Locale.UK,
                    "INSERT INTO BookingEvents (Id, EventId) VALUES (%d, %d)",
                    index + 1, event.getEventId()));
        } finally {
            close();
        }
    }

    /**
     * Caps the growth of BookingEvents: once there are more than 200 rows, the 200 lowest Ids are
     * deleted and the rest are renumbered down by 200.
     */
    public static void bookingEventCleanup() {
        open();
        SQLiteDatabase database = helper.getReadableDatabase();

        try {
            int count = 0;
            Cursor cursor = database.rawQuery(
                    "SELECT COUNT(*) FROM BookingEvents", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            // Example: with 250 rows holding Ids 1 to 250, Ids 1 to 200 are removed and 201 to 250
            // become 1 to 50, so the next bookingEventAdd uses 51.
            if (count > 200) {
                database.execSQL("DELETE FROM BookingEvents WHERE Id <= 200");
                database.execSQL("UPDATE BookingEvents SET Id = Id - 200");
            }
        } finally {
            close();
        }
    }

    /**
     * Returns true when any row carries the event's EventId, whatever its Id.
     */
    public static boolean bookingEventExists(BookingEvent event) {
        open();
        SQLiteDatabase database = helper.getReadableDatabase();

        try {
            Cursor cursor = database.rawQuery(
                    String.format(Locale.UK,
                            "SELECT * FROM BookingEvents WHERE EventId = %d",
                            event.getEventId()), null);
            boolean exists = cursor.moveToFirst();
            cursor.close();
            return exists;
        } finally {
            close();
        }
    }

    /**
     * Reads the first row by column position, 0 for RegistrationId and 1 for Version, which
     * matches the table created in onCreate; returns null when nothing is stored.
     */
    public static PushNotificationId pushNotificationGet() {
        PushNotificationId pushNotificationId = null;

        open();
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(
                    "SELECT * FROM PushNotifications", null);
            if (cursor.moveToFirst()) {
                pushNotificationId = new PushNotificationId();
                pushNotificationId.setRegistrationId(cursor.getString(0));
                pushNotificationId.setVersion(cursor.getInt(1));
            }
            cursor.close();
        } finally {
            close();
        }
        return pushNotificationId;
    }

    /**
     * Update push notification registration details
     */
    public static void pushNotificationUpdate(PushNotificationId id) {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            // Deleting first leaves the table holding only the row inserted next, so
            // pushNotificationGet sees these values.
            database.execSQL("DELETE FROM PushNotifications");
            // Bind arguments pass the registration id to SQLite as data rather than as SQL text.
            database.execSQL(
                    "INSERT INTO PushNotifications (RegistrationId, Version) VALUES (?, ?)",
                    new Object[] { id.getRegistrationId(), id.getVersion() });
        } finally {
            close();
        }
    }

    /**
     * Version of the bundled places catalogue; raising it makes POIDBHelper.onUpgrade copy the
     * asset over the existing file.
     */
    private static final int POI_DB_VERSION = 2;

    /**
     * Replaces the whole PopularPOI table with the given list; an empty list leaves the table
     * empty, which makes getLastPOIUpdate return null.
     */
    public static void writePopularPOIs(List<PointOfInterest> pois) {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            // An empty where clause adds no WHERE, so every row is deleted.
            database.delete("PopularPOI", "", null);
            for (PointOfInterest poi : pois) {
                writePOI(database, "PopularPOI", poi);
            }
        } finally {
            close();
        }
    }

    /**
     * Same replace-all pattern as writePopularPOIs, applied to the Recents table.
     */
    public static void writeRecents(List<PointOfInterest> recents){
        open();
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            database.delete("Recents", "", null);
            for (PointOfInterest poi : recents) {
                writePOI(database, "Recents", poi);
            }
        } finally {
            close();
        }
    }

    /**
     * Inserts one place into the named table, which must have the column layout from
     * updateV2/updateV3; LastUpdate is always today's date, not a value taken from the place.
     */
    public static void writePOI(SQLiteDatabase db, String tableName, PointOfInterest poi){
        // make sure dateupdate is packed in the correct datetime format
        Calendar calendar = Calendar.getInstance();
        // yyyy-MM-dd text sorts in date order, which lets getLastPOIUpdate order the TEXT column
        // LastUpdate descending to find the newest date.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.UK)
                .format(calendar.getTime());

        ContentValues contentValues = new ContentValues();
        contentValues.put("PointOfInterestId",
                poi.getPointOfInterestId());
        contentValues.put("Address",
                poi.getText());
        contentValues.put("Latitude",
                poi.getLatitude());
        contentValues.put("Longitude",
                poi.getLongitude());
        contentValues.put("Radius",
                poi.getRadius());
        contentValues.put("AddressId",
                poi.getAddressId());
        contentValues.put("HouseNumber",
                poi.getHouseNumberOrBusinessName());
        contentValues.put("AddressText",
                poi.getAddressText());
        contentValues.put("StreetText",
                poi.getStreetText());
        contentValues.put("StreetName",
                poi.getStreetName());
        contentValues.put("FullStreetName",
                poi.getFullStreetName());
        contentValues.put("LastUpdate",
                date);

        // insert returns -1 instead of throwing when the row can't be written, and that result
        // isn't checked here.
        db.insert(tableName, null, contentValues);

    }

    /**
     * Returns every stored popular place in the order the query yields them, or an empty list.
     */
    public static List<PointOfInterest> getPopularPOIs() {
        List<PointOfInterest> result = new ArrayList<>();
        Cursor cursor = null;
        open();
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            String where = "";
            // Null columns selects all of them in table-definition order, which is the order
            // readPOI reads by index.
            cursor = database.query("PopularPOI", null, where, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(readPOI(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            close();
        }
        return result;
    }

    public static List<PointOfInterest> getRecents(){
        List<PointOfInterest> result = new ArrayList<>();
        Cursor cursor = null;
        open();
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            String where = "";
            cursor = database.query("Recents", null, where, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(readPOI(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            close();
        }
        return result;
    }

    /**
     * Reads by position, so the cursor must hold the columns in the order created by
     * updateV2/updateV3: index 0 is PointOfInterestId through 10, FullStreetName; column 11,
     * LastUpdate, isn't read.
     */
    public static PointOfInterest readPOI(Cursor cursor){
        PointOfInterest poi = new PointOfInterest();
        poi.setPointOfInterestId(cursor.getString(0));
        poi.setText(cursor.getString(1));
        poi.setLatitude(cursor.getDouble(2));
        poi.setLongitude(cursor.getDouble(3));
        poi.setRadius(cursor.getInt(4));
        poi.setAddressId(cursor.getString(5));
        poi.setHouseNumberOrBusinessName(cursor.getString(6));
        poi.setAddressText(cursor.getString(7));
        poi.setStreetText(cursor.getString(8));
        poi.setStreetName(cursor.getString(9));
        poi.setFullStreetName(cursor.getString(10));
        return poi;
    }

    /**
     * Returns the newest LastUpdate among popular places as a Calendar at midnight of that day in
     * the default time zone, or null when the table is empty or the text doesn't parse.
     */
    public static Calendar getLastPOIUpdate() {
        Cursor cursor = null;
        Calendar calendar;
        open();
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            String[] columns = new String[] { "LastUpdate" };
            String where = "";
            String orderby = "LastUpdate DESC";
            cursor = database.query("PopularPOI", columns, where, null, null, null,
                    orderby);
            if (cursor.moveToFirst()) {
                // get the date component
                calendar = Calendar.getInstance();
                SimpleDateFormat formatterDateTime = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.UK);
                calendar.setTime(formatterDateTime.parse(cursor.getString(0)));
            } else {
                // Returning inside try still runs the finally block, so the cursor is closed and
                // the helper count is released.
                return null;
            }
        } catch (ParseException e) {
            return null;
        } finally {
            cursor.close();
            close();
        }
        return calendar;
    }

    /**
     * Created once on first use and, unlike the main helper, never cleared by reset().
     */
    private static POIDBHelper poiDBHelper = null;

    /**
     * Used both as the file name under the app's databases directory and as the asset name that
     * copyDatabase reads.
     */
    private static String poiDBName = "POIs.sqlite";

    /**
     * Keeps no user count; catalogue methods close the SQLiteDatabase itself when done, and the
     * next getReadableDatabase reopens it through this same helper.
     */
    public static void openPOIDb() {
        if (poiDBHelper == null) {
            poiDBHelper = new POIDBHelper(ModelLibrary.getInstance()
                    .getApplicationContext(), poiDBName, null,
                    POI_DB_VERSION);
        }
    }

    /**
     * Returns all top-level catalogue entries ordered by SortOrder; the order of the columns array
     * fixes the Level1POI constructor argument positions below.
     */
    public static List<Level1POI> getLevel1POIs() {
        openPOIDb();
        SQLiteDatabase database = poiDBHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Level1POI> result = new ArrayList<Level1POI>();
        try {
            String[] columns = new String[] { "POIId", "Name",
                    "SortOrder", "Description", "Image" };
            String where = null;
            String orderby = "SortOrder";
            cursor = database.query("Level1POIs", columns, where, null, null, null,
                    orderby);
            if (cursor.moveToFirst()) {
                do {
                     result.add(new Level1POI(cursor.getInt(0), cursor.getString(1),
                     cursor.getInt(2), cursor.getString(3),
                     cursor.getString(4)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            database.close();
        }
        return result;
    }

    /**
     * Returns the name of the top-level entry with the given id, or null if there is none; if
     * several rows share the id, the one with the lowest SortOrder wins.
     */
    public static String getLevel1POIName(int poiId) {
        openPOIDb();
        SQLiteDatabase database = poiDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[] { "Name"  };
            String where = "POIId = ?";
            String[] args = new String[]{String.valueOf(poiId)};
            String orderby = "SortOrder";
            cursor = database.query("Level1POIs", columns, where, args, null, null,
                    orderby);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            database.close();
        }
    }

    /**
     * Returns the second-level entries under one top-level id, ordered by Name; an unknown id
     * gives an empty list.
     */
    public static List<Level2POI> getLevel2POIs(int poiId) {
        openPOIDb();
        SQLiteDatabase database = poiDBHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Level2POI> result = new ArrayList<Level2POI>();
        try {
            // Column positions 0 to 5 here match the Level2POI constructor arguments read below,
            // with Tag at 4 read as an int.
            String[] columns = new String[] { "Level2POIId", "POIId", "Name", "Image", "Tag", "ServerPOIName" };
            String where = "POIId = ?";
            String[] args = new String[]{String.valueOf(poiId)};
            String orderby = "Name";
            cursor = database.query("Level2POIs", columns, where, args, null, null, orderby);
            if (cursor.moveToFirst()) {
                do {
                    result.add(new Level2POI(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            database.close();
        }
        return result;
    }

    /**
     * Looks up a second-level entry's Name by its ServerPOIName; when several rows match, the
     * alphabetically first Name is returned, and null when none match.
     */
    public static String getPOILevel3TitleByServerName(String POIServerName) {
        openPOIDb();
        SQLiteDatabase database = poiDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[] { "Name" };
            String where = "ServerPOIName = ?";
            String[] args = new String[] { POIServerName };
            String orderby = "Name";
            cursor = database.query("Level2POIs", columns, where, args, null, null, orderby);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            database.close();
        }
    }

    /**
     * Same lookup as getLevel1POIName, except that several rows sharing an id are ordered by Name
     * instead of SortOrder.
     */
    public static String getPOITitleById(int POIId) {
        openPOIDb();
        SQLiteDatabase database = poiDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[] { "Name" };
            String where = "POIId = ?";
            String[] args = new String[] { String.valueOf(POIId) };
            String orderBy = "Name";
            cursor = database.query("Level1POIs", columns, where, args, null, null, orderBy);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            database.close();
        }
    }

    /**
     * Gives the same result as getPOILevel3TitleByServerName for a non-null name; String.valueOf
     * turns null into the text "null", so a null argument matches only a row holding that text.
     */
    public static String getPOITitleByServerName(String POIServerName) {
        openPOIDb();
        SQLiteDatabase database = poiDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[] { "Name"  };
            String where = "ServerPOIName = ?";
            String[] args = new String[]{String.valueOf(POIServerName)};
            String orderBy = "Name";
            cursor = database.query("Level2POIs", columns, where, args, null, null, orderBy);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            database.close();
        }
    }

    /**
     * Returns only rows whose IsActive is 1, which after a writeAccounts call are exactly the
     * accounts it was given.
     */
    public static List<Account> getAccounts()
    {
        List<Account> accounts = new ArrayList<>();
        open();
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor accountCursor = null;
        try {
            String[] columns = null;
            String where = "IsActive = 1";
            String groupBy = "";
            String having = "";
            String orderBy = "";
            // Empty groupBy, having and orderBy strings add no clauses; null columns selects all,
            // so getAccount's indices follow the updateV6 layout: 0 AccountId, 1 AccountName, 2
            // CabExchangeIdentifier, 3 ReferenceId.
            accountCursor = database.query("Accounts", columns, where, null, groupBy, having, orderBy);
            if (accountCursor.moveToFirst()) {
                do {
                    accounts.add(getAccount(accountCursor));
                } while (accountCursor.moveToNext());
            }
        } finally {
            accountCursor.close();
            close();
        }
        return accounts;
    }

    /**
     * Reads one row by position; the isNull checks keep SQL NULL as a Java null in the two
     * optional columns.
     */
    private static Account getAccount(Cursor cursor)
    {
        Account account = new Account();
        account.setAccountId(cursor.getString(0));
        account.setAccountName(cursor.getString(1));
        if (cursor.isNull(2)) {
            account.setCabExchangeIdentifier(null);
        } else {
            account.setCabExchangeIdentifier(cursor.getString(2));
        }
        if (cursor.isNull(3)) {
            account.setReferenceId(null);
        } else {
            account.setReferenceId(cursor.getString(3));
        }
        return account;
    }

    /**
     * Syncs Accounts with the list without deleting rows: every row is first marked inactive, then
     * each listed account is inserted or updated and set active again, so accounts missing from
     * the list stay stored but hidden from getAccounts.
     */
    public static void writeAccounts(List<Account> accounts)
    {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("IsActive", "0");

            // Mark all accounts as inactive
            database.update("Accounts", values, "", null);

            // Add each account
            for (Account account : accounts) {
                // A duplicate AccountId in the list is inserted on its first entry and updated on
                // later ones, so its last entry wins. With no transaction around the loop, each
                // write commits alone; an exception midway leaves the accounts already processed
                // active and the rest inactive.
                if (!accountExists(database, account.getAccountId()))
                {
                    insertAccount(database, account);
                } else {
                    updateAccount(database, account);
                }
            }
        } finally {
            close();
        }
    }

    /**
     * IsActive goes in as the text "1"; the INT column's integer affinity stores it as 1, so
     * getAccounts' IsActive = 1 matches.
     */
    private static void insertAccount(SQLiteDatabase database, Account account){
        ContentValues values = new ContentValues();
        values.put("AccountId", account.getAccountId());
        values.put("AccountName", account.getAccountName());
        values.put("CabExchangeIdentifier", account.getCabExchangeIdentifier());
        values.put("ReferenceId", account.getReferenceId());
        values.put("IsActive", "1");
        database.insert("Accounts", null, values);
    }

    private static void updateAccount(SQLiteDatabase database, Account account){
        ContentValues values = new ContentValues();
        String where = "AccountId = ?";
        String[] args = new String[] { String.valueOf(account.getAccountId()) };

        values.put("AccountName", account.getAccountName());
        values.put("CabExchangeIdentifier", account.getCabExchangeIdentifier());
        values.put("ReferenceId", account.getReferenceId());
        values.put("IsActive", "1");
        database.update("Accounts", values, where, args);
    }

    /**
     * Runs on the caller's open database without calling open() or close(), so it is only called
     * from inside writeAccounts.
     */
    private static boolean accountExists(SQLiteDatabase database, String accountId)
    {
        String[] columns = null;
        String where = "AccountId = ?";
        String[] args = new String[] { String.valueOf(accountId) };
        String groupBy = "";
        String having = "";
        String orderBy = "";
        Cursor cursor = database.query("Accounts", columns, where, args, groupBy, having, orderBy);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Removes all accounts, active or not.
     */
    public static void clearAccounts()
    {
        open();
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            database.delete("Accounts", null, null);
        } finally {
            close();
        }
    }

    /**
     * Builds and migrates TaxiPro.db: SQLiteOpenHelper calls onCreate for a new file and onUpgrade
     * when the stored version is below MAIN_DB_VERSION.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // latest schema
            dbInstance = db;
            // A new file gets the base tables plus the V2, V3 and V6 steps, which gives the same
            // tables an upgraded file ends up with; V7 isn't needed because BookingEvents is
            // created here already.
            dbInstance
                    .execSQL("CREATE TABLE IF NOT EXISTS PushNotifications (RegistrationId TEXT, Version INT)");
            dbInstance
                    .execSQL("CREATE TABLE IF NOT EXISTS AutoLogin (Username TEXT, Password TEXT)");
            dbInstance
                    .execSQL("CREATE TABLE IF NOT EXISTS BookingEvents (Id INT, EventId INT)");
            dbInstance
                    .execSQL("CREATE TABLE IF NOT EXISTS GlobalSettings (AlwaysShowPickupOptions INT, FirstRun INT)");

            updateV2(db);
            updateV3(db);
            updateV6(db);

            db.setVersion(MAIN_DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dbInstance = db;

            // Steps run in ascending order, each guarded by the old version, so a file gets every
            // step newer than itself. Example: a version 1 file gets PopularPOI, Recents and
            // Accounts and a rebuilt BookingEvents; a version 4 file loses its Accounts table,
            // which updateV6 recreates, and gets a rebuilt BookingEvents.
            if (oldVersion < 2)
                updateV2(db);
            if (oldVersion < 3)
                updateV3(db);
            // Only files at version 4 or 5 hold the older Accounts layout; dropping it lets
            // updateV6's CREATE IF NOT EXISTS build the new columns instead of keeping the old
            // table.
            if (oldVersion == 4 || oldVersion == 5)
                updateV4_5(db);
            if (oldVersion < 6)
                updateV6(db);
            if (oldVersion < 7)
                updateV7(db);

            db.setVersion(newVersion);
        }

        /**
         * This column order is the positional layout that readPOI relies on; adding a column
         * anywhere but at the end would shift its indices.
         */
        private void updateV2(SQLiteDatabase db){

            // Popular POI DB
            createTable(db, "PopularPOI",
                    "PointOfInterestId INT",
                    "Address TEXT",

                    // Point Of Interest
                    "Latitude NUMBER",
                    "Longitude NUMBER",
                    "Radius INT",
                    "AddressId STRING",
                    "HouseNumber TEXT",
                    "AddressText TEXT",
                    "StreetText TEXT",
                    "StreetName TEXT",
                    "FullStreetName TEXT",

                    "LastUpdate TEXT"
            );
        }

        /**
         * Must keep the same columns in the same order as PopularPOI, because writePOI and readPOI
         * serve both tables.
         */
        private void updateV3(SQLiteDatabase db){

            // Recents DB
            createTable(db, "Recents",
                    "PointOfInterestId INT",
                    "Address TEXT",

                    // Point Of Interest
                    "Latitude NUMBER",
                    "Longitude NUMBER",
                    "Radius INT",
                    "AddressId STRING",
                    "HouseNumber TEXT",
                    "AddressText TEXT",
                    "StreetText TEXT",
                    "StreetName TEXT",
                    "FullStreetName TEXT",

                    "LastUpdate TEXT"
            );
        }

        private void updateV4(SQLiteDatabase db)
        {
            createTable(db, "Accounts",
                    "AccountId INT",
                    "AccountName TEXT",

                    "AgentId INT",
                    "VendorId INT",

                    "IsActive INT"
            );
        }

        private void updateV4_5(SQLiteDatabase db)
        {
            db.execSQL("DROP TABLE Accounts");
        }

        private void updateV5(SQLiteDatabase db)
        {
            createTable(db, "Accounts",
                    "AccountId TEXT",
                    "AccountName TEXT",

                    "AgentId INT",
                    "VendorId INT",

                    "IsActive INT"
            );
        }

        private void updateV6(SQLiteDatabase db)
        {
            createTable(db, "Accounts",
                    "AccountId TEXT",
                    "AccountName TEXT",

                    "CabExchangeIdentifier TEXT",
                    "ReferenceId TEXT",

                    "IsActive INT"
            );
        }

        /**
         * Dropping first discards all stored booking events, since CREATE TABLE IF NOT EXISTS
         * alone would keep the existing table and rows.
         */
        private void updateV7(SQLiteDatabase db)
        {
            db.execSQL("DROP TABLE IF EXISTS BookingEvents");
            dbInstance
                    .execSQL("CREATE TABLE IF NOT EXISTS BookingEvents (Id INT, EventId INT)");
        }

        /**
         * Builds "CREATE TABLE IF NOT EXISTS name (col, col, ...)"; for example T with "A INT" and
         * "B TEXT" gives CREATE TABLE IF NOT EXISTS T (A INT, B TEXT). At least one column is
         * required, because the opening parenthesis is only appended before a column.
         */
        private void createTable(SQLiteDatabase db, String table, String ...columns)
        {
            StringBuilder sql = new StringBuilder();
            // The first separator opens the parenthesis, and every later one is a comma.
            String separator = " (";

            sql.append("CREATE TABLE IF NOT EXISTS ");
            sql.append(table);
            for(String column : columns){
                sql.append(separator);
                sql.append(column);
                separator = ", ";
            }
            sql.append(")");
            db.execSQL(sql.toString());
        }
    }

    /**
     * Serves a prebuilt catalogue shipped as an asset: both database getters first copy the asset
     * into the databases directory if no file is there, so SQLiteOpenHelper opens the copied file
     * and finds its tables already present.
     */
    private static class POIDBHelper extends SQLiteOpenHelper {

        /**
         * Static, so they hold the path and name from the most recently built helper; openPOIDb
         * builds only one.
         */
        private static String DB_PATH;

        private static String DB_NAME;

        @SuppressLint("SdCardPath")
        public POIDBHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            DB_NAME = name;
            // From API 17 the data directory comes from ApplicationInfo; older versions use the
            // fixed /data/data/<package>/databases/ path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = "/data/data/" + context.getPackageName()
                        + "/databases/";
            }
        }

        /**
         * Checks only that a file exists, not its contents or version.
         */
        private boolean checkDatabase() {
            File dbFile = new File(DB_PATH + DB_NAME);
            return dbFile.exists();
        }

        public void createDatabase() {
            boolean mDataBaseExist = checkDatabase();
            if (!mDataBaseExist) {
                try {
                    // Copy the database from assets
                    copyDatabase();
                } catch (IOException mIOException) {
                    // A failed copy becomes an Error, which catch (Exception) blocks in callers
                    // don't catch.
                    throw new Error("ErrorCopyingDataBase");
                }
            }
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            // The copy must come before super opens the file, or SQLiteOpenHelper would create an
            // empty file first and checkDatabase would then never let the asset be copied.
            createDatabase();
            return super.getWritableDatabase();
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            createDatabase();
            return super.getReadableDatabase();
        }

        /**
         * Writes the asset over whatever file is at the target path, in chunks of up to 1024 bytes
         * until read reports no more data.
         */
        private void copyDatabase() throws IOException {
            InputStream mInput = ModelLibrary.getInstance().getAssets()
                    .open(DB_NAME);
            String outFileName = DB_PATH + DB_NAME;
            OutputStream mOutput = new FileOutputStream(outFileName);
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            mOutput.close();
            mInput.close();
        }

        /**
         * Runs when the opened file's stored version is 0; its tables come from the asset, so only
         * the version is set here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            dbInstance = db;
            dbInstance.setVersion(POI_DB_VERSION);
        }

        /**
         * Runs when the file's version is below POI_DB_VERSION: the asset is copied again over the
         * file, replacing the old catalogue, and a failed copy is only printed while the version
         * is still raised.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dbInstance = db;
            try {
                this.copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dbInstance.setVersion(newVersion);
        }
    }
}
