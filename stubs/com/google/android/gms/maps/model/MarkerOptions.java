/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), which no registry here serves.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in shows no info windows, so a title changes nothing. */
    public MarkerOptions title(String title) {
        return this;
    }
}
