/*
 * Holds the authority, URIs, MIME types and column names that tie the locale table to its content
 * URIs. BASE_CONTENT_URI and every URI built from it read CONTENT_AUTHORITY once, when the class
 * loads, so a later assignment to that field does not change them.
 */
package com.belterel.locale;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class LocaleContract {

    public static String CONTENT_AUTHORITY = "com.belterel.locale.LocaleProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_LOCALE = "locale";

    /* Inner class that defines the table contents */
    public static final class LocaleEntry implements BaseColumns {

        public static final String TABLE_NAME = "locale_tbl";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCALE).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_LOCALE;
        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_LOCALE;

        public static Uri buildLocaleUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * These names must match the CREATE TABLE statement in LocaleDatabase; _ID comes from
         * BaseColumns.
         */
        public static final String COL_TEL_CODE = "tel_code";
        public static final String COL_TEL_AREA = "tel_area";
        public static final String COL_TEL_AREA_ISO = "tel_area_iso";
        public static final String COL_TEL_ENABLE_EMAIL = "tel_enable_email";
        public static final String COL_TEL_LOCAL_FB = "tel_local_fb";
        public static final String COL_TEL_LOCAL_TWITTER = "tel_local_twitter";

    }
}
