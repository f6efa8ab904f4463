/*
 * Asks GetBookingList for one page of bookings, chosen by page and pageSize, and pairs the request
 * with BookingListResponse. Both fields are ints, so a page left unset goes out as 0, which lies
 * below the first page, 1.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;

/**
 * page (from 1) and pageSize go out through the reflective pass.
 */
public class BookingListRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int page;
    protected int pageSize;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setPage(int page)
    {
        // Takes the value as given; nothing here keeps it at 1 or above, or keeps pageSize
        // positive.
        this.page = page;
    }
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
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
        return new BookingListResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetBookingList";
    }
}
