/*
 * Drives MainActivity under Robolectric against the config that Stage serves, and checks three
 * failure paths. A start with no config server falls back on the cached config, or shows a dialog
 * that closes the app once the cache is emptied. A config request signed with a wrong key is
 * logged as an authentication failure. Config statuses 0, 2 and 3 each show a dialog. Each check
 * waits for the fragment tagged "alert" through shownAlert, then presses a button through click,
 * which idles the looper so the button's effect has happened before the asserts run.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jacobsmedia.view.AlertDialogFragment;
import com.quavaren.volley.AuthRequest;
import com.quavaren.wallaby.data.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** What the app does when the config fails to load, and with each config status. */
@RunWith(RobolectricTestRunner.class)
public class ConfigErrorsTest {

    /**
     * Waits until the activity has added its alert fragment, then returns that fragment's dialog;
     * requireDialog throws when the fragment has no dialog, so the wait has to come first.
     */
    private static AlertDialog shownAlert(MainActivity activity) {
        Stage.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null);
        AlertDialogFragment fragment = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        return (AlertDialog) fragment.requireDialog();
    }

    /**
     * Idling after the click lets the work the button posts run, so isFinishing and started
     * intents can be read right afterwards.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Stage.idleUntil(() -> true);
    }

    @Test
    public void offlineStartUsesTheCachedConfigAndWithoutOneShowsTheNoConfigDialog() {
        // The first start loads the config and caches it; stopping the server afterwards leaves
        // the cache as the only source for the second start.
        Stage.servers();
        Stage.startWithConfig();
        Stage.stopConfigServer();
        // The finally block brings the servers back even when an assert fails, so a failure here
        // does not leave the config server down for the next test.
        try {
            // The second start finds no server: the config cached by the first comes up.
            MainActivity offline = Stage.startWithConfig().get();
            // Five menu rows show that the cached config still built the menu while the request
            // itself failed.
            assertEquals(5, offline.getBinding().getMenuListView().getAdapter().getCount());
            assertTrue(ShadowLog.getLogsForTag("MainCommonActivity").stream().anyMatch(l -> l.msg.startsWith("Connection Failure")));

            // A request that cannot fall back on the cache: the dialog that cannot be cancelled closes the app.
            offline.get_requestQueue().getCache().clear();
            // A fresh activity started after the cache is cleared finds neither a server nor a
            // cache, so its config cannot load.
            MainActivity noCache = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = shownAlert(noCache);
            assertFalse(((AlertDialogFragment) noCache.getSupportFragmentManager().findFragmentByTag("alert")).isCancelable());
            // No config was applied, which is why the dialog offers only closing the app.
            assertNull(noCache.get_appConfig());
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertTrue(noCache.isFinishing());
        } finally {
            Stage.servers();
        }
    }

    @Test
    public void aWrongKeyIsRefusedAndLoggedAsAnAuthenticationFailure() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        // A key and secret that the server does not accept; the remaining fields are passed as
        // they stand.
        AuthRequest.AuthInfo wrongKey = new AuthRequest.AuthInfo("wrong-key", "wrong-secret", "installation", "KUT", "1.0", "Wallaby", "1");
        // Clearing the cache keeps the request from being answered with the config cached at
        // start.
        activity.get_requestQueue().getCache().clear();
        activity.get_requestQueue().add(new AppConfig.AppConfigRequest(activity, activity, wrongKey, activity.get_wallabyAppConfigEndpoint()));
        Stage.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null);
        // The log line shows the 401 was handled as an authentication failure rather than as a
        // connection failure.
        assertTrue(ShadowLog.getLogsForTag("MainCommonActivity").stream().anyMatch(l -> l.msg.startsWith("Authentication Failure (401)")));
    }

    @Test
    public void statusDisabledAndUpdateRequiredStopTheAppAndUpdateAvailableLetsItGoOn() {
        // 0: disabled, cannot be cancelled, closes the app; no menu is built.
        Stage.serveConfig(config -> config.put("status", 0));
        MainActivity disabled = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = shownAlert(disabled);
        assertFalse(((AlertDialogFragment) disabled.getSupportFragmentManager().findFragmentByTag("alert")).isCancelable());
        // Status 0 stops before the menu adapter is set, so the adapter stays null.
        assertNull(disabled.getBinding().getMenuListView().getAdapter());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(disabled.isFinishing());

        // 2: the update is offered; "Continue" carries on with the menu built, "Get update" opens the store.
        Stage.serveConfig(config -> config.put("status", 2));
        MainActivity optional = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = shownAlert(optional);
        // Unlike statuses 0 and 3, status 2 builds the menu while its dialog is up.
        assertNotNull(optional.getBinding().getMenuListView().getAdapter());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(optional.isFinishing());
        // A second activity is built for the positive button, because the first one has already
        // gone on past its dialog.
        dialog = shownAlert(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // 3: only "Get update", which opens the store and closes the app.
        Stage.serveConfig(config -> config.put("status", 3));
        MainActivity required = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = shownAlert(required);
        // Status 3 hides the negative button, leaving no way to carry on.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertNull(required.getBinding().getMenuListView().getAdapter());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(required).getNextStartedActivity();
        // The store intent carries the same market link that getStoreUrl returns.
        assertEquals("market://details?id=edu.utexas.android.kut", store.getDataString());
        assertTrue(required.isFinishing());
    }
}
