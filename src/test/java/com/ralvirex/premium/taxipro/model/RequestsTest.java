/*
 * Checks the JSON text MapMarkersRequest.toJSON writes. A list field must become a JSON array in
 * the same order, token and version must appear as strings, and agentId must come out in ASCII
 * digits even when the default locale is ar-EG. Both tests restore the locale in finally so later
 * tests are unaffected.
 */
package com.ralvirex.premium.taxipro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @Test
    public void listFieldIsWrittenAsAJsonArray() throws Exception {
        MapMarkersRequest request = new MapMarkersRequest();
        request.setTypes(new ArrayList<>(Arrays.asList("POI_FAVOURITES", "POI_RECENT")));
        request.setVersion("2.3");
        request.setToken("T0K");

        // Parsing the output back with org.json checks its structure rather than its spacing or
        // key order.
        JSONObject json = new JSONObject(request.toJSON());

        assertEquals("T0K", json.getString("token"));
        assertEquals("2.3", json.getString("version"));
        assertEquals(2, json.getJSONArray("types").length());
        assertEquals("POI_RECENT", json.getJSONArray("types").getString(1));
    }

    @Test
    public void agentIdIsWrittenInAsciiDigitsUnderAnArabicLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            MapMarkersRequest request = new MapMarkersRequest();
            request.setAgentId(12);
            // The match includes the key's quotes and the following comma, so the number must
            // appear as exactly the two ASCII digits 12 between the key and the next field.
            assertTrue(request.toJSON().contains("\"agentId\":12,"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
