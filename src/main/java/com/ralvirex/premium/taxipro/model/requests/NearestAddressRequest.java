/*
 * Holds a point for the GetNearestAddress lookup and pairs it with NearestAddressResponse. Unlike
 * the other requests here it has getters as well as setters, because the code that answers it
 * reads latitude and longitude back out of the request. Both fields are primitives, so an unset
 * one reads as 0.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;

/**
 * Never sent: Communicator answers it from the platform Geocoder with the latitude and
 * longitude.
 */
public class NearestAddressRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected double latitude;
    protected double longitude;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public double getLatitude()
    {
        // Returns the stored value unchanged; it is 0.0 until setLatitude is called.
        return latitude;
    }
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }
    public double getLongitude()
    {
        // Like getLatitude, this is 0.0 until setLongitude is called.
        return longitude;
    }
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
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
        return new NearestAddressResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetNearestAddress";
    }
}
