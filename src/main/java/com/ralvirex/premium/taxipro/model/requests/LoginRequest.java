/*
 * Builds the Login call from the account name, the hashed password and three version strings, and
 * pairs it with LoginResponse. The setters only store values, so the caller must hash the password
 * before calling setPassword. The test helper in AccountJobsTest does this with
 * Extensions.getMD5String. Fields left unset stay null.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;

/**
 * All fields go out through the reflective pass. password is the MD5 of the clear password.
 */
public class LoginRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String username;
    protected String password;
    protected String version;
    protected String osVersion;
    protected String deviceVersion;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setUsername(String username)
    {
        // The test helper passes the sign-in e-mail address here, so username can carry an e-mail.
        this.username = username;
    }
    public void setPassword(String password)
    {
        // The value is sent unchanged, so passing the clear password here would send it instead of
        // its MD5.
        this.password = password;
    }
    public void setVersion(String version)
    {
        this.version = version;
    }
    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }
    public void setDeviceVersion(String deviceVersion)
    {
        this.deviceVersion = deviceVersion;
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
        return new LoginResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "Login";
    }
}
