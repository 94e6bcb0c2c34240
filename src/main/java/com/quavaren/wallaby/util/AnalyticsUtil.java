package com.quavaren.wallaby.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quavaren.wallaby.EventTrackerInterface;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.GoogleAnalyticsApi;
import com.quavaren.wallaby.data.AppConfig;

import java.util.HashMap;

/**
 * Logs the app's events to the trackers of the config's Google Analytics APIs, honouring the
 * user's opt-out from the settings screen.
 */
public class AnalyticsUtil {
    private final Context _context;
    private AppConfig _appConfig;
    private final HashMap<String, Tracker> _trackers = new HashMap<>();

    public AnalyticsUtil(Context context, AppConfig appConfig) {
        _context = context.getApplicationContext();
        _appConfig = appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        _appConfig = appConfig;
        _trackers.clear();
    }

    /** Applies the saved opt-out and makes a tracker for each analytics API of the config. */
    public void initialize() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(_context);
        analytics.setAppOptOut(_context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("com.quavaren.wallaby.GOOGLE_ANALYTICS_OPT_OUT", false));
        if (_appConfig != null && _trackers.isEmpty()) {
            for (Api api : _appConfig._apis) {
                if (api instanceof GoogleAnalyticsApi) {
                    String trackingId = ((GoogleAnalyticsApi) api)._trackingId;
                    _trackers.put(trackingId, analytics.newTracker(trackingId));
                }
            }
        }
    }

    /** One hit per tracker: the event type as action, the arguments as label. */
    public void logEvent(EventTrackerInterface.EventType type, String... args) {
        HashMap<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ea", type.name());
        hit.put("&el", String.join(" ", args));
        for (Tracker tracker : _trackers.values()) {
            tracker.send(hit);
        }
    }
}
