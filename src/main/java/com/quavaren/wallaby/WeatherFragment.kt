/*
 * Shows the current weather in the menu and keeps it in step with the settings. From onStart to
 * onStop a local broadcast receiver reloads on each change of the weather or unit setting. load
 * checks the setting, the coarse location permission and a last known location before it sends one
 * uncached request to the weather service. The answer fills the two text views and only then shows
 * the view; a failed request hides it.
 */
package com.quavaren.wallaby

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.toolbox.JsonObjectRequest
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.feature.AppSettingsCommon
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The current weather at the device's location, in the menu: temperature, conditions and place,
 * from the weather service, in the unit of the WEATHER_UNIT setting. It hides while the WEATHER
 * setting is off, and shows nothing without a location or an answer.
 */
class WeatherFragment : Fragment() {

    /**
     * Registered for two setting types in onStart and removed in onStop, so a change made while
     * the fragment is stopped is picked up by the load in the next onStart.
     */
    private val settingChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            load()
        }
    }

    /**
     * Keeps the permission prompt to one per fragment instance; after a refusal, later loads
     * return quietly and leave the view as it was.
     */
    private var permissionAsked = false

    /**
     * Registered in a property initializer because it has to be registered while the fragment is
     * created; a grant runs load again and a refusal does nothing.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) load() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_weather, container, false)
        val args = requireArguments()
        val textColor = args.getInt(TEXT_COLOR)
        val fullMenu = args.getBoolean(FULL_MENU)
        // Full-menu layouts centre both lines; otherwise they start at the leading edge.
        for (id in intArrayOf(R.id.weatherTemperature, R.id.weatherConditions)) {
            view.findViewById<TextView>(id).apply {
                setTextColor(textColor)
                gravity = if (fullMenu) Gravity.CENTER_HORIZONTAL else Gravity.START
            }
        }
        view.isVisible = false
        return view
    }

    override fun onStart() {
        super.onStart()
        val context = requireContext()
        AppSettingsCommon.registerSettingChangeReceiverForSetting(context, AppSettingsCommon.SettingType.WEATHER, settingChangedReceiver)
        AppSettingsCommon.registerSettingChangeReceiverForSetting(context, AppSettingsCommon.SettingType.WEATHER_UNIT, settingChangedReceiver)
        load()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(settingChangedReceiver)
    }

    private fun load() {
        // The receiver or the permission callback can run when there is no view; then there is
        // nothing to fill.
        val view = view ?: return
        val context = requireContext()
        val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        if (!preferences.getBoolean("com.quavaren.wallaby.WEATHER_ENABLED", true)) {
            view.isVisible = false
            return
        }
        // Without coarse location no request is made; the prompt's answer comes back through
        // permissionLauncher.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true
                permissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            return
        }
        val location = lastLocation(context) ?: return
        // A stored unit choice wins; without one, the app's default from the arguments decides.
        val celsius = preferences.getBoolean(
            "com.quavaren.wallaby.WEATHER_CELSIUS", requireArguments().getBoolean(APP_SETTING_CELSIUS)
        )
        // Locale.US keeps a decimal point in the coordinates, for example 52.52 rather than 52,52
        // under a German locale.
        val url = String.format(
            Locale.US, getString(R.string.weather_url_format), location.latitude, location.longitude,
            if (celsius) "metric" else "imperial"
        )
        val request = JsonObjectRequest(url, null, { json ->
            this.view?.let {
                // The temperature is rounded to a whole degree, so 21.6 shows as 22 and 21.4 as
                // 21.
                it.findViewById<TextView>(R.id.weatherTemperature).text = getString(
                    if (celsius) R.string.weather_temperature_c_format else R.string.weather_temperature_f_format,
                    json.getDouble("temperature").roundToInt()
                )
                it.findViewById<TextView>(R.id.weatherConditions).text =
                    getString(R.string.weather_conditions_format, json.getString("conditions"), json.getString("place"))
                it.isVisible = true
            }
        }, { error ->
            Log.e("WeatherFragment", "No weather for $url", error)
            this.view?.isVisible = false
        })
        // No stored answer is reused: each load asks the service again.
        request.setShouldCache(false)
        (context.applicationContext as VolleyProvider).requestQueue.add(request)
    }

    @Suppress("MissingPermission")
    private fun lastLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Tries the enabled providers in the order LocationManager lists them and takes the first
        // with a last known fix; no new fix is requested, so the result is null when none has one.
        return locationManager.getProviders(true).asSequence().mapNotNull { locationManager.getLastKnownLocation(it) }.firstOrNull()
    }

    companion object {
        private const val TEXT_COLOR = "com.quavaren.wallaby.TEXT_COLOR"
        private const val APP_SETTING_CELSIUS = "com.quavaren.wallaby.APP_SETTING_CELSIUS"
        private const val FULL_MENU = "com.quavaren.wallaby.FULL_MENU"
    }
}
