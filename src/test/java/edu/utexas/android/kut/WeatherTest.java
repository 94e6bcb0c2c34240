/*
 * Checks the weather block in the drawer. The first case starts the app with location permission
 * already granted. It sees Fahrenheit, switches the unit to Celsius on the settings screen, then
 * turns weather off. The second case starts without permission, with Celsius served as the
 * setting. It grants the permission through onRequestPermissionsResult, and after a restart of the
 * lifecycle in a new place the block must hide. shown waits until the block is visible before
 * reading its texts, so assertions on it do not race the asynchronous fetch.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.quavaren.wallaby.feature.AppSettingsCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The weather at the device's location in the menu, in the unit of the settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * getView is null until the weather fragment has a view, so calling this too early throws.
     */
    private static View weather(MainActivity activity) {
        return activity.get_weatherFragment().getView();
    }

    private static String shown(MainActivity activity) {
        Stage.idleUntil(() -> weather(activity).getVisibility() == View.VISIBLE);
        // Joins the temperature and the conditions with one space, e.g. "75°F" and "Sunny in
        // Austin" give "75°F Sunny in Austin".
        return ((TextView) activity.findViewById(R.id.weatherTemperature)).getText() + " "
                + ((TextView) activity.findViewById(R.id.weatherConditions)).getText();
    }

    @Test
    public void weatherShowsInTheMenuAndFollowsTheSettings() {
        Stage.servers();
        // The permission is granted and the location set before the start, so the first fetch can
        // run at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Stage.locate(30.2672, -97.7431);
        MainActivity activity = Stage.startWithConfig().get();
        assertEquals("75°F Sunny in Austin", shown(activity));
        // 0xFFFFFFFF is opaque white.
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.weatherTemperature)).getCurrentTextColor());

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        Stage.idleUntil(() -> activity.findViewById(R.id.appSettingsList) != null);
        // The unit row's toggle: its material buttons are too slow to draw under the host.
        ((MaterialButtonToggleGroup.OnButtonCheckedListener) activity.get_homeFragment().getChildFragmentManager()
                .findFragmentById(R.id.featureContainerContent)).onButtonChecked(null, R.id.settingsItemToggleCelsius, true);
        // The unit change refetches, so this waits for the Celsius text, where 75°F became 24°C.
        Stage.idleUntil(() -> shown(activity).equals("24°C Sunny in Austin"));

        ListView settings = activity.findViewById(R.id.appSettingsList);
        int row = 0;
        while (settings.getAdapter().getItem(row) != AppSettingsCommon.SettingType.WEATHER) {
            row++;
        }
        // Clicking the weather row's toggle layout turns the weather off, and the block must then
        // hide.
        settings.getAdapter().getView(row, null, settings).findViewById(R.id.settingsItemToggleLayout).performClick();
        Stage.idleUntil(() -> weather(activity).getVisibility() == View.GONE);
    }

    @Test
    public void permissionGrantedThenAPlaceWithoutData() {
        Stage.serveSetting("celsius", "true");
        Stage.locate(29.4241, -98.4936);
        ActivityController<MainActivity> controller = Stage.startWithConfig();
        MainActivity activity = controller.get();
        // Without a grant the start asks for coarse location, and the block stays hidden
        // meanwhile.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, Stage.requested(activity));
        assertEquals(View.GONE, weather(activity).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The request code is taken from the shadow's last request, so the activity accepts the
        // result; 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        assertEquals("27°C Partly cloudy in San Antonio", shown(activity));

        // In Chicago, back in the app: no weather there.
        Stage.locate(41.8781, -87.6298);
        // Running the whole pause-to-resume cycle makes the activity fetch for the new location.
        controller.pause().stop().start().resume();
        Stage.idleUntil(() -> weather(activity).getVisibility() == View.GONE);
    }
}
