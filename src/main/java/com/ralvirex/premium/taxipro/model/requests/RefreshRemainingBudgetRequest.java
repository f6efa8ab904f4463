/*
 * Fetches one booking account with its budget refreshed, under
 * GetBookingAccountWithRefreshedBudget, and the reply is parsed into a
 * RefreshRemainingBudgetResponse. accountId is protected, so the base class's reflection emits it.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RefreshRemainingBudgetResponse;

public class RefreshRemainingBudgetRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String accountId;

    // ****************************************************************************
    // GETTER & SETTER
    // ****************************************************************************
    public String getAccountId()
    {
        return accountId;
    }
    public void setAccountId(String accountId)
    {
        // accountId is a String, so it is sent quoted and escaped, and it is left out when null.
        this.accountId = accountId;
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
        return new RefreshRemainingBudgetResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetBookingAccountWithRefreshedBudget";
    }
}
