package com.quavaren.wallaby.data

import org.json.JSONObject

private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

/**
 * The app-wide settings of the config: menu and toolbar colours (hex without '#'), layout flags,
 * the assistant, weather, store link and splash ad.
 */
class Settings(json: JSONObject) {
    val menuFullScreen = json.optBoolean("menuFullScreen")
    val menuColor = json.optStringOrNull("menuColor")
    val menuText = json.optStringOrNull("menuText")
    val menuLight = json.optBoolean("menuLight")
    val googleAssistant = json.optBoolean("googleAssistant")
    val googleAssistantName = json.optStringOrNull("googleAssistantName")
    /** "top", or anything else for the bottom of the menu. */
    val googleAssistantLocation = json.optStringOrNull("googleAssistantLocation")
    val weather = json.optBoolean("weather")
    val celsius = json.optBoolean("celsius")
    val sleepTimer = json.optBoolean("sleepTimer")
    val storeUrl = json.optStringOrNull("storeUrl")
    val mainText = json.optStringOrNull("mainText")
    val header = json.optStringOrNull("header")
    val headerSecond = json.optStringOrNull("headerSecond")
    val tallHeader = json.optBoolean("tallHeader")
    val hideHeaderLine = json.optBoolean("hideHeaderLine")
    val logo = json.optStringOrNull("logo")
    val noTopMenu = json.optBoolean("noTopMenu")
    val instreamatic = json.optBoolean("instreamatic")
    val splashAd = json.optJSONObject("splashAd")?.let { SplashAd(it) }

    /**
     * type 1 interstitial, 2 video link, 3 video or image, 4 app-open ad. limitHours: 0 no limit
     * but the 30 minutes, -1 fresh launches only, more than 0 the hours between showings.
     */
    class SplashAd(json: JSONObject) {
        val type = json.optInt("type")
        val limitHours = json.optInt("limitHours")
        private val wifiOnly = json.optBoolean("wifiOnly")
        val settings = json.optJSONObject("settings")?.let { SplashAdSettings(it) }

        fun isWifiOnly() = wifiOnly
    }

    class SplashAdSettings(json: JSONObject) {
        val adUnit = json.optStringOrNull("adUnit")
        val link = json.optStringOrNull("link")
        val videoLink = json.optStringOrNull("videoLink")
        val webLinkText = json.optStringOrNull("webLinkText")
        val webLink = json.optStringOrNull("webLink")
        val imageLink = json.optStringOrNull("imageLink")
        /** Seconds the image shows; 0 until the user leaves. */
        val timeout = json.optInt("timeout")
    }
}
