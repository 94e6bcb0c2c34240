package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for Google Analytics (play-services-analytics is not served here): keeps the app-wide
 * opt-out and hands out trackers that log their hits instead of sending them.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics __instance;

    private boolean _appOptOut;
    private final HashMap<String, Tracker> _trackers = new HashMap<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (__instance == null) {
            __instance = new GoogleAnalytics();
        }
        return __instance;
    }

    public boolean getAppOptOut() {
        return _appOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        _appOptOut = optOut;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = _trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId);
            _trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
