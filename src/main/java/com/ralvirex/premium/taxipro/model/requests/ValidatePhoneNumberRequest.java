/*
 * Builds the ValidatePhoneNumber call with a phone number and a validation code, and pairs it with
 * ValidatePhoneNumberResponse. It sends the same fields as ValidateEmailAddressRequest without the
 * e-mail address. Both are plain strings, so addToJSON adds nothing and an unset one stays null.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidatePhoneNumberResponse;

/**
 * Asks the server to text the validation code. All fields go out through the reflective pass.
 */
public class ValidatePhoneNumberRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String phoneNumber;
    protected String validationCode;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
    public void setValidationCode(String validationCode)
    {
        // Kept as a String, so leading zeros in a code survive; no length or digit check is made
        // here.
        this.validationCode = validationCode;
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
        return new ValidatePhoneNumberResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "ValidatePhoneNumber";
    }
}
