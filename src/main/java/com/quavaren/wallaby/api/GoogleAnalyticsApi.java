package com.quavaren.wallaby.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The Google Analytics property events are logged to. */
public class GoogleAnalyticsApi extends Api {
    public final String _trackingId;

    GoogleAnalyticsApi(JSONObject json) throws JSONException {
        super(json);
        _trackingId = json.getString("trackingId");
    }
}
