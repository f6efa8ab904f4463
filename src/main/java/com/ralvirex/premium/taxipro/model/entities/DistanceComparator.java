/*
 * Comparator that sorts NewFormatAddress values by straight-line distance in metres from a point
 * fixed at construction, using Android's Location.distanceBetween.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.location.Location;

import java.util.Comparator;

/**
 * Orders addresses by their distance from a fixed point, nearest first.
 */
public class DistanceComparator implements Comparator<NewFormatAddress>
{
    private double latitude;
    private double longitude;

    public DistanceComparator(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int compare(NewFormatAddress lhs, NewFormatAddress rhs)
    {
        // Both distances are recomputed on every call, so sorting n addresses costs about n log n
        // distance computations.
        return Float.compare(distanceTo(lhs), distanceTo(rhs));
    }

    private float distanceTo(NewFormatAddress address)
    {
        // distanceBetween writes the distance into element 0 of the array it is given.
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), distance);
        return distance[0];
    }
}
