/*
 * Builds the Register call for a new account from an e-mail, a full name, a phone number, the
 * password in two forms and the app version, and pairs it with RegisterResponse. The setters only
 * store values, so the caller must set password to the hash of the same text given to
 * setClearPassword. Nothing here derives one from the other or checks that they match. Unset
 * fields stay null.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RegisterResponse;

/**
 * All fields go out through the reflective pass. password is the MD5 of clearPassword.
 */
public class RegisterRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String email;
    protected String fullName;
    protected String phone;
    protected String password;
    protected String clearPassword;
    protected String version;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setEmail(String email)
    {
        this.email = email;
    }
    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }
    public void setPhone(String phone)
    {
        this.phone = phone;
    }
    public void setPassword(String password)
    {
        // Expects the MD5 already computed, as Extensions.getMD5String does for the login hash in
        // the tests.
        this.password = password;
    }
    public void setClearPassword(String clearPassword)
    {
        this.clearPassword = clearPassword;
    }
    public void setVersion(String version)
    {
        this.version = version;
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
        return new RegisterResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "Register";
    }
}
