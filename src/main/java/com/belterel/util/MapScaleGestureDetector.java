/*
 * Turns each pinch step reported by ScaleGestureDetector into a relative zoom of the Google Map.
 */
package com.belterel.util;

import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public class MapScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    GoogleMap mMap;

    public MapScaleGestureDetector(GoogleMap map) {
        mMap = map;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mMap != null) {
            // Translate the pinch scale factor into a zoom-level delta
            float zoom = (detector.getScaleFactor() - 1) * 4;

            // With a scale factor of 1.25, (1.25 - 1) * 4 = 1, one zoom level in; 0.9 gives -0.4,
            // a zoom out.
            CameraUpdate update = CameraUpdateFactory.zoomBy(zoom);
            // A 1 ms duration makes each step nearly instant, and the null callback means nothing
            // is told when it ends.
            mMap.animateCamera(update, 1, null);
        }

        // Returning true tells the detector the event was handled, so the next scale factor is
        // measured from this point rather than building up from the gesture's start.
        return true;
    }
}
