package com.ralvirex.premium.taxipro.model.entities;

/**
 * The push registration id kept for the app version it was obtained with.
 */
public class PushNotificationId
{
    private String registrationId;
    private int version;

    public String getRegistrationId()
    {
        return registrationId;
    }

    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }
}
