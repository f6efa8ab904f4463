/*
 * Glides a map marker toward each posted position in equal steps, one per 100 ms tick, spread over
 * the time since the previous post. The steps run on a background thread that hands each marker
 * update to the UI thread. Before a new animation starts, the current one is stopped by raising
 * EXIT_LOOP and spinning until its thread ends. x1 and y1 hold the marker's current position and
 * are shared with the worker thread; x is used as longitude and y as latitude.
 */
package com.belterel.util;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SmoothLocationTracker {
    private Activity mActivity;
    private int mUniqueCabId;
    private Marker mMarker;
    private Thread mThread;

    private double x1;
    private double y1;
    private long t1;

    private final long duration = 100;

    /**
     * Static, so raising it in one tracker also stops the loops of every other tracker; the
     * constructor lowers it again.
     */
    private static volatile boolean EXIT_LOOP = false;

    public SmoothLocationTracker(Activity activity, int cab_id, double x_pos, double y_pos, Marker marker) {
        EXIT_LOOP = false;

        mActivity = activity;
        mUniqueCabId = cab_id;
        x1 = x_pos;
        y1 = y_pos;
        mMarker = marker;
        t1 = System.currentTimeMillis();

        mMarker.setPosition(new LatLng(y1, x1));
    }

    /**
     * Splits the elapsed time into 100 ms steps. For example, 450 ms since the last post gives t =
     * 4, and each step moves a quarter of the distance. Under 100 ms gives t = 0, so the worker
     * runs no steps. A new cab id first moves the start onto the new position, so dx and dy are 0.
     */
    public void postNewPostion(int cab_id, double x_pos, double y_pos) {
        // The previous worker must be finished before x1 and y1 are rebased and a new worker is
        // started on them.
        if(mThread != null) {
            EXIT_LOOP = true;

            while(mThread.isAlive());

            EXIT_LOOP = false;
        }

        if(cab_id != mUniqueCabId) {
            x1 = x_pos;
            y1 = y_pos;

            mUniqueCabId = cab_id;
        }

        long t2 = System.currentTimeMillis();

        int t = (int) ((t2 - t1) / duration);

        double dx = x_pos - x1;
        double dy = y_pos - y1;

        double vx = dx/t;
        double vy = dy/t;

        UpdateMarker updater = new UpdateMarker(vx, vy, t);

        mThread = new Thread(updater);
        mThread.start();

        t1 = t2;
    }

    public void cancelAll() {
        EXIT_LOOP = true;
    }

    /**
     * Advances the shared position by one velocity step per tick and posts the marker update,
     * until its step count runs out or EXIT_LOOP is raised.
     */
    private class UpdateMarker implements Runnable {

        private double x_velocity, y_velocity;
        private int timer;
        private Runnable updateUI;

        UpdateMarker(double vx, double vy, int t) {
            x_velocity = vx;
            y_velocity = vy;
            timer = t;

            updateUI = new Runnable() {
                @Override
                public void run() {
                    mMarker.setPosition(new LatLng(y1, x1));
                }
            };
        }


        @Override
        public void run() {
            while(!EXIT_LOOP && timer > 0 && mMarker != null) {
                long sleep_timer = System.currentTimeMillis();

                x1 += x_velocity;
                y1 += y_velocity;

                mActivity.runOnUiThread(updateUI);

                timer--;

                try {
                    // Subtracts the time this tick has already spent, so each tick lasts about 100
                    // ms in total.
                    Thread.sleep(Math.max(0, duration - (System.currentTimeMillis() - sleep_timer)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
