package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingEventsResponse;

/**
 * Has no fields of its own: the token names the user whose booking events come back.
 */
public class BookingEventsRequest extends BaseRequest
{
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
        return new BookingEventsResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetBookingEvents";
    }
}
