package com.ralvirex.premium.taxipro.model.entities;

/**
 * Result of a login or registration: the session token and the user's profile.
 */
public class Login
{
    private String token;
    private Profile profile = new Profile();

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    /**
     * Never null: the response parsers fill the profile in place.
     */
    public Profile getProfile()
    {
        return profile;
    }
}
