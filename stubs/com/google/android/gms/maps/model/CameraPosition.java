/*
 * Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model), which no registry here serves.
 * Where the map looks: the point at its centre and the zoom level (no tilt or bearing).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
