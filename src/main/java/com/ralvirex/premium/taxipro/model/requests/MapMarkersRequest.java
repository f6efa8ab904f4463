/*
 * Builds the GetMapMarkers call for a point, with a version string and an optional list of type
 * strings, and pairs it with MapMarkersResponse. The plain fields are written first, and addToJSON
 * then appends the types array after them. That is why its text opens with a comma.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;

import java.util.List;

/**
 * latitude, longitude and version go out through the reflective pass. types is private, so
 * addToJSON writes it as an array of strings.
 */
public class MapMarkersRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected double latitude;
    protected double longitude;
    protected String version;
    private List<String> types;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
    public void setVersion(String version)
    {
        this.version = version;
    }
    public void setTypes(List<String> types)
    {
        // Keeps the caller's list reference rather than a copy, so changes made to that list
        // before the send show up in the JSON.
        this.types = types;
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
        // With no types set the key is absent, not an empty array.
        if (types != null)
        {
            builder.append(",\"types\":[");
            // sep is empty before the first element and a comma after it. So ["a","b"] gives
            // ,"types":["a","b"] with no leading or trailing comma, and an empty list gives
            // ,"types":[].
            String sep = "";
            for (String type : types)
            {
                builder.append(sep);
                builder.append(String.format("\"%s\"", type));
                sep = ",";
            }
            builder.append("]");
        }
    }

    @Override
    public BaseResponse createResponse()
    {
        return new MapMarkersResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetMapMarkers";
    }
}
