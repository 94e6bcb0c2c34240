/*
 * Reads applicationId from the API's JSON; a missing key throws JSONException and so fails the
 * whole AppConfig.
 */
package com.quavaren.wallaby.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The Facebook SDK's application id. */
public class Facebook extends Api {
    public final String _applicationId;

    Facebook(JSONObject json) throws JSONException {
        super(json);
        _applicationId = json.getString("applicationId");
    }
}
