package edu.utexas.android.kut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Test helpers: configs served with changes, the device's place, and what an activity starts. */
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

    /** Serves the sample config with one setting changed to a JSON value. */
    static void serveSetting(String key, String value) {
        serve(json -> json.getJSONObject("settings").put(key, new JSONTokener(value).nextValue()));
    }

    static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** The permissions the activity asked for last, or null. */
    static String requested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null ? null : String.join(",", request.requestedPermissions);
    }

    /** The address of the link the activity opened last, or null. */
    static String openedLink(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getComponent() == null) {
                return next.getDataString();
            }
        }
        return null;
    }

    /** The next screen started for requestCode, skipping others; null for none. */
    static Intent startedForResult(Activity activity, int requestCode) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == requestCode) {
                return next.intent;
            }
        }
        return null;
    }
}
