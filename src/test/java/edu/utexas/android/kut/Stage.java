package edu.utexas.android.kut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.feature.Feature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.ConfigServer;
import stubs.WeatherServer;

/**
 * The host's part for tests and the launcher: the stand-in servers of stubs/ on the ports the
 * app's resources name, the app started as the launcher starts it, and the main looper run until
 * the network answers.
 */
public final class Stage {
    public static final Path STUBS = Paths.get("stubs");
    private static ConfigServer __configServer;
    private static WeatherServer __weatherServer;

    private Stage() {
    }

    /** Starts the servers once per JVM; each call serves the sample config again. */
    public static synchronized ConfigServer servers() {
        try {
            if (__configServer == null) {
                __configServer = new ConfigServer(8765, STUBS);
            }
            if (__weatherServer == null) {
                __weatherServer = new WeatherServer(8766, STUBS);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        __configServer.configOverride = null;
        return __configServer;
    }

    public static void stopConfigServer() {
        if (__configServer != null) {
            __configServer.stop();
            __configServer = null;
        }
    }

    /** A change to the sample config. */
    public interface Edit {
        void apply(JSONObject config) throws Exception;
    }

    /** Serves the sample config as changed by edit. */
    public static void serveConfig(Edit edit) {
        try {
            JSONObject config = new JSONObject(new String(
                    Files.readAllBytes(STUBS.resolve("config/edu.utexas.android.kut.json")), StandardCharsets.UTF_8));
            edit.apply(config);
            servers().configOverride = config.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity and waits until its config has been applied. */
    public static ActivityController<MainActivity> startWithConfig() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> controller.get().get_appConfig() != null);
        return controller;
    }

    /** The config's feature of the id. */
    public static JSONObject feature(JSONObject config, int id) throws JSONException {
        JSONArray features = config.getJSONArray("features");
        for (int i = 0; ; i++) {
            if (features.getJSONObject(i).getInt("id") == id) {
                return features.getJSONObject(i);
            }
        }
    }

    /** Taps the drawer row of the feature named name. */
    public static void openFromMenu(MainActivity activity, String name) {
        ListView menu = activity.getBinding().getMenuListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof Feature && ((Feature) item)._name.equals(name)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        settle();
    }

    public static void tap(View view) {
        view.performClick();
        settle();
    }

    public static void settle() {
        idleUntil(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The fragment shown last in the container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(Fragment container) {
        List<Fragment> fragments = container.getChildFragmentManager().getFragments();
        return (T) fragments.get(fragments.size() - 1);
    }

    /** Serves the sample config with one setting changed to a JSON value. */
    public static void serveSetting(String key, String value) {
        serveConfig(json -> json.getJSONObject("settings").put(key, new JSONTokener(value).nextValue()));
    }

    public static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** The permissions the activity asked for last, or null. */
    public static String requested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null ? null : String.join(",", request.requestedPermissions);
    }

    /** The address of the link the activity opened last, or null. */
    public static String openedLink(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getComponent() == null) {
                return next.getDataString();
            }
        }
        return null;
    }

    /** The next screen started for requestCode, skipping others; null for none. */
    public static Intent startedForResult(Activity activity, int requestCode) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == requestCode) {
                return next.intent;
            }
        }
        return null;
    }

    /** Lets the drawer's slide run to its end: time passes and the window is drawn, frame by frame. */
    public static void slide(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            root.draw(canvas);
        }
    }
}
