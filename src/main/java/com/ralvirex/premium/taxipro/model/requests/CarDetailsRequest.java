/*
 * Asks for the car details of one booking under GetCarDetails, with the reply parsed into a
 * CarDetailsResponse. bookingId is a protected field, so the base class's reflection emits it as
 * "bookingId" and addToJSON adds nothing.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CarDetailsResponse;

public class CarDetailsRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int bookingId;

    // *******************************************************************
    // addToJSON
    // *******************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
    }

    // *******************************************************************
    // getRequestMethod
    // *******************************************************************
    @Override
    public String getRequestMethod()
    {
        return "GetCarDetails";
    }

    // *******************************************************************
    // getBookingId
    // *******************************************************************
    public int getBookingId()
    {
        return bookingId;
    }

    // *******************************************************************
    // SetBookingId
    // *******************************************************************
    public void setBookingId(int bookingId)
    {
        // An unset id is still sent, as 0, because a primitive int is never null and so is never
        // skipped.
        this.bookingId = bookingId;
    }

    // *******************************************************************
    // CreateResponse
    // *******************************************************************
    @Override
    public BaseResponse createResponse()
    {
        return new CarDetailsResponse();
    }
}
