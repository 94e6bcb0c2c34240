package edu.utexas.android.kut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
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
import org.robolectric.shadows.ShadowActivity;

/** J10: the weather at the device's location in the menu, in the unit of the settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static View weather(MainActivity activity) {
        return activity.get_weatherFragment().getView();
    }

    private static String shown(MainActivity activity) {
        Stage.idleUntil(() -> weather(activity).getVisibility() == View.VISIBLE);
        return ((TextView) activity.findViewById(R.id.weatherTemperature)).getText() + " "
                + ((TextView) activity.findViewById(R.id.weatherConditions)).getText();
    }

    /** The settings screen's row of a setting, scrolled into view. */
    private static View settingRow(MainActivity activity, AppSettingsCommon.SettingType type) {
        ListView list = activity.findViewById(R.id.appSettingsList);
        int position = 0;
        while (list.getAdapter().getItem(position) != type) {
            position++;
        }
        list.setSelection(position);
        System.out.println("T1 " + System.currentTimeMillis());
        int row = position;
        Stage.idleUntil(() -> list.getFirstVisiblePosition() == row);
        return list.getChildAt(0);
    }

    @Test
    public void weatherShowsInTheMenuAndFollowsTheSettings() {
        Stage.servers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locate(30.2672, -97.7431);
        MainActivity activity = Stage.startWithConfig().get();
        assertEquals("75°F Sunny in Austin", shown(activity));
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.weatherTemperature)).getCurrentTextColor());

        ListView menu = activity.findViewById(R.id.left_drawer);
        menu.performItemClick(null, 2, 2);
        Stage.idleUntil(() -> activity.findViewById(R.id.appSettingsList) != null);
        // The unit row's toggle (its material buttons are too slow to draw under the host).
        MaterialButtonToggleGroup.OnButtonCheckedListener settings = (MaterialButtonToggleGroup.OnButtonCheckedListener) activity.get_homeFragment()
                .getChildFragmentManager().findFragmentById(R.id.featureContainerContent);
        settings.onButtonChecked(null, R.id.settingsItemToggleCelsius, true);
        Stage.idleUntil(() -> shown(activity).equals("24°C Sunny in Austin"));

        settingRow(activity, AppSettingsCommon.SettingType.WEATHER).findViewById(R.id.settingsItemToggleLayout).performClick();
        Stage.idleUntil(() -> weather(activity).getVisibility() == View.GONE);
    }

    @Test
    public void permissionGrantedThenAPlaceWithoutData() {
        Host.serveSettings("celsius", "true");
        locate(29.4241, -98.4936);
        ActivityController<MainActivity> controller = Stage.startWithConfig();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertEquals(View.GONE, weather(activity).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("27°C Partly cloudy in San Antonio", shown(activity));

        // In Chicago, back in the app: no weather there.
        locate(41.8781, -87.6298);
        controller.pause().stop().start().resume();
        Stage.idleUntil(() -> weather(activity).getVisibility() == View.GONE);
    }
}
