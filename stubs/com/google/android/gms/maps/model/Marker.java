/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), which no registry here serves.
 * A marker on a map stand-in; it may be moved from any thread (the map redraws itself).
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map that shows a marker, told when the marker moves or goes. */
    public interface Owner {
        void onChanged();
        void onRemoved(Object shape);
    }

    private final Owner mOwner;
    private volatile LatLng mPosition;
    private final BitmapDescriptor mIcon;

    public Marker(Owner owner, MarkerOptions options) {
        mOwner = owner;
        mPosition = options.position;
        mIcon = options.icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOwner.onChanged();
    }

    /** The drawable resource of the marker's icon, 0 for the default marker. */
    public int getIconResourceId() {
        return mIcon.resourceId;
    }

    public void remove() {
        mOwner.onRemoved(this);
    }
}
