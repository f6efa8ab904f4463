/*
 * Plain bean of a car's position and progress fields, each set individually without checks;
 * CarDetails extends it, so all of these fields are part of every CarDetails too.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

/**
 * Where the car of a tracked booking is, and how far and how long it is from the pickup.
 */
public class CarLocation
{
    /**
     * The unit is not fixed here; Extensions.toDistance takes kilometres as a float, so this
     * double needs a cast to be passed there.
     */
    private double distance;
    private int etaSeconds;
    private Calendar locationDateTime;
    /**
     * Latitude and longitude both default to 0.0, so an unset location reads as the real point (0,
     * 0).
     */
    private double locationLatitude;
    private double locationLongitude;

    public double getDistance()
    {
        return distance;
    }

    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    public int getEtaSeconds()
    {
        return etaSeconds;
    }

    public void setEtaSeconds(int etaSeconds)
    {
        this.etaSeconds = etaSeconds;
    }

    public void setLocationDateTime(Calendar locationDateTime)
    {
        this.locationDateTime = locationDateTime;
    }

    public double getLocationLatitude()
    {
        return locationLatitude;
    }

    public void setLocationLatitude(double locationLatitude)
    {
        this.locationLatitude = locationLatitude;
    }

    public double getLocationLongitude()
    {
        return locationLongitude;
    }

    public void setLocationLongitude(double locationLongitude)
    {
        this.locationLongitude = locationLongitude;
    }
}
