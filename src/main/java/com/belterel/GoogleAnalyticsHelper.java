/*
 * Enum singleton that wraps Google Analytics. It creates trackers lazily, keeping one per
 * TrackerName, and stores the user's opt-in in the "settings" shared preferences. Callers take an
 * Event by name from getEvent, fill in its category, action and label, then pass it to sendEvent.
 * sendEvent sends the event only when analytics is enabled, and in every case it blanks the event
 * and drops it from the map. Screen views go through sendScreenName under the same enabled check.
 */
package com.belterel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public enum GoogleAnalyticsHelper {
    INSTANCE;

    private static final String GOOGLE_ANALYTICS_SHARED_PREF = "google_analytics_enabled";
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    public enum TrackerName{
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }
    private Map<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private Map<String, Event> mEvents = new HashMap<String, Event>();

    public class Event{
        public String category;
        public String action;
        public String label;
    }

    /**
     * On the first request for an id it builds a tracker and caches it. APP_TRACKER is configured
     * from the app_tracker XML resource, and the other two ids from PROPERTY_ID.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(TaxiProApp.getInstance ());
            Tracker t;
            if(trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker (R.xml.app_tracker);
            }else {
                t = analytics.newTracker(PROPERTY_ID);
            }

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public void setGoogleAnalyticsEnabled(boolean enableGoogleAnalytics) {
        SharedPreferences settings = TaxiProApp.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.edit().putBoolean(GOOGLE_ANALYTICS_SHARED_PREF, enableGoogleAnalytics).commit();
    }

    public boolean isGoogleAnalyticsEnabled() {
        SharedPreferences settings = TaxiProApp.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to false, so nothing is sent until setGoogleAnalyticsEnabled(true) has been
        // stored.
        return settings.getBoolean(GOOGLE_ANALYTICS_SHARED_PREF, false);
    }

    /**
     * Returns the same Event for the same name until sendEvent removes it; after that a fresh one
     * is made.
     */
    public synchronized Event getEvent(String activityName){
        Event event;

        if(mEvents.containsKey(activityName)){
            event = mEvents.get(activityName);
        }else {
            event = new Event();
            mEvents.put(activityName, event);
        }

        return event;
    }


    public synchronized void sendEvent(Event event, TrackerName trackerName){

        if(isGoogleAnalyticsEnabled() && event != null) {
            Tracker tracker = getTracker(trackerName);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(event.category)
                    .setAction(event.action)
                    .setLabel(event.label)
                    .build());
        }

        // Runs even when sending is disabled, so a filled event never lingers for the next caller
        // of getEvent.
        if(event != null) {
            event.category = "";
            event.action = "";
            event.label = "";
            // the map is keyed by name, so remove the event by value
            mEvents.values().remove(event);
        }
    }

    public void sendScreenName(String screen, TrackerName trackerName){
        // An empty screen name sends nothing.
        if(isGoogleAnalyticsEnabled() && !screen.isEmpty()) {
            Tracker tracker = getTracker(trackerName);
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
