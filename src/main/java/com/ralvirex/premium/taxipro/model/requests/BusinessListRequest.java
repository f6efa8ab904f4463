/*
 * Builds the GetBusinessList call from a position and a street given both by id and by name, and
 * pairs it with BusinessListResponse for the reply. The setters only store values. Nothing checks
 * that streetId and streetName name the same street, or that the point lies on it. Strings left
 * unset stay null, while unset coordinates go out as 0.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BusinessListResponse;

/**
 * Asks for the houses and businesses on one street. All fields go out through the reflective
 * pass.
 */
public class BusinessListRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected double latitude;
    protected double longitude;
    /**
     * Kept as a String, so the id goes out exactly as the caller passes it, with no numeric
     * parsing.
     */
    protected String streetId;
    protected String streetName;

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
    public void setStreetId(String streetId)
    {
        this.streetId = streetId;
    }
    public void setStreetName(String streetName)
    {
        this.streetName = streetName;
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
        return new BusinessListResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetBusinessList";
    }
}
