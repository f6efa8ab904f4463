/*
 * Carries a free-text address search around a point to the server method GetAddressListByQuery,
 * and pairs it with AddressListByQueryResponse for the reply. The caller fills the fields through
 * the setters before the request is serialised. None of the fields is private, so addToJSON adds
 * nothing. latitude, longitude and radius are primitives, so an unset one still goes out as 0,
 * while a string left unset stays null.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.AddressListByQueryResponse;

/**
 * All fields go out through the reflective pass. countryCode is set only by the Colombian
 * search and is left out while null.
 */
public class AddressListByQueryRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String query;
    protected double latitude;
    protected double longitude;
    protected int radius;
    protected String countryCode;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setQuery(String query)
    {
        this.query = query;
    }
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
    public void setRadius(int radius)
    {
        this.radius = radius;
    }
    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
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
        // A fresh response object is made on every call, so no reply state is shared between two
        // sends of this request.
        return new AddressListByQueryResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetAddressListByQuery";
    }
}
