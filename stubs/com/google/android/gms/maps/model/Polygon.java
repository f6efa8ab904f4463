/*
 * Stand-in for Google Maps' Polygon (com.google.android.gms.maps.model), which no registry here serves.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final Marker.Owner mOwner;
    private final PolygonOptions mOptions;

    public Polygon(Marker.Owner owner, PolygonOptions options) {
        mOwner = owner;
        // Later changes to these options still show here, whereas Google Maps copies them instead.
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mOptions.points);
    }

    public float getStrokeWidth() {
        return mOptions.strokeWidth;
    }

    public int getStrokeColor() {
        return mOptions.strokeColor;
    }

    public int getFillColor() {
        return mOptions.fillColor;
    }

    public void remove() {
        mOwner.onRemoved(this);
    }
}
