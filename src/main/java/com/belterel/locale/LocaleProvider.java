package com.belterel.locale;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Read-only provider of the seeded locale table. Answers the whole table (LocaleEntry.CONTENT_URI)
 * and one row (LocaleEntry.buildLocaleUri(id)); rows come in _ID order unless a sort order is
 * given, so a row's position in the list is its _ID - 1.
 */
public class LocaleProvider extends ContentProvider {

    private static final int LOCALE = 100;
    private static final int LOCALE_ID = 101;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private LocaleDatabase mOpenHelper;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(LocaleContract.CONTENT_AUTHORITY, LocaleContract.PATH_LOCALE, LOCALE);
        matcher.addURI(LocaleContract.CONTENT_AUTHORITY, LocaleContract.PATH_LOCALE + "/#", LOCALE_ID);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // The database is opened, and seeded on first use, by the first query.
        mOpenHelper = new LocaleDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sUriMatcher.match(uri)) {
            case LOCALE:
                break;
            case LOCALE_ID:
                // The row id joins the caller's selection as the first argument.
                String id_where = LocaleContract.LocaleEntry._ID + " = ?";
                selection = TextUtils.isEmpty(selection) ? id_where : id_where + " AND (" + selection + ")";
                int count = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[count + 1];
                args[0] = Long.toString(ContentUris.parseId(uri));
                if (count > 0)
                    System.arraycopy(selectionArgs, 0, args, 1, count);
                selectionArgs = args;
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        if (TextUtils.isEmpty(sortOrder))
            sortOrder = LocaleContract.LocaleEntry._ID + " ASC";

        Cursor cursor = mOpenHelper.getReadableDatabase().query(LocaleContract.LocaleEntry.TABLE_NAME,
                projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case LOCALE:
                return LocaleContract.LocaleEntry.CONTENT_TYPE;
            case LOCALE_ID:
                return LocaleContract.LocaleEntry.CONTENT_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    // The table is fixed seed data; nothing writes to it through the provider.

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only uri: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only uri: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only uri: " + uri);
    }
}
