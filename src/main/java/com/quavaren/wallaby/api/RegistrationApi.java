package com.quavaren.wallaby.api;

import android.app.Activity;

import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.feature.Feature;

import org.json.JSONException;
import org.json.JSONObject;

/** The sign-in service; it builds the client for the registration feature. */
public class RegistrationApi extends Api {
    RegistrationApi(JSONObject json) throws JSONException {
        super(json);
    }

    /** The feature's "welcome" flag asks for a welcome when the session starts. */
    public RegistrationClient getClient(Activity activity, RegistrationFeatureProvider provider, Feature feature) {
        boolean welcomes;
        try {
            welcomes = new JSONObject(feature._json).optBoolean("welcome", false);
        } catch (JSONException e) {
            welcomes = false;
        }
        return new RegistrationClient(activity, provider, welcomes);
    }
}
