/*
 * Stand-in for Google Maps' MapView (com.google.android.gms.maps), which no registry here serves.
 * A plain view that holds one GoogleMap and draws its polygons and markers over a flat background
 * (no tiles), the camera target at its centre. A one-finger drag pans the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX, mLastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Always gives the one map at once, unlike Google Maps, where getMap() may return null when
     * the map is not ready.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Only one-finger drags are handled, so a pinch neither zooms nor pans, unlike
                    // Google Maps, where it zooms.
                    mMap.moveCamera(CameraUpdateFactory.scrollBy(mLastX - event.getX(), mLastY - event.getY()));
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffe8e4d8);
        CameraPosition camera = mMap.getCameraPosition();
        double[] centre = GoogleMap.toWorld(camera.target, camera.zoom);
        for (Object shape : mMap.shapes()) {
            if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                Path path = new Path();
                List<LatLng> points = polygon.getPoints();
                for (int i = 0; i < points.size(); i++) {
                    float[] p = toScreen(points.get(i), camera.zoom, centre);
                    if (i == 0)
                        path.moveTo(p[0], p[1]);
                    else
                        path.lineTo(p[0], p[1]);
                }
                path.close();
                drawShape(canvas, polygon.getFillColor(), polygon.getStrokeColor(), polygon.getStrokeWidth(), path);
            }
        }
        for (Object shape : mMap.shapes()) {
            if (shape instanceof Marker) {
                Marker marker = (Marker) shape;
                float[] p = toScreen(marker.getPosition(), camera.zoom, centre);
                Drawable icon = marker.getIconResourceId() != 0
                        ? getResources().getDrawable(marker.getIconResourceId(), null) : null;
                if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                    // Anchored at the middle of its bottom edge, as map markers are.
                    int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                    icon.setBounds((int) p[0] - w / 2, (int) p[1] - h, (int) p[0] + w / 2, (int) p[1]);
                    icon.draw(canvas);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(Color.RED);
                    // A marker with no usable icon is drawn as a red dot centred on its position,
                    // unlike Google Maps, whose default marker is a pin anchored at its tip.
                    canvas.drawCircle(p[0], p[1], 8 * getResources().getDisplayMetrics().density, mPaint);
                }
            }
        }
    }

    private float[] toScreen(LatLng point, float zoom, double[] centre) {
        double[] p = GoogleMap.toWorld(point, zoom);
        return new float[] {
                (float) (p[0] - centre[0] + getWidth() / 2.0),
                (float) (p[1] - centre[1] + getHeight() / 2.0) };
    }

    private void drawShape(Canvas canvas, int fillColor, int strokeColor, float strokeWidth, Path path) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(fillColor);
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(strokeColor);
        mPaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, mPaint);
    }
}
