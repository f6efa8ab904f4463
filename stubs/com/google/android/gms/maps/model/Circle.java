/*
 * Stand-in for Google Maps' Circle (com.google.android.gms.maps.model), which no registry here serves.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final Marker.Owner mOwner;
    private final CircleOptions mOptions;

    public Circle(Marker.Owner owner, CircleOptions options) {
        mOwner = owner;
        mOptions = options;
    }

    public LatLng getCenter() {
        return mOptions.center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return mOptions.radius;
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
