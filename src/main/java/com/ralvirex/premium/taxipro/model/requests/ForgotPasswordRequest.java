/*
 * Sends the SendPasswordEmail operation for an email address, and the reply is a
 * ForgotPasswordResponse. email is a protected field, so the base class's reflection emits it.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ForgotPasswordResponse;

public class ForgotPasswordRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String email;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public String getEmail()
    {
        return email;
    }
    /**
     * A null email leaves the key out entirely; otherwise the String formatter escapes any quotes,
     * backslashes and newlines in it.
     */
    public void setEmail(String email)
    {
        this.email = email;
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
        return new ForgotPasswordResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "SendPasswordEmail";
    }
}
