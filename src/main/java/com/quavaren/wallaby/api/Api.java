package com.quavaren.wallaby.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An outside service named by the config, with its settings. APIs with settings of their own are
 * subclasses, built by fromJson.
 */
public class Api {
    public final ApiType _type;
    public final JSONObject _json;

    protected Api(JSONObject json) throws JSONException {
        _json = json;
        _type = ApiType.valueOf(json.getString("type"));
    }

    public static Api fromJson(JSONObject json) throws JSONException {
        switch (ApiType.valueOf(json.getString("type"))) {
            case FACEBOOK:
                return new Facebook(json);
            case JACAPUSH:
                return new JacaPush(json);
            case GOOGLE_ANALYTICS:
                return new GoogleAnalyticsApi(json);
            case REGISTRATION:
                return new RegistrationApi(json);
            default:
                return new Api(json);
        }
    }

    /** The APIs as the JSON array they came in. */
    public static String toJsonString(List<Api> apis) {
        JSONArray array = new JSONArray();
        if (apis != null) {
            for (Api api : apis) {
                array.put(api._json);
            }
        }
        return array.toString();
    }
}
