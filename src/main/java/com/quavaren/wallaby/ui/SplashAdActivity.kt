/*
 * Shows one splash-ad image from the intent's data URL, loaded through the application's Volley
 * image loader. It closes on a tap when the image is clickable, or after the time limit.
 */
package com.quavaren.wallaby.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.volley.toolbox.NetworkImageView
import com.quavaren.volley.VolleyProvider
import edu.utexas.android.kut.R

/**
 * A splash-ad image, from the intent's data, for TIME_LIMIT_SECONDS (0: until the user leaves).
 * When IS_IMAGE_CLICKABLE, a tap returns result 1.
 */
class SplashAdActivity : Activity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_ad)
        val image = findViewById<NetworkImageView>(R.id.splashAdImage)
        image.setImageUrl(intent.dataString, (application as VolleyProvider).imageLoader)
        if (intent.getBooleanExtra("com.quavaren.wallaby.IS_IMAGE_CLICKABLE", false)) {
            image.setOnClickListener {
                // Set before finish so the caller receives 1; any other way out leaves the default
                // cancelled result.
                setResult(RESULT_CLICKED)
                finish()
            }
        }
        val seconds = intent.getIntExtra("com.quavaren.wallaby.TIME_LIMIT_SECONDS", 0)
        if (seconds > 0) {
            // Converted to milliseconds as a Long; the pending finish is dropped in onDestroy.
            handler.postDelayed({ finish() }, seconds * 1000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending timed finish so it cannot fire after the user has already left.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val RESULT_CLICKED = 1
    }
}
