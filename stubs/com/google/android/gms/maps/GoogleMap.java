/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which no registry here serves.
 * Keeps the camera, markers and polygons in memory and has its MapView draw them; there are no tiles.
 * The camera moves at once (animations take no time), and the camera change listener is told on the main
 * thread once the moves of one turn of the main looper are done.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap implements Marker.Owner {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    private static final double TILE_SIZE = 256;

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Object> mShapes = Collections.synchronizedList(new ArrayList<Object>());
    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraChangeListener mOnCameraChangeListener;

    private final Runnable mReportCamera = new Runnable() {
        @Override
        public void run() {
            if (mOnCameraChangeListener != null)
                mOnCameraChangeListener.onCameraChange(mCamera);
        }
    };

    GoogleMap(View view) {
        mView = view;
    }

    public final CameraPosition getCameraPosition() {
        return mCamera;
    }

    public final void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
        mView.postInvalidate();
        mHandler.removeCallbacks(mReportCamera);
        mHandler.post(mReportCamera);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public final Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public final Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, options));
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** What the map shows, for a run or a test to read (the stand-in draws no tiles). */
    public final List<Marker> getMarkers() {
        return shapes(Marker.class);
    }

    public final List<Polygon> getPolygons() {
        return shapes(Polygon.class);
    }

    @Override
    public void onChanged() {
        mView.postInvalidate();
    }

    @Override
    public void onRemoved(Object shape) {
        mShapes.remove(shape);
        mView.postInvalidate();
    }

    List<Object> shapes() {
        synchronized (mShapes) {
            return new ArrayList<Object>(mShapes);
        }
    }

    private <T> T add(T shape) {
        mShapes.add(shape);
        mView.postInvalidate();
        return shape;
    }

    private <T> List<T> shapes(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Object shape : shapes())
            if (type.isInstance(shape))
                result.add(type.cast(shape));
        return result;
    }

    /** Web Mercator: the pixel of a point in a world 256 * 2^zoom pixels wide. */
    static double[] toWorld(LatLng point, float zoom) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[] {
                (point.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }
}
