/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps), which no registry here serves.
 * The map stand-in draws no zoom or my-location buttons, so turning them off changes nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
