package com.ralvirex.premium.taxipro.model.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A directions lookup result. Any status other than "OK" is an error, described by the
 * error_message the service gives or else by the status itself.
 */
public class BookingRoute
{
    private String error;

    public BookingRoute(JSONObject route) throws JSONException
    {
        String status = route.getString("status");
        if (status.equals("OK"))
        {
            error = "";
        }
        else
        {
            error = route.optString("error_message", status);
        }
    }

    public String getError()
    {
        return error;
    }
}
