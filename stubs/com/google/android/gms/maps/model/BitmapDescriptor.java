/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), which no registry here serves.
 * Names a marker's image: a drawable resource, or 0 for the default marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
