package com.ralvirex.premium.taxipro.model.entities;

/**
 * A point of a route to be looked up.
 */
public class MapPoint
{
    private double latitude;
    private double longitude;

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
