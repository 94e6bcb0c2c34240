package edu.utexas.android.kut;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import stubs.ConfigServer;
import stubs.WeatherServer;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
}
