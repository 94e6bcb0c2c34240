package com.quavaren.wallaby

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * The state of the activity's splash ad: whether one is running, the loaded ads, the web link a
 * result of 1 opens, and the runnables waiting for the ad to finish.
 */
class SplashAdManager(val activity: MainCommonActivity) {
    var active = false
    var interstitialAd: InterstitialAd? = null
    var appOpenAd: AppOpenAd? = null
    var webLink: String? = null
    val onCompleteRunnables = ArrayList<Runnable>()

    /** Starts a splash-ad screen whose result comes back to onActivityResult as request 2455. */
    val splashAdLauncher = SplashAdLauncher()

    inner class SplashAdLauncher {
        fun launch(intent: Intent) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    fun openLink(url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.e("SplashAdManager", "No app opens $url", e)
        }
    }

    companion object {
        const val REQUEST_CODE = 2455
    }
}
