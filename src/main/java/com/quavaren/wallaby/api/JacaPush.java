package com.quavaren.wallaby.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The push service and the topics a user may subscribe to. */
public class JacaPush extends Api {
    public final ArrayList<String> _topics = new ArrayList<>();

    JacaPush(JSONObject json) throws JSONException {
        super(json);
        JSONArray topics = json.optJSONArray("topics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            _topics.add(topics.getString(i));
        }
    }
}
