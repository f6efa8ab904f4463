/*
 * Builds the RateJourney call with a rating name, free-text feedback and the bookingId of the
 * journey, and pairs it with RateJourneyResponse. All three are plain fields, so addToJSON adds
 * nothing. An unset bookingId goes out as 0. An unset rating stays null, which differs from the
 * empty rating that means none.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RateJourneyResponse;

/**
 * rating is a rating name such as "FiveStar", or "" for none. All fields go out through the
 * reflective pass.
 */
public class RateJourneyRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String rating;
    protected String feedback;
    protected int bookingId;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setRating(String rating)
    {
        // The name is stored without being checked against the known rating names, so a misspelt
        // one goes out as is.
        this.rating = rating;
    }
    public void setFeedback(String feedback)
    {
        this.feedback = feedback;
    }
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
        return new RateJourneyResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "RateJourney";
    }
}
