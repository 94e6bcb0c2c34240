package edu.utexas.android.kut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowActivity;

/** Test helpers of the host: configs served with changes, and the screens an activity starts. */
final class Host {
    interface Edit {
        void apply(JSONObject config) throws JSONException;
    }

    private Host() {
    }

    static void serve(Edit edit) {
        Stage.serveConfig(json -> {
            try {
                edit.apply(json);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    /** Serves the sample config with these settings (key, JSON value, key, JSON value...). */
    static void serveSettings(String... keysAndValues) {
        serve(json -> {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.getJSONObject("settings").put(keysAndValues[i], new JSONTokener(keysAndValues[i + 1]).nextValue());
            }
        });
    }

    static JSONObject feature(JSONObject config, int id) throws JSONException {
        JSONArray features = config.getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            if (features.getJSONObject(i).getInt("id") == id) {
                return features.getJSONObject(i);
            }
        }
        throw new JSONException("no feature " + id);
    }

    /** The address of the link the activity opened last, or null for none. */
    static String openedLink(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getComponent() == null) {
                return next.getDataString();
            }
        }
        return null;
    }

    /** The next screen activity started for requestCode, skipping others; null for none. */
    static Intent startedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == requestCode) {
                return started.intent;
            }
        }
        return null;
    }
}
