/*
 * Asks for point-of-interest cache operations from a starting date under GetPoiCacheOperations,
 * and the reply is a POICacheResponse. fromDate is a protected String, so the base class's
 * reflection sends it.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.POICacheResponse;

public class POICacheRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String fromDate;

    // ****************************************************************************
    // SETTERS & GETTERS
    // ****************************************************************************

    public void setFromDate(String date)
    {
        // Stored and sent as raw text, not through the Date formatter, so it keeps exactly the
        // format the caller passes.
        fromDate = date;
    }

    public String getFromDate()
    {
        return fromDate;
    }

    // ****************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************

    public POICacheRequest()
    {
        // A new request starts with a fixed value, so fromDate is sent unless it is set to null,
        // which drops the key.
        fromDate = "2014-01-01";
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
        return new POICacheResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetPoiCacheOperations";
    }
}
