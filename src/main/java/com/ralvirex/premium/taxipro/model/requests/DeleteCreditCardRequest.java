/*
 * Invalidates one stored credit card by id under the InvalidateCreditCard operation, and the reply
 * is a DeleteCreditCardResponse. creditCardId is protected, so the base class's reflection emits
 * it.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteCreditCardResponse;

public class DeleteCreditCardRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int creditCardId;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public int getCreditCardId()
    {
        return creditCardId;
    }
    /**
     * A primitive int, so an id that was never set is still sent as creditCardId: 0 rather than
     * left out.
     */
    public void setCreditCardId(int creditCardId)
    {
        this.creditCardId = creditCardId;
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
        return new DeleteCreditCardResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "InvalidateCreditCard";
    }
}
