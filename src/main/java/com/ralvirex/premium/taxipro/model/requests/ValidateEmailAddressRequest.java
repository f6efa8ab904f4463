/*
 * Builds the ValidateEmailAddress call with a phone number, an e-mail address and a validation
 * code, and pairs it with ValidateEmailAddressResponse. All three are plain strings, so addToJSON
 * adds nothing and any field left unset stays null. Nothing here checks the address format or ties
 * the code to either contact.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidateEmailAddressResponse;

/**
 * Asks the server to e-mail the validation code. All fields go out through the reflective pass.
 */
public class ValidateEmailAddressRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String phoneNumber;
    protected String emailAddress;
    protected String validationCode;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
    public void setEmailAddress(String emailAddress)
    {
        // Taken as given, with no trimming or case folding.
        this.emailAddress = emailAddress;
    }
    public void setValidationCode(String validationCode)
    {
        // Stored as a String, so a code with leading zeros keeps them.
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
        return new ValidateEmailAddressResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "ValidateEmailAddress";
    }
}
