/*
 * Sends the GetDefaultCreditCard operation with no fields of its own, so only the base entries go
 * out; the reply is a DefaultCreditCardResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;

public class DefaultCreditCardRequest extends BaseRequest
{
    @Override
    protected void addToJSON(StringBuilder builder)
    {

    }

    @Override
    public BaseResponse createResponse()
    {
        return new DefaultCreditCardResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetDefaultCreditCard";
    }

}
