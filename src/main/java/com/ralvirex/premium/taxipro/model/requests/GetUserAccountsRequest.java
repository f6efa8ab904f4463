/*
 * Sends the GetBookingAccounts operation with no fields of its own, so only the base client, agent
 * and token entries go out; the reply is parsed into a GetUserAccountsResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetUserAccountsResponse;

public class GetUserAccountsRequest extends BaseRequest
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
        return new GetUserAccountsResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetBookingAccounts";
    }
}
