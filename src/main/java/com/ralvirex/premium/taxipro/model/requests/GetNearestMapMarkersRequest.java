/*
 * Asks for up to maximum map markers near a coordinate, and the reply is parsed into a
 * GetNearestMapMarktersResponse. All four fields are protected, so the base class's reflection
 * emits them under their own names and addToJSON adds nothing.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetNearestMapMarktersResponse;

public class GetNearestMapMarkersRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected double latitude;
    protected double longitude;
    protected int maximum;
    protected boolean includeGoogle;

    // ****************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************
    public GetNearestMapMarkersRequest()
    {
        // A fresh request sends includeGoogle as a bare true and maximum as 10 unless a setter
        // changes them.
        includeGoogle = true;
        maximum = 10;
    }

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public double getLatitude()
    {
        return latitude;
    }
    /**
     * Latitude and longitude go out through %f with six decimals, so 0.12345678 is sent as
     * 0.123457, and an unset value as 0.000000.
     */
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }
    public double getLongitude()
    {
        return longitude;
    }
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
    public int getMaximum()
    {
        return maximum;
    }
    /**
     * The value is sent unchanged, including zero or a negative number.
     */
    public void setMaximum(int maximum)
    {
        this.maximum = maximum;
    }
    public boolean isIncludeGoogle()
    {
        return includeGoogle;
    }
    public void setIncludeGoogle(boolean includeGoogle)
    {
        this.includeGoogle = includeGoogle;
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
    }

    @Override
    public BaseResponse createResponse()
    {
        return new GetNearestMapMarktersResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetNearestMapMarkers";
    }
}
