package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker (play-services-analytics is not served here): a hit is
 * logged and kept, unless the app has opted out.
 */
public class Tracker {
    private final GoogleAnalytics _analytics;
    private final String _trackingId;
    public final ArrayList<Map<String, String>> _sentHits = new ArrayList<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        _analytics = analytics;
        _trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        if (_analytics.getAppOptOut()) {
            return;
        }
        _sentHits.add(params);
        Log.i("GoogleAnalytics", _trackingId + " " + params);
    }
}
