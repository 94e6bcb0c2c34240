/*
 * Exercises the settings fragment reached through the drawer's Settings row: its rows in order,
 * the version line, switches, the unit toggle, choice dialogs and the support mail link. Choices
 * are made by tapping views and read back after reopening or restarting. Changes broadcast through
 * AppSettingsCommon must reach both the rows and receivers registered per setting. Which push rows
 * appear follows the served config's apis list and the kept push switch. The helpers all read
 * _settings, so open must run before them, and each UI action ends with Stage.settle so posted
 * work finishes.
 */
package edu.utexas.android.kut;

import static com.quavaren.wallaby.feature.AppSettingsCommon.SettingType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.quavaren.wallaby.AppSettingsFragment;
import com.quavaren.wallaby.feature.AppSettingsCommon;
import com.quavaren.wallaby.feature.AppSettingsCommon.SettingType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class SettingsTest {

    /**
     * Set by open; row, toggle, tapRow and rows read it, so it must point at the fragment
     * currently shown.
     */
    private AppSettingsFragment _settings;

    @Test
    public void settingsFromTheDrawerKeepEachChoice() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        open(activity);
        assertEquals(List.of(PUSH_NOTIFICATIONS, PUSH_SUBSCRIPTIONS_WITH_STATUS, WEATHER, WEATHER_UNIT, AUTOSTART,
                REMEMBER_LAST_STREAM, AUTOPLAY_AUDIO, AUTOPLAY_VIDEO, PLAYBACK_QUALITY, GOOGLE_PRIVACY), rows());
        assertEquals("KUT 1.0 (1), Wallaby 1", text(_settings.requireView(), R.id.appSettingsVersion));

        Stage.tap(toggle(WEATHER));
        Stage.tap(toggle(GOOGLE_PRIVACY));
        Stage.tap(row(WEATHER_UNIT).findViewById(R.id.settingsItemToggleCelsius));
        tapRow(PLAYBACK_QUALITY);
        // Picks option 1 of the quality dialog without a confirm press; reopening later reads
        // High.
        choose(false, 1);
        tapRow(PUSH_SUBSCRIPTIONS_WITH_STATUS);
        // Ticks topics 0 and 2 and confirms, which reads back below as 2 of 3 topics.
        choose(true, 0, 2);
        Stage.tap(_settings.requireView().findViewById(R.id.appSettingsCreatedBy));
        // The started intent carries the mail intent inside its EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:app-support@example.com", email.getDataString());
        assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());

        // Leaving for Home and reopening builds the fragment again, so the checks below read kept
        // values rather than the views just tapped.
        Stage.openFromMenu(activity, "Home");
        open(activity);
        assertFalse(toggle(WEATHER).isChecked());
        assertFalse(toggle(GOOGLE_PRIVACY).isChecked());
        assertEquals(R.id.settingsItemToggleCelsius,
                ((MaterialButtonToggleGroup) row(WEATHER_UNIT).findViewById(R.id.settingsItemToggleGroup)).getCheckedButtonId());
        assertEquals("High", text(row(PLAYBACK_QUALITY), R.id.settingsItemValue));
        assertEquals("2 of 3 topics", text(row(PUSH_SUBSCRIPTIONS_WITH_STATUS), R.id.settingsItemStatus));

        // Saved topics that the config no longer offers do not count.
        Stage.serveConfig(config -> config.put("apis", new JSONArray().put(new JSONObject(
                "{\"type\": \"JACAPUSH\", \"topics\": [\"News\"]}"))));
        // The saved 2 of 3 choice now counts against a single offered topic, giving 1 of 1.
        open(Stage.startWithConfig().get());
        assertEquals("1 of 1 topics", text(row(PUSH_SUBSCRIPTIONS_WITH_STATUS), R.id.settingsItemStatus));
    }

    @Test
    public void changesBroadcastElsewhereReachTheRowsAndTheirListeners() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        open(activity);
        List<Intent> heard = new ArrayList<>();
        AppSettingsCommon.registerSettingChangeReceiverForSetting(activity, WEATHER, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        });

        // Sent from outside the screen; the open fragment has to pick each one up after settle.
        AppSettingsCommon.broadcastSettingChange(activity, AUTOSTART, false);
        AppSettingsCommon.broadcastSettingChange(activity, PLAYBACK_QUALITY, "LOW");
        AppSettingsCommon.broadcastSettingChange(activity, PUSH_NOTIFICATIONS, false);
        AppSettingsCommon.broadcastSettingChange(activity, WEATHER_UNIT, true);
        Stage.settle();
        assertFalse(toggle(AUTOSTART).isChecked());
        assertEquals("Low", text(row(PLAYBACK_QUALITY), R.id.settingsItemValue));
        assertFalse(rows().contains(PUSH_SUBSCRIPTIONS_WITH_STATUS));
        AppSettingsCommon.broadcastSettingChange(activity, PUSH_NOTIFICATIONS, true);
        Stage.settle();
        // Turning push back on restores the subscriptions row straight after the push switch.
        assertEquals(PUSH_SUBSCRIPTIONS_WITH_STATUS, rows().get(1));

        Stage.tap(toggle(WEATHER));
        // A tap on the screen's own switch is broadcast too; weather starts on, so the last intent
        // heard ends in off.
        assertEquals("off", heard.get(heard.size() - 1).getData().getSchemeSpecificPart());
        // Every intent the receiver got has the weather MIME type, whatever else was broadcast
        // before it.
        for (Intent intent : heard) {
            assertEquals("application/x-wallaby.weather", intent.getType());
        }
    }

    @Test
    public void pushRowsFollowTheConfigAndTheKeptSwitch() {
        Stage.servers();
        open(Stage.startWithConfig().get());
        // Switching push off drops the subscriptions row at once, without a restart.
        Stage.tap(toggle(PUSH_NOTIFICATIONS));
        assertFalse(rows().contains(PUSH_SUBSCRIPTIONS_WITH_STATUS));

        open(Stage.startWithConfig().get());
        assertFalse(toggle(PUSH_NOTIFICATIONS).isChecked());
        assertFalse(rows().contains(PUSH_SUBSCRIPTIONS_WITH_STATUS));
        Stage.tap(toggle(PUSH_NOTIFICATIONS));
        assertEquals(PUSH_SUBSCRIPTIONS_WITH_STATUS, rows().get(1));

        Stage.serveConfig(config -> config.put("apis", new JSONArray().put(new JSONObject(
                "{\"type\": \"JACAPUSH\", \"topics\": []}"))));
        open(Stage.startWithConfig().get());
        // An apis entry with no topics keeps the push switch but no subscriptions row, and the
        // privacy row is also absent.
        assertEquals(List.of(PUSH_NOTIFICATIONS, WEATHER), rows().subList(0, 2));
        assertFalse(rows().contains(GOOGLE_PRIVACY));

        Stage.serveConfig(config -> config.put("apis", new JSONArray()));
        open(Stage.startWithConfig().get());
        // With no apis at all, neither push row nor the privacy row is listed.
        assertEquals(List.of(WEATHER, WEATHER_UNIT, AUTOSTART, REMEMBER_LAST_STREAM, AUTOPLAY_AUDIO, AUTOPLAY_VIDEO,
                PLAYBACK_QUALITY), rows());
    }

    private void open(MainActivity activity) {
        Stage.openFromMenu(activity, "Settings");
        // The settings fragment is taken to be the last child the home fragment holds.
        _settings = Stage.top(activity.get_homeFragment());
    }

    /**
     * Read from the adapter, so rows scrolled out of view still count.
     */
    private List<SettingType> rows() {
        List<SettingType> rows = new ArrayList<>();
        for (int i = 0; i < _settings._adapter.getCount(); i++) {
            rows.add(_settings._adapter.getItem(i));
        }
        return rows;
    }

    private View row(SettingType type) {
        ListView list = _settings.requireView().findViewById(R.id.appSettingsList);
        // Converts the adapter position into a child index of the list; getChildAt reaches only
        // laid-out rows, and the 1400dp-tall screen from @Config gives the list room for the rows
        // used here.
        return list.getChildAt(_settings._adapter.getPosition(type) - list.getFirstVisiblePosition());
    }

    private SwitchCompat toggle(SettingType type) {
        return row(type).findViewById(R.id.settingsItemToggleLayout);
    }

    private void tapRow(SettingType type) {
        ListView list = _settings.requireView().findViewById(R.id.appSettingsList);
        int position = _settings._adapter.getPosition(type);
        // The position doubles as the item id handed to the click listener.
        list.performItemClick(row(type), position, position);
        Stage.settle();
    }

    /** Picks the options of the dialog shown last, and confirms a multiple choice. */
    private static void choose(boolean confirm, int... positions) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        for (int i : positions) {
            // Each pick builds a row view from the adapter, because performItemClick needs a view
            // along with the position.
            options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
        }
        if (confirm) {
            // The positive button is pressed only after all ticks are made, and only when confirm
            // is set.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Stage.settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
