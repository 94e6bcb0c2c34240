/*
 * Checks, under Robolectric, the permission prompts MainActivity shows when the served config
 * turns the instreamatic setting on: a microphone dialog comes first, then a request for the
 * notification permission. Each test starts the activity several times through
 * Stage.startWithConfig. It finds dialog fragments by tag, presses their buttons and reads the
 * last permission request through Stage.requested. What carries from one start to the next lives
 * in the "settings" preferences, which the tests edit directly to backdate a denial or to clear
 * the notifications_asked flag.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With Instreamatic on, the microphone prompt, then the notification prompt, after the config. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPromptTest {
    /**
     * A fragment tag for dialog(), not a permission name.
     */
    private static final String MICROPHONE = "instreamatic permission";
    private static final String NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * The preferences file whose instreamatic_denied time and notifications_asked flag the tests
     * read and rewrite between starts.
     */
    private final SharedPreferences _preferences = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);

    /**
     * Runs before each test: grants coarse location, then has Stage.serveSetting serve the sample
     * config with instreamatic set to the JSON boolean true.
     */
    @Before
    public void instreamaticOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Stage.serveSetting("instreamatic", "true");
    }

    /**
     * Null when no fragment carries the tag, which the tests use to prove that a prompt was not
     * shown.
     */
    private static Dialog dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    private static void press(MainActivity activity, String tag, int button) {
        ((AlertDialog) dialog(activity, tag)).getButton(button).performClick();
        // With a done check that is already true, idleUntil skips its loop and idles the main
        // looper once, running what the click posted.
        Stage.idleUntil(() -> true);
    }

    @Test
    public void deniedMicrophoneIsOfferedTheSettingsAWeekLater() {
        MainActivity activity = Stage.startWithConfig().get();
        assertTrue(dialog(activity, MICROPHONE).isShowing());
        assertNull(Stage.requested(activity));
        press(activity, MICROPHONE, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(NOTIFICATIONS, Stage.requested(activity));

        // Within the week: no prompt, and notifications are asked only once.
        activity = Stage.startWithConfig().get();
        assertNull(dialog(activity, MICROPHONE));
        assertNull(dialog(activity, "instreamatic denied"));
        assertNull(Stage.requested(activity));

        // Backdates the denial by 8 × 86,400,000 ms, which is eight days and past the week, so the
        // next start shows the denied dialog instead of nothing.
        _preferences.edit().putLong("instreamatic_denied", System.currentTimeMillis() - 8 * 86_400_000L).commit();
        activity = Stage.startWithConfig().get();
        // Taken before the press, so the check below proves that the press itself rewrote the
        // denial time.
        long now = System.currentTimeMillis();
        press(activity, "instreamatic denied", DialogInterface.BUTTON_NEGATIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:edu.utexas.android.kut", settings.getDataString());
        assertTrue(_preferences.getLong("instreamatic_denied", 0) >= now);
    }

    @Test
    public void allowCancelAndAGrantedMicrophone() {
        MainActivity activity = Stage.startWithConfig().get();
        press(activity, MICROPHONE, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.RECORD_AUDIO, Stage.requested(activity));

        // Cancelled: the notification prompt follows.
        activity = Stage.startWithConfig().get();
        dialog(activity, MICROPHONE).cancel();
        Stage.idleUntil(() -> true);
        assertEquals(NOTIFICATIONS, Stage.requested(activity));

        // A granted microphone is not asked for; notifications are.
        _preferences.edit().putBoolean("notifications_asked", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Stage.startWithConfig().get();
        assertNull(dialog(activity, MICROPHONE));
        assertEquals(NOTIFICATIONS, Stage.requested(activity));
    }
}
