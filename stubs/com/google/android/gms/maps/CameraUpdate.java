/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), which no registry here serves.
 * A change to a camera: a new target and/or zoom, a zoom step, or a pan by screen pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final float mZoomBy;
    private final float mScrollX, mScrollY;

    CameraUpdate(LatLng target, float zoom, float zoomBy, float scrollX, float scrollY) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
        mScrollX = scrollX;
        mScrollY = scrollY;
    }

    CameraPosition applyTo(CameraPosition from) {
        LatLng target = mTarget != null ? mTarget : from.target;
        float zoom = Float.isNaN(mZoom) ? from.zoom : mZoom;
        zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom + mZoomBy));
        if (mScrollX != 0 || mScrollY != 0) {
            double[] p = GoogleMap.toWorld(target, zoom);
            target = GoogleMap.fromWorld(p[0] + mScrollX, p[1] + mScrollY, zoom);
        }
        return new CameraPosition(target, zoom);
    }
}
