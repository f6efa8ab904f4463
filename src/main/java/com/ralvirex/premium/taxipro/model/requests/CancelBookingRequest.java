/*
 * Builds the CancelBooking call for one booking, identified by its int bookingId, and pairs it
 * with CancelBookingResponse. bookingId is the only field this class sends. The setter stores any
 * value, zero or negative included, without a check.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CancelBookingResponse;

/**
 * bookingId goes out through the reflective pass, as 0 if never set.
 */
public class CancelBookingRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int bookingId;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setBookingId(int bookingId)
    {
        this.bookingId = bookingId;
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
        // The reply is read into a new CancelBookingResponse on each call.
        return new CancelBookingResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "CancelBooking";
    }
}
