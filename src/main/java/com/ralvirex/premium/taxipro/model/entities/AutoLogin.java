package com.ralvirex.premium.taxipro.model.entities;

/**
 * Stored credentials for logging in again at start-up: the user name and the MD5 of the password.
 */
public class AutoLogin
{
    private String userName;
    private String password;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
