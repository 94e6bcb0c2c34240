/*
 * Process-wide services live here: a Volley request queue and image loader built lazily on first
 * use, the AppConfig once something assigns it, the push preference kept in the "settings" shared
 * preferences, and advertising id info handed in from outside. The image loader sends its requests
 * through the same queue, so images and data share one queue and one disk cache.
 */
package com.quavaren.wallaby

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.ImageLoader
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.api.ApiType
import com.quavaren.wallaby.data.AppConfig
import java.io.File

/**
 * The application: one request queue and image loader for the process, the loaded config, the
 * push preference and the advertising id.
 */
class WallabyCommonApplication : Application(), VolleyProvider, PushManagerInterface, AdvertisingIdInterface {

    /** True until the first splash-ad check of this process has used it. */
    @JvmField
    var _freshLaunch = true

    /**
     * Null until a config is assigned; while it is null, getPushMessagingProvider answers NONE.
     */
    var appConfig: AppConfig? = null

    private var advertisingIdInfo: AdvertisingIdClient.Info? = null

    /**
     * Built on first access and started once; responses are cached on disk under cacheDir/volley,
     * and every caller shares this one queue.
     */
    private val _requestQueue: RequestQueue by lazy {
        RequestQueue(DiskBasedCache(File(cacheDir, "volley")), BasicNetwork(HurlStack())).apply { start() }
    }

    private val _imageLoader: ImageLoader by lazy {
        ImageLoader(_requestQueue, object : ImageLoader.ImageCache {
            // LruCache without a sizeOf override counts entries, so at most 32 bitmaps, keyed by
            // URL, stay in memory and the least recently used one goes first.
            private val cache = LruCache<String, Bitmap>(32)
            override fun getBitmap(url: String): Bitmap? = cache.get(url)
            override fun putBitmap(url: String, bitmap: Bitmap) {
                cache.put(url, bitmap)
            }
        })
    }

    override fun getRequestQueue(): RequestQueue = _requestQueue

    override fun getImageLoader(): ImageLoader = _imageLoader

    /** JACAPUSH when the config names the push API. */
    override fun getPushMessagingProvider(): PushProvider =
        if (appConfig?._apis?.any { it._type == ApiType.JACAPUSH } == true) PushProvider.JACAPUSH else PushProvider.NONE

    /**
     * With no stored value, push counts as on; the same preferences file also holds the weather
     * settings.
     */
    override fun isPushMessagingEnabled(): Boolean =
        getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(PUSH_ENABLED, true)

    override fun setPushMessagingEnabled(enabled: Boolean) {
        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(PUSH_ENABLED, enabled).apply()
    }

    override fun getAdvertisingId(): String? = advertisingIdInfo?.id

    override fun setAdvertisingIdInfo(info: AdvertisingIdClient.Info?) {
        advertisingIdInfo = info
    }

    companion object {
        private const val PUSH_ENABLED = "com.quavaren.wallaby.PUSH_ENABLED"
    }
}
