/*
 * Mutable pair of doubles with plain getters and setters; VendorCoverage keeps one as its centre
 * and lets the parser fill it in place.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A latitude/longitude pair.
 */
public class Coord
{
    /**
     * Both start at 0.0, so a Coord that was never filled reads as latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
}
