/*
 * Runs the app's main screen. It fetches the app configuration through Volley, and each new
 * configuration rebuilds the side menu, the home and bottom-navigation fragments, the toolbar and
 * the drawer toggle, then may show a splash ad followed by permission prompts. Feature fragments
 * reach the screen through the show methods, which choose between the home container fragment, the
 * activity's own back stack and a separate FragmentContainerActivity. A now-playing broadcast
 * receiver and an AudioManager keep the player strip in the drawer in step with playback. Call
 * order matters: onCreate picks the layout and builds bindings and helpers, onResumeFragments
 * requests the configuration and handles the intent once, and onResponse does nothing until
 * fragments may be committed.
 */
package com.quavaren.wallaby

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.media.session.PlaybackState
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.facebook.FacebookSdk
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavaren.loader.AdvertisingIdLoader
import com.quavaren.registration.RegistrationClient
import com.quavaren.registration.RegistrationFeatureProvider
import com.quavaren.view.ColorableImageButton
import com.quavaren.volley.AuthRequest
import com.quavaren.volley.VolleyErrorWithCachedResponse
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.api.Api
import com.quavaren.wallaby.api.ApiType
import com.quavaren.wallaby.api.Facebook
import com.quavaren.wallaby.data.AppConfig
import com.quavaren.wallaby.data.Shareable
import com.quavaren.wallaby.databinding.ActivityMainBinding
import com.quavaren.wallaby.databinding.ActivityMainFullMenuBinding
import com.quavaren.wallaby.feature.Feature
import com.quavaren.wallaby.feature.FeatureColors
import com.quavaren.wallaby.feature.FeatureContainerFragment
import com.quavaren.wallaby.feature.FeatureSupportInterface
import com.quavaren.wallaby.feature.FeatureWithNav
import com.quavaren.wallaby.feature.MenuChangeListener
import com.quavaren.wallaby.feature.VoiceMenuItem
import com.quavaren.wallaby.ui.SplashAdActivity
import com.quavaren.wallaby.util.ActionBarConfigurator
import com.quavaren.wallaby.util.ActionsExtractor
import com.quavaren.wallaby.util.AnalyticsUtil
import com.quavaren.wallaby.util.AudioManager
import com.quavaren.wallaby.util.Installation
import com.quavaren.wallaby.util.NowPlayingBroadcast
import com.quavaren.wallaby.util.ShareUtil
import com.jacobsmedia.activity.VideoPlayerActivity
import com.jacobsmedia.view.AlertDialogFragment

import edu.utexas.android.kut.R

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet
import java.util.Random
import java.util.stream.Collectors

/**
 * Implements the Volley listener and error listener for the AppConfig request and the loader
 * callbacks for the advertising id. It also serves as the support, share, event, back-button,
 * registration and Play services provider that fragments call through. Subclasses may override
 * onCheckIntent to see each new intent.
 */
abstract class MainCommonActivity :
    AppCompatActivity(),
    Response.Listener<AppConfig>,
    Response.ErrorListener,
    LoaderManager.LoaderCallbacks<AdvertisingIdClient.Info>,
    FeatureSupportInterface,
    ShareProvider,
    VolleyProvider,
    EventTrackerInterface,
    BackButtonInterceptorInterface,
    RegistrationFeatureProvider,
    PlayServicesSupportProvider {

    /**
     * Created in onCreate and initialized again in onResume and onResponse. The !! uses in those
     * methods rely on onCreate having run first.
     */
    var _analyticsUtil: AnalyticsUtil? = null
    /**
     * Null until the first AppConfig response arrives, and many methods return early or skip work
     * while it is null. onResponse compares each new response against it by equality to decide
     * whether to rebuild the UI.
     */
    var _appConfig: AppConfig? = null
    /**
     * Opened in onCreate under the name "settings". It holds the full-screen-menu flag, the
     * toolbar colors, the splash ad timestamp, the time of the last microphone denial and the
     * one-time notification flag.
     */
    lateinit var _sharedPreferences: SharedPreferences

    /**
     * Built in onCreate from string resources, the installation identifier and the package
     * version. It is passed into every AppConfig request.
     */
    var _authInfo: AuthRequest.AuthInfo? = null
    /**
     * Created anew on each changed config in onResponse and null before that. Until then
     * onPostCreate, onConfigurationChanged and onOptionsItemSelected leave the drawer toggle
     * alone.
     */
    var _drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Taken by initializeVolley from the application, which must implement VolleyProvider.
     * Fragments get the same queue through getRequestQueue.
     */
    var _requestQueue: RequestQueue? = null
    var _imageLoader: ImageLoader? = null

    /**
     * The last broadcast received. While it is null, updateNowPlayingState and showNowPlaying
     * return without effect.
     */
    var _lastNowPlayingBroadcast: NowPlayingBroadcast? = null
    /**
     * A feature link that arrived before a config existed. onResponse posts it back to
     * showFeatureFromLink, which clears it once a config is present.
     */
    var _showFeatureFromLink: String? = null
    /**
     * True between onResumeFragments and onSaveInstanceState, the window in which fragment
     * transactions can be committed. onResponse ignores responses outside it, and showHome skips
     * clearing the back stack.
     */
    var _canDoFragments = false
    /**
     * Built from the home feature by configureHome. When it is a FeatureContainerFragment it hosts
     * most feature content, and its child back stack is handled by onBackPressed and
     * clearBackStack.
     */
    var _homeFragment: Fragment? = null
    /**
     * The feature behind _homeFragment. showNowPlaying compares a playing feature's parent against
     * its id.
     */
    var _homeFeature: Feature? = null
    /**
     * Replaced by a new adapter on each changed config in configureMenu.
     */
    var _menuAdapter: MenuItemAdapter? = null
    var _weatherFragment: WeatherFragment? = null
    var _shareUtil: ShareUtil? = null

    /**
     * Formatted in onCreate and used by every AppConfig request sent from onResumeFragments.
     */
    var _wallabyAppConfigEndpoint: String? = null

    /**
     * Assigned in onCreate before any view is read. Every other method reaches views through it.
     */
    lateinit var binding: BindingWrapper

    /**
     * Holds exactly one of the two inflated layouts, so views present in both can be read without
     * checking which layout is in use. Each constructor sets one binding and nulls the other,
     * which keeps the !! in every getter from failing.
     */
    class BindingWrapper {
        val activityMainBinding: ActivityMainBinding?
        val activityMainFullMenuBinding: ActivityMainFullMenuBinding?

        constructor(binding: ActivityMainFullMenuBinding) {
            activityMainBinding = null
            activityMainFullMenuBinding = binding
        }

        constructor(binding: ActivityMainBinding) {
            activityMainBinding = binding
            activityMainFullMenuBinding = null
        }

        /**
         * Each shared getter reads the plain layout first and falls back to the full-menu layout.
         */
        val drawerLayout: DrawerLayout
            get() = activityMainBinding?.drawerLayout
                ?: activityMainFullMenuBinding!!.drawerLayout

        val menuListView: ListView
            get() = activityMainBinding?.leftDrawer
                ?: activityMainFullMenuBinding!!.leftDrawer

        val nowPlayingDescription: TextView
            get() = activityMainBinding?.nowPlayingDescription
                ?: activityMainFullMenuBinding!!.nowPlayingDescription

        val nowPlayingImage: NetworkImageView
            get() = activityMainBinding?.nowPlayingImage
                ?: activityMainFullMenuBinding!!.nowPlayingImage

        val nowPlayingPlayButton: ColorableImageButton
            get() = activityMainBinding?.nowPlayingPlayButton
                ?: activityMainFullMenuBinding!!.nowPlayingPlayButton

        val nowPlayingSleepTimer: TextView
            get() = activityMainBinding?.nowPlayingSleepTimer
                ?: activityMainFullMenuBinding!!.nowPlayingSleepTimer
    }

    /**
     * Read from the "full_screen_menu" preference in onCreate and fixed for the life of the
     * activity. When a config disagrees, onResponse changes the preference and recreates the
     * activity.
     */
    var fullMenu = false

    /**
     * An intent with data that arrived before a config existed. onResponse hands it to the
     * registration client after starting the session, or drops it when there is no client.
     */
    var intentForRegistration: Intent? = null
    /**
     * Lets onResumeFragments handle the current intent only once. onNewIntent resets it, so a new
     * intent is handled on the next resume.
     */
    var _hasSeenIntent = false
    /**
     * Listeners told when the drawer opens or closes. Being a set, it keeps one entry when the
     * same fragment registers twice.
     */
    val _menuChangeListeners: HashSet<MenuChangeListener> = HashSet()
    /**
     * Used as a stack: interceptors are added at the front, and only the front one receives the
     * back press. The most recently added preroll dialog therefore handles back until it is
     * removed.
     */
    val _backButtonInterceptors =
        ArrayDeque<BackButtonInterceptorInterface.OnBackButtonInterceptedInterface>()

    // google actions
    lateinit var actionsExtractor: ActionsExtractor
    /**
     * True while a registration login runs. During that time the drawer is locked closed, the menu
     * key and showMenu do nothing, every options item is hidden and back moves the task to the
     * background.
     */
    var _isRegistrationLoginActive = false

    // registration
    var _registrationClient: RegistrationClient? = null
    /**
     * The fragment that started a Play services resolution, together with the request code it
     * used. onActivityResult forwards only a result with that code and then clears the fragment.
     */
    var _playServicesResolutionFragment: Fragment? = null
    var _playServicesResolutionRequestCode = 0

    // audio
    lateinit var audioManager: AudioManager
    /**
     * Runs deferred work on the main thread after the current callback has returned, as in
     * onResponse and onResumeFragments.
     */
    val _handler = Handler(Looper.getMainLooper())

    /**
     * Shows the player strip in the drawer whenever a now-playing broadcast arrives. It picks the
     * playing or stopped text from the current audio state and hides the image when the broadcast
     * has no image URL. The receiver is registered in onResume and unregistered in onDestroy.
     */
    val _nowPlayingBroadcastReceiver: NowPlayingBroadcast.NowPlayingBroadcastReceiver =
        object : NowPlayingBroadcast.NowPlayingBroadcastReceiver() {
            override fun onReceive(broadcast: NowPlayingBroadcast) {
                // Kept so later playback changes and taps on the strip can reuse the broadcast's
                // texts, image and feature.
                _lastNowPlayingBroadcast = broadcast
                val menuPlayerContainer: View = binding.activityMainBinding?.menuPlayerContainer
                    ?: binding.activityMainFullMenuBinding!!.menuPlayerContainer
                menuPlayerContainer.visibility = View.VISIBLE
                binding.nowPlayingDescription.text =
                    if (audioManager.isPlaying()) broadcast._playingText else broadcast._stoppedText
                val imageUrl = broadcast._imageUrl
                if (TextUtils.isEmpty(imageUrl)) {
                    binding.nowPlayingImage.visibility = View.GONE
                } else {
                    binding.nowPlayingImage.visibility = View.VISIBLE
                    binding.nowPlayingImage.setImageUrl(imageUrl, _imageLoader)
                }
            }
        }

    /**
     * Holds the splash ad state shared by checkSplashAd, completeSplashAd, isSplashAdComplete and
     * onActivityResult: the active flag, cached ads, the pending web link and the queued
     * runnables.
     */
    val _splashAdManager = SplashAdManager(this)

    /**
     * Applies a playback state to the player strip using the texts of the last broadcast. Playing
     * selects the button and shows the image only when the broadcast has an image URL. Stopped
     * deselects the button and always hides the image.
     */
    private fun updateNowPlayingState(isPlaying: Boolean) {
        val broadcast = _lastNowPlayingBroadcast ?: return
        if (isPlaying) {
            binding.nowPlayingPlayButton.isSelected = true
            binding.nowPlayingDescription.text = broadcast._playingText
            if (!TextUtils.isEmpty(broadcast._imageUrl)) {
                binding.nowPlayingImage.visibility = View.VISIBLE
            }
        } else {
            binding.nowPlayingPlayButton.isSelected = false
            binding.nowPlayingDescription.text = broadcast._stoppedText
            binding.nowPlayingImage.visibility = View.GONE
        }
    }

    /**
     * The menu key toggles the drawer: it closes an open drawer, or opens it unless a registration
     * login is running. Only the key-down event is consumed here; the key-up event goes on to the
     * default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_MENU == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            } else if (!_isRegistrationLoginActive) {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Adding at the front makes this interceptor the one onBackPressed calls until it is removed.
     */
    override fun addBackButtonInterceptor(fragment: PrerollDialogFragment) {
        _backButtonInterceptors.addFirst(fragment)
    }

    /**
     * Decides whether to show a splash ad now and starts it. It returns true when a screen-based
     * ad was launched and false otherwise. Nothing is shown while audio is playing or when the
     * config has no splash ad. The end of a shown ad comes back through completeSplashAd or
     * onActivityResult, and both then call onSplashAdComplete and run the queued runnables.
     */
    fun checkSplashAd(): Boolean {
        val splashAd = _appConfig!!._settings.splashAd
        if (splashAd != null && !audioManager.isPlaying()) {
            val limitHours = splashAd.limitHours
            // The stored value is 0 when no ad has been shown yet, so the first check always
            // passes the 30-minute test.
            val lastShown = _sharedPreferences.getLong("splash_ad_timestamp", 0L)
            val now = System.currentTimeMillis()
            // At least 30 minutes between splash ads
            if (lastShown + 1800000L < now) {
                // A limitHours of 0 applies only the 30-minute gap. A positive value also requires
                // that many hours since the last showing: with 2 hours and a last showing 90
                // minutes ago, 7,200,000 plus lastShown lands 1,800,000 ms after now, so the
                // method returns false. A value of -1 passes once per fresh launch, because the
                // flag is cleared here. Any other negative value, and -1 after that launch, never
                // shows an ad.
                if (limitHours != 0) {
                    // -1 shows the splash ad only on a fresh launch
                    if (limitHours == -1 && (application as WallabyCommonApplication)._freshLaunch) {
                        (application as WallabyCommonApplication)._freshLaunch = false
                    } else if (limitHours <= 0 || limitHours * 3600000L + lastShown >= now) {
                        return false
                    }
                }
                // A Wi-Fi-only ad needs an active network that has internet, is not metered, and
                // uses Wi-Fi or Ethernet transport. Because && binds tighter than ||, the last two
                // tests form one condition: neither Wi-Fi nor Ethernet.
                if (splashAd.isWifiOnly()) {
                    val connectivityManager =
                        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
                    val activeNetwork = connectivityManager.activeNetwork ?: return false
                    val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                    if (capabilities == null
                        || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                        || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    ) {
                        return false
                    }
                }
                // The timestamp is stored before the type is examined, so the limits above count
                // from this attempt even when a branch below returns false.
                _sharedPreferences.edit().putLong("splash_ad_timestamp", now).apply()

                // The branches differ in how the ad is shown. Types 1 and 4 use Google Mobile Ads
                // full-screen formats, types 2 and 3 launch an activity through the manager's
                // launcher, and any other type shows nothing.
                val manager = _splashAdManager
                val activity = manager.activity
                val internalSettings = splashAd.settings
                when (splashAd.type) {
                    1 -> {
                        val adUnit = internalSettings?.adUnit
                        // active is set before the asynchronous load, so isSplashAdComplete queues
                        // its callers while the ad is pending.
                        manager.active = true
                        val interstitialAd = manager.interstitialAd
                        // A cached interstitial is reused only when it was loaded for the same ad
                        // unit. Otherwise a new one is loaded, cached and shown as soon as it
                        // loads. Every end state, whether dismissed, failed to show or failed to
                        // load, goes through completeSplashAd.
                        if (interstitialAd == null || adUnit != interstitialAd.adUnitId) {
                            InterstitialAd.load(
                                activity, adUnit!!, AdRequest.Builder().build(),
                                object : InterstitialAdLoadCallback() {
                                    override fun onAdLoaded(ad: InterstitialAd) {
                                        manager.interstitialAd = ad
                                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                            override fun onAdDismissedFullScreenContent() {
                                                completeSplashAd(manager)
                                            }

                                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                                completeSplashAd(manager)
                                            }
                                        }
                                        ad.show(activity)
                                    }

                                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                        completeSplashAd(manager)
                                    }
                                })
                        } else {
                            // The ad loaded earlier for this unit is shown; its callback ends the splash ad.
                            interstitialAd.show(activity)
                        }
                    }
                    // Type 2 plays the link as a video ad and clears any stored web link, so its
                    // result cannot open a page.
                    2 -> {
                        val link = internalSettings?.link
                        manager.active = true
                        manager.webLink = null
                        manager.splashAdLauncher.launch(
                            Intent(Intent.ACTION_VIEW, Uri.parse(link), activity, VideoPlayerActivity::class.java)
                                .putExtra("com.jacobsmedia.IS_DFP_AD", true)
                        )
                    }
                    // Type 3 prefers a video. The video gets a button and a stored web link only
                    // when the button text is set and the link is not empty.
                    3 -> {
                        manager.active = true
                        val videoLink = internalSettings?.videoLink
                        if (!videoLink.isNullOrEmpty()) {
                            val webLinkText = internalSettings?.webLinkText
                            val webLink = internalSettings?.webLink
                            if (webLinkText != null && !webLink.isNullOrEmpty()) {
                                // Stored so onActivityResult can open the link when the player
                                // returns result code 1.
                                manager.webLink = webLink
                                val intent = Intent(
                                    Intent.ACTION_VIEW, Uri.parse(videoLink), activity,
                                    VideoPlayerActivity::class.java
                                )
                                manager.splashAdLauncher.launch(
                                    intent.putExtra("com.jacobsmedia.BUTTON_TEXT", webLinkText)
                                )
                            } else {
                                manager.webLink = null
                                manager.splashAdLauncher.launch(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(videoLink), activity,
                                        VideoPlayerActivity::class.java
                                    )
                                )
                            }
                        } else {
                            // Without a video, an image is shown in SplashAdActivity with a time
                            // limit in seconds, which is 0 when unset. The image is clickable only
                            // when a web link was stored.
                            val imageLink = internalSettings?.imageLink
                            if (!imageLink.isNullOrEmpty()) {
                                val webLink = internalSettings?.webLink
                                manager.webLink = if (!webLink.isNullOrEmpty()) webLink else null
                                val imageUri = Uri.parse(imageLink)
                                val timeout = internalSettings?.timeout ?: 0
                                val isImageClickable = manager.webLink != null
                                val intent = Intent(Intent.ACTION_VIEW, imageUri, activity, SplashAdActivity::class.java)
                                    .putExtra("com.quavaren.wallaby.TIME_LIMIT_SECONDS", timeout)
                                    .putExtra("com.quavaren.wallaby.IS_IMAGE_CLICKABLE", isImageClickable)
                                manager.splashAdLauncher.launch(intent)
                            } else {
                                // Neither a video nor an image: no splash ad is shown.
                                manager.active = false
                                return false
                            }
                        }
                    }
                    // Type 4 loads or reuses an app-open ad the same way type 1 does. It still
                    // returns false, so the caller goes on as if no ad were shown while the ad is
                    // loading or showing. completeSplashAd still runs when the ad ends.
                    4 -> {
                        val adUnit = internalSettings?.adUnit
                        manager.active = true
                        val appOpenAd = manager.appOpenAd
                        if (appOpenAd == null || adUnit != appOpenAd.adUnitId) {
                            AppOpenAd.load(
                                activity, adUnit!!, AdRequest.Builder().build(),
                                object : AppOpenAd.AppOpenAdLoadCallback() {
                                    override fun onAdLoaded(ad: AppOpenAd) {
                                        manager.appOpenAd = ad
                                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                            override fun onAdDismissedFullScreenContent() {
                                                completeSplashAd(manager)
                                            }

                                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                                completeSplashAd(manager)
                                            }
                                        }
                                        ad.show(activity)
                                    }

                                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                        completeSplashAd(manager)
                                    }
                                })
                        } else {
                            // The ad loaded earlier for this unit is shown; its callback ends the splash ad.
                            appOpenAd.show(activity)
                        }
                        return false
                    }
                    else -> return false
                }
                // Only type 1, type 2, and type 3 with a video or image reach this point.
                return true
            }
        } else {
            // Reached when audio is playing or the config has no splash ad.
            Log.d(
                TAG,
                "checkSplashAd media service " + if (audioManager.isPlaying()) "playing" else "not playing"
            )
        }
        return false
    }

    /**
     * Ends a splash ad. Clearing active makes later isSplashAdComplete calls return true, and then
     * the activity may prompt for permissions. Every runnable queued while the ad was active runs
     * once, and the list is cleared after the loop so none runs twice.
     */
    private fun completeSplashAd(manager: SplashAdManager) {
        manager.active = false
        manager.activity.onSplashAdComplete()
        for (runnable in manager.onCompleteRunnables) {
            runnable.run()
        }
        manager.onCompleteRunnables.clear()
    }

    /**
     * Returns to the home screen by popping the activity back stack down to and including its
     * first entry. It then does the same for the home container's child back stack and empties
     * that container's display deque, which onBackPressed keeps in step with the child stack. A
     * home fragment that is null or not a container is left alone.
     */
    fun clearBackStack() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount > 0) {
            val first = fragmentManager.getBackStackEntryAt(0)
            fragmentManager.popBackStack(first.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        _homeFragment.let {
            if (it is FeatureContainerFragment) {
                val childManager = it.childFragmentManager
                if (childManager.backStackEntryCount > 0) {
                    val childFirst = childManager.getBackStackEntryAt(0)
                    childManager.popBackStack(
                        childFirst.id,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
                it._displayDeque.clear()
            }
        }
    }

    /**
     * Finds the first bottom-navigation feature, preferring the filtered list over the full list,
     * and puts its fragment in the bottom navigation slot. Nothing happens without a config, when
     * configChanged is false, or when no such feature exists, so a fragment placed earlier stays.
     */
    fun configureBottomNav(configChanged: Boolean) {
        val appConfig = _appConfig ?: return
        if (configChanged) {
            val navFeatures = appConfig._filteredFeatures ?: appConfig._features
            var bottomNavFeature: Feature? = null
            if (navFeatures != null) {
                for (feature in navFeatures) {
                    if (Feature.DisplayType.BOTTOM_NAV == feature._displayType) {
                        bottomNavFeature = feature
                        break
                    }
                }
            }
            if (bottomNavFeature == null) {
                return
            }

            val navFragment: Fragment? = bottomNavFeature.fragmentForContainer(this, false)
            navFragment?.let {
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.mainBottomNav, it)
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * Rebuilds the home fragment from the config's home feature and replaces the full-screen
     * content with it. The new fragment becomes _homeFragment, which the show methods then use as
     * the container for feature content. Nothing happens when the config has no home feature or
     * the feature gives no fragment.
     */
    fun configureHome(configChanged: Boolean) {
        val appConfig = _appConfig ?: return
        if (configChanged) {
            _homeFeature = appConfig.getHomeFeature()
            _homeFeature?.let { homeFeature ->
                _homeFragment = homeFeature.fragmentForContainer(this, false)

                _homeFragment?.let { homeFragment ->
                    val fragmentManager = supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.mainFullscreenContent, homeFragment)
                    // A fragment with its own navigation becomes the primary navigation fragment,
                    // so the fragment manager gives its child back stack first chance on back
                    // navigation.
                    if (homeFragment is FeatureWithNav) {
                        fragmentTransaction.setPrimaryNavigationFragment(homeFragment)
                    }
                    fragmentTransaction.commit()
                }
            }
        }
    }

    /**
     * Styles and fills the drawer from the config settings: colors, dividers, the adapter and its
     * items, the now-playing colors, an optional weather fragment and the sleep timer button. It
     * runs only when a config exists and configChanged is true.
     */
    fun configureMenu(configChanged: Boolean) {
        val appConfig = _appConfig ?: return
        if (!configChanged) {
            return
        }
        val settings = appConfig._settings

        var textColor: Int
        var menuColor = 0
        // Config colors are stored without the leading #. If either color fails to parse, the text
        // falls back to black, or to white on a dark menu. The menu keeps its parsed color when
        // only the text failed; otherwise it becomes white for a light menu and black for a dark
        // one. Example: menuColor "FF0000" with an invalid menuText and menuLight false gives a
        // red menu with white text.
        try {
            menuColor = Color.parseColor("#" + settings.menuColor)
            textColor = Color.parseColor("#" + settings.menuText)
        } catch (e: IllegalArgumentException) {
            Log.e(
                TAG,
                "Invalid menu colors: " + settings.menuColor + ", " + settings.menuText
            )
            textColor = Color.BLACK
            if (menuColor == 0) {
                menuColor = if (settings.menuLight) Color.WHITE else Color.BLACK
            }
            if (!settings.menuLight) {
                textColor = Color.WHITE
            }
        }

        // Menu background color
        val leftDrawerContainer: View = binding.activityMainBinding?.leftDrawerContainer
            ?: binding.activityMainFullMenuBinding!!.leftDrawerContainer
        leftDrawerContainer.setBackgroundColor(menuColor)

        // The button is looked up with a nullable result, so a layout without it simply skips the
        // tint. onCreate requires it only in the full menu.
        val closeButton: ImageView? = findViewById(R.id.button_full_menu_close)
        closeButton?.imageTintList = ColorStateList.valueOf(textColor)

        // Menu divider
        binding.menuListView.divider = if (fullMenu) {
            val drawableInset = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            InsetDrawable(
                ColorDrawable(getColor(R.color.menu_full_divider)),
                drawableInset, 0, drawableInset, 0
            )
        } else {
            FeatureColors.createDividerDrawable(resources, textColor, FeatureColors.ImagePosition.NONE)
        }
        binding.menuListView.dividerHeight = resources.getDimensionPixelSize(R.dimen.list_divider_height)
        // A new adapter is made on each call so it carries the current text color and menu mode.
        _menuAdapter = MenuItemAdapter(this, textColor, fullMenu)
        binding.menuListView.adapter = _menuAdapter

        // Menu items, with the voice item at the top or bottom when assistant actions are available
        val actionsEmpty = actionsExtractor.actions.isEmpty()
        val features = appConfig._filteredFeatures ?: appConfig._features
        val assistantEnabled = !actionsEmpty && settings.googleAssistant &&
                !settings.googleAssistantName.isNullOrEmpty()
        val menuItems: ArrayList<Any>
        if (features == null) {
            if (assistantEnabled) {
                menuItems = ArrayList(1)
                menuItems.add(VoiceMenuItem(settings.googleAssistantName!!))
            } else {
                menuItems = ArrayList(0)
            }
        } else {
            val assistantAtTop = assistantEnabled && "top" == settings.googleAssistantLocation
            val assistantAtBottom = assistantEnabled && !assistantAtTop
            menuItems = ArrayList(features.size + 1)
            if (assistantAtTop) {
                menuItems.add(VoiceMenuItem(settings.googleAssistantName!!))
            }
            // Only menu-item and home-screen features are listed; other display types, such as
            // bottom navigation, are left out.
            for (feature in features) {
                val displayType = feature._displayType
                if (displayType == Feature.DisplayType.MENU_ITEM || displayType == Feature.DisplayType.HOME_SCREEN) {
                    menuItems.add(feature)
                }
            }
            if (assistantAtBottom) {
                menuItems.add(VoiceMenuItem(settings.googleAssistantName!!))
            }
        }
        _menuAdapter!!.clear()
        _menuAdapter!!.addAll(menuItems)

        // Middle color between text and menu background
        val mixRed = (Color.red(menuColor) + Color.red(textColor)) / 2
        val mixGreen = (Color.green(menuColor) + Color.green(textColor)) / 2
        val mixBlue = (Color.blue(menuColor) + Color.blue(textColor)) / 2
        // Each channel is the integer average of the menu and text channels, and the result is
        // opaque. A white menu with black text gives 127, 127, 127, which is used for pressed and
        // disabled states.
        val menuMixColor = Color.rgb(mixRed, mixGreen, mixBlue)

        // Divider above now playing
        val nowPlayingDivider: ImageView = binding.activityMainBinding?.nowPlayingDivider
            ?: binding.activityMainFullMenuBinding!!.nowPlayingDivider
        nowPlayingDivider.setImageDrawable(
            if (fullMenu) {
                val drawableInset = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                InsetDrawable(
                    ColorDrawable(getColor(R.color.menu_full_divider)),
                    drawableInset, 0, drawableInset, 0
                )
            } else {
                FeatureColors.createDividerDrawable(resources, textColor, FeatureColors.ImagePosition.NONE)
            }
        )

        // Now playing colors
        val nowPlayingPlayButton = binding.nowPlayingPlayButton
        // The play button uses the text color when normal or selected and the mixed color when
        // pressed or disabled. onStateChanged then applies the new colors.
        nowPlayingPlayButton._defaultColor = textColor
        nowPlayingPlayButton._disabledColor = menuMixColor
        nowPlayingPlayButton._pressedColor = menuMixColor
        nowPlayingPlayButton._selectedColor = textColor
        nowPlayingPlayButton.onStateChanged()
        // The title uses the same four-state color scheme as the play button.
        val nowPlayingTitle: TextView = binding.activityMainBinding?.nowPlayingTitle
            ?: binding.activityMainFullMenuBinding!!.nowPlayingTitle
        nowPlayingTitle.setTextColor(
            FeatureColors.createColorStateList(
                textColor,
                menuMixColor,
                menuMixColor,
                textColor
            )
        )
        binding.nowPlayingDescription.setTextColor(textColor)

        // The weather fragment is added only when the app's manifest requests fine or coarse
        // location. Whether that permission has been granted is not checked here.
        if (settings.weather) {
            var showWeather = false
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Any failure reading package info is logged and leaves the weather fragment out.
            try {
                (packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_PERMISSIONS
                ).requestedPermissions)?.let {
                    // The labeled break leaves both loops at the first match.
                    loop@ for (permission in it) {
                        for (otherPermission in permissions) {
                            if (permission == otherPermission) {
                                showWeather = true
                                break@loop
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "Exception while checking for permissions: " + e.message,
                    e
                )
            }

            // The arguments carry the text color, the unit setting and the menu mode. The fragment
            // is also kept in _weatherFragment.
            if (showWeather) {
                val weatherFragment = WeatherFragment()
                val arguments = Bundle(3)
                arguments.putInt("com.quavaren.wallaby.TEXT_COLOR", textColor)
                arguments.putBoolean("com.quavaren.wallaby.APP_SETTING_CELSIUS", settings.celsius)
                arguments.putBoolean("com.quavaren.wallaby.FULL_MENU", fullMenu)
                weatherFragment.arguments = arguments
                _weatherFragment = weatherFragment
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.menuWeatherContainer, weatherFragment)
                fragmentTransaction.commit()
            }
        }

        // The sleep timer button is shown and tinted with the text color only when the config
        // enables it.
        if (settings.sleepTimer) {
            binding.nowPlayingSleepTimer.visibility = View.VISIBLE
            FeatureColors.setButtonColor(binding.nowPlayingSleepTimer, textColor)
        }
    }

    /**
     * Passes the application as the push manager only when it implements PushManagerInterface, and
     * null otherwise.
     */
    override fun getApiOfType(apiType: ApiType): Api? {
        return ApiType.getApiOfType(
            apiType, _appConfig, application as? PushManagerInterface
        )
    }

    /**
     * Null when the application does not implement AdvertisingIdInterface.
     */
    override fun getAdvertisingId(): String? {
        return if (application is AdvertisingIdInterface) (application as AdvertisingIdInterface).getAdvertisingId() else null
    }

    /**
     * Prefers the home container's own measure. Otherwise it uses the height of the content view,
     * which is 0 before layout or when the view is absent.
     */
    override fun getContentAreaHeight(): Int {
        val homeFragment = _homeFragment
        if (homeFragment is FeatureContainerFragment) {
            return homeFragment.getContentAreaHeight()
        }
        return findViewById<View?>(R.id.mainFullscreenContent)?.height ?: 0
    }

    /**
     * Both lookups return an empty list instead of null before a config exists.
     */
    override fun getAudioPlayerFeatures(): ArrayList<Feature> {
        return _appConfig?.getFeaturesOfType(Feature.FeatureType.AUDIO_PLAYER)
            ?: ArrayList(0)
    }

    override fun getFeaturesWithParent(parent: Int): ArrayList<Feature> {
        return _appConfig?.getFeaturesWithParent(parent) ?: ArrayList(0)
    }

    /**
     * Each Volley getter calls initializeVolley first, so the shared objects are fetched from the
     * application on first use.
     */
    override fun getImageLoader(): ImageLoader? {
        initializeVolley()
        return _imageLoader
    }

    override fun getRegistrationClient(): RegistrationClient? {
        return _registrationClient
    }

    override fun getRequestQueue(): RequestQueue? {
        initializeVolley()
        return _requestQueue
    }

    override fun getStoreUrl(): String? {
        return _appConfig?._settings?.storeUrl
    }

    /**
     * True only when the application implements PushManagerInterface and its provider is not NONE.
     */
    override fun hasPushMessaging(): Boolean {
        return application is PushManagerInterface &&
                (application as PushManagerInterface).getPushMessagingProvider() != PushProvider.NONE
    }

    /**
     * Each object is fetched from the application once and then reused. The application must
     * implement VolleyProvider, or the cast throws.
     */
    fun initializeVolley() {
        if (_requestQueue == null) {
            _requestQueue = (application as VolleyProvider).getRequestQueue()
        }
        if (_imageLoader == null) {
            _imageLoader = (application as VolleyProvider).getImageLoader()
        }
    }

    /**
     * Prompts for microphone access with one of two dialogs, chosen by the stored denial time.
     * With no stored time, the first dialog shows, and its positive button requests RECORD_AUDIO.
     * With a stored time, the second dialog waits a week. When neither dialog is due, only the
     * notification request may run.
     */
    fun instreamaticPermissionRequest() {
        val deniedTime = _sharedPreferences.getLong("instreamatic_denied", 0L)
        if (deniedTime == 0L) {
            val dialog = AlertDialogFragment.newInstance(
                R.string.feature_audio_player_instreamatic_permission_title,
                R.string.feature_audio_player_instreamatic_permission_message,
                R.string.feature_audio_player_instreamatic_permission_positive,
                R.string.feature_audio_player_instreamatic_permission_negative
            )
            dialog._listener = object : AlertDialogFragment.AlertDialogFragmentListener {
                override fun onAlertDialogNegativeButton() {
                    // Storing the denial time sends later calls to the weekly branch below.
                    _sharedPreferences.edit().putLong("instreamatic_denied", System.currentTimeMillis()).apply()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPushMessaging() &&
                        ContextCompat.checkSelfPermission(
                            this@MainCommonActivity,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        notificationPermissionRequest()
                    }
                }

                override fun onAlertDialogNeutralButton(fragment: AlertDialogFragment) {
                    fragment.dismiss()
                }

                override fun onAlertDialogPositiveButton() {
                    // The result arrives in onRequestPermissionsResult under code 2015, where it
                    // is only logged. No denial time is stored on this path, so a later call shows
                    // this first dialog again.
                    ActivityCompat.requestPermissions(
                        this@MainCommonActivity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        2015
                    )
                }
            }
            dialog._cancelListener = object : AlertDialogFragment.AlertDialogFragmentCancelListener {
                override fun onCancelled() {
                    // Closing the dialog without a button moves on to the notification request on
                    // Android 13 and later, when push messaging exists and notifications are not
                    // yet granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (hasPushMessaging() && ContextCompat.checkSelfPermission(
                                this@MainCommonActivity,
                                Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            notificationPermissionRequest()
                        }
                    }
                }
            }
            dialog.show(supportFragmentManager, "instreamatic permission")
        } else {
            // Ask again a week after the last denial
            val calendar = Calendar.getInstance()
            // Example: a denial on a Tuesday at 15:00 rounds down to midnight at the start of that
            // Tuesday, plus seven days. The second dialog therefore appears from just after 00:00
            // on the following Tuesday.
            calendar.timeInMillis = deniedTime
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.add(Calendar.DAY_OF_MONTH, 7)
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                val dialog = AlertDialogFragment.newInstance(
                    R.string.feature_audio_player_instreamatic_disabled_title,
                    R.string.feature_audio_player_instreamatic_disabled_message,
                    R.string.feature_audio_player_instreamatic_disabled_positive,
                    R.string.feature_audio_player_instreamatic_disabled_negative
                )
                dialog._listener = object : AlertDialogFragment.AlertDialogFragmentListener {
                    override fun onAlertDialogNegativeButton() {
                        // Stores a new denial time, which restarts the week. It then opens this
                        // app's details page in system settings in a new task without history. A
                        // missing settings screen is ignored.
                        _sharedPreferences.edit().putLong("instreamatic_denied", System.currentTimeMillis()).apply()
                        val intent = Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.fromParts("package", packageName, null)
                        )
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or
                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            )
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }

                    override fun onAlertDialogNeutralButton(fragment: AlertDialogFragment) {
                        fragment.dismiss()
                    }

                    override fun onAlertDialogPositiveButton() {
                        // This positive button only restarts the week and moves on to the
                        // notification request.
                        _sharedPreferences.edit().putLong("instreamatic_denied", System.currentTimeMillis()).apply()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPushMessaging() &&
                            ContextCompat.checkSelfPermission(
                                this@MainCommonActivity,
                                Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            notificationPermissionRequest()
                        }
                    }
                }
                dialog._cancelListener = object : AlertDialogFragment.AlertDialogFragmentCancelListener {
                    override fun onCancelled() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (hasPushMessaging() && ContextCompat.checkSelfPermission(
                                    this@MainCommonActivity,
                                    Manifest.permission.POST_NOTIFICATIONS
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                notificationPermissionRequest()
                            }
                        }
                    }
                }
                dialog.show(supportFragmentManager, "instreamatic denied")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPushMessaging() &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Within the week no dialog shows, and only the notification request may run.
                notificationPermissionRequest()
            }
        }
    }

    /**
     * False before a config exists.
     */
    override fun isDefaultWeatherUnitCelcius(): Boolean {
        val config = _appConfig
        return config != null && config._settings.celsius
    }

    override fun isPushMessagingEnabled(): Boolean {
        return application is PushManagerInterface &&
                (application as PushManagerInterface).isPushMessagingEnabled()
    }

    /**
     * Returns true when no splash ad is active. Otherwise it queues onComplete to run once the ad
     * ends and returns false, so a caller can wait for the ad before it continues.
     */
    override fun isSplashAdComplete(onComplete: Runnable): Boolean {
        return if (_splashAdManager.active) {
            _splashAdManager.onCompleteRunnables.add(onComplete)
            false
        } else {
            true
        }
    }

    override fun logEvent(type: EventTrackerInterface.EventType, vararg args: String) {
        _analyticsUtil?.logEvent(type, *args)
    }

    /**
     * Reverses loginStarted: it unlocks the drawer, restores the up button and rebuilds the
     * options menu so its items show again.
     */
    override fun loginFinished() {
        Log.d(TAG, "loginFinished")
        _isRegistrationLoginActive = false
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportInvalidateOptionsMenu()
    }

    /**
     * Locks the drawer closed, hides the up button and invalidates the options menu so that
     * onPrepareOptionsMenu hides every item.
     */
    override fun loginStarted() {
        Log.d(TAG, "loginStarted")
        _isRegistrationLoginActive = true
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportInvalidateOptionsMenu()
    }

    /**
     * Asks for notification permission at most once for this preferences file. The flag is stored
     * before the request, so after a denial or a dismissed dialog this method does not ask again.
     * The result is logged under code 2016.
     */
    fun notificationPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED &&
            !_sharedPreferences.getBoolean("notifications_asked", false)
        ) {
            _sharedPreferences.edit().putBoolean("notifications_asked", true).apply()
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                2016
            )
        }
    }

    /**
     * Every result goes to the registration client first. It then goes to a waiting Play services
     * resolution fragment only when the request code matches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        _registrationClient?.onActivityResult(requestCode, resultCode, data)

        _playServicesResolutionFragment?.let {
            if (requestCode == _playServicesResolutionRequestCode) {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
        // Cleared after any result, matching or not, so a later resolution must register again
        // through startResolutionForResult.
        _playServicesResolutionFragment = null

        val manager = _splashAdManager
        // REQUEST_CODE is the return from a splash-ad screen. Result code 1 opens the stored web
        // link once and then clears it. Any result ends the splash ad: active is cleared,
        // permission prompts may follow, and the queued runnables run.
        if (requestCode == SplashAdManager.REQUEST_CODE) {
            Log.d("SplashAdManager", "back from video with result $resultCode")
            if (resultCode == 1) {
                val webLink = manager.webLink
                if (webLink != null) {
                    manager.openLink(webLink)
                    manager.webLink = null
                }
            }
            manager.active = false
            manager.activity.onSplashAdComplete()
            for (runnable in manager.onCompleteRunnables) {
                runnable.run()
            }
            manager.onCompleteRunnables.clear()
        }
    }

    /**
     * Back is handled by the first match in this order: the front interceptor, an open drawer, the
     * registration client when it reports the press as handled, and a running login, which moves
     * the task to the background. After those come the home container's child back stack and
     * finally the default behavior.
     */
    override fun onBackPressed() {
        if (!_backButtonInterceptors.isEmpty()) {
            _backButtonInterceptors.peekFirst()!!.onBackButtonIntercepted()
        } else if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else if (_registrationClient?.onBackPressed() == true) {
            return
        } else if (_isRegistrationLoginActive) {
            moveTaskToBack(true)
        } else {
            val homeFragment = _homeFragment
            if (homeFragment is FeatureContainerFragment) {
                val childManager = homeFragment.childFragmentManager
                // Each child pop also removes the front entry of the container's display deque,
                // keeping the two in step.
                if (childManager.backStackEntryCount > 0) {
                    childManager.popBackStack()
                    val deque = homeFragment._displayDeque
                    if (deque.isNotEmpty()) {
                        deque.removeFirst()
                    }
                    return
                }
            }
            super.onBackPressed()
        }
    }

    /**
     * Forwarded so the drawer toggle can update itself. It does nothing before the first config
     * has created a toggle.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        _drawerToggle?.onConfigurationChanged(newConfig)
    }

    /**
     * Picks the layout from the stored full-menu flag, wires the drawer list and player strip, and
     * sets the toolbar. It also builds the request credentials and config endpoint and creates the
     * analytics, actions and audio helpers. No config request starts here; onResumeFragments sends
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)

        // The flag comes from an earlier config. When a new config disagrees, onResponse recreates
        // the activity, and this line then picks the other layout.
        fullMenu = _sharedPreferences.getBoolean("full_screen_menu", false)

        Log.d(
            TAG,
            "onCreate: fullMenu = " + fullMenu + ", appconfig is " + if (_appConfig != null) "set" else "not set"
        )

        if (fullMenu) {
            binding = BindingWrapper(ActivityMainFullMenuBinding.inflate(layoutInflater))
        } else {
            binding = BindingWrapper(ActivityMainBinding.inflate(layoutInflater))
        }
        setContentView(binding.activityMainBinding?.root ?: binding.activityMainFullMenuBinding!!.root)
        // Every tap closes the drawer first. The voice item opens the actions dialog, and a
        // feature is selected with this activity passed for both arguments.
        binding.menuListView.setOnItemClickListener { parent, _, position, _ ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            val item = parent.getItemAtPosition(position)
            if (item is VoiceMenuItem) {
                showActionsDialog()
            } else if (item is Feature) {
                item.onSelected(this, this)
            }
        }
        // Toggles playback. The strip's look updates later through the AudioManager callbacks, not
        // here.
        binding.nowPlayingPlayButton.setOnClickListener {
            if (audioManager.isPlaying()) {
                audioManager.stop()
            } else {
                audioManager.play()
            }
        }
        val nowPlayingTitle: View = binding.activityMainBinding?.nowPlayingTitle
            ?: binding.activityMainFullMenuBinding!!.nowPlayingTitle
        nowPlayingTitle.setOnClickListener { showNowPlaying() }
        binding.nowPlayingImage.setOnClickListener { showNowPlaying() }
        binding.nowPlayingDescription.setOnClickListener { showNowPlaying() }
        binding.nowPlayingSleepTimer.setOnClickListener { }
        // Loader 0 fetches the advertising id in the background, and onLoadFinished hands the
        // result to the application.
        LoaderManager.getInstance(this).initLoader(0, null, this)

        // In full-menu mode the drawer is widened to the full screen width. The close button,
        // which must exist in that layout, closes the drawer.
        if (fullMenu) {
            val leftDrawerContainer: View = binding.activityMainBinding?.leftDrawerContainer
                ?: binding.activityMainFullMenuBinding!!.leftDrawerContainer
            val layoutParams = leftDrawerContainer.layoutParams
            layoutParams.width = resources.displayMetrics.widthPixels
            leftDrawerContainer.layoutParams = layoutParams

            findViewById<View>(R.id.button_full_menu_close)!!.setOnClickListener {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            }
        }

        setSupportActionBar(binding.activityMainBinding?.toolbar ?: binding.activityMainFullMenuBinding!!.toolbar)

        // The queue must exist before onResumeFragments adds the config request through
        // _requestQueue!!.
        initializeVolley()

        // If the app cannot read its own package info, onCreate ends with an exception.
        val packageInfo: PackageInfo
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (ex: PackageManager.NameNotFoundException) {
            throw RuntimeException(ex)
        }

        // An optional string resource, looked up by name, replaces the package name in the
        // endpoint. getIdentifier returns 0 when that resource is not defined.
        val alternateNameId = resources.getIdentifier(
            "settings_alternate_package_name", "string",
            packageName
        )
        val packageNameString: String =
            if (alternateNameId != 0) getString(alternateNameId) else packageInfo.packageName
        _authInfo = AuthRequest.AuthInfo(
            getString(R.string.wallaby_key),
            getString(R.string.wallaby_secret),
            Installation.getIdentifier(this),
            getString(R.string.app_name),
            packageInfo.versionName,
            getString(R.string.wallaby_library_name),
            getString(
                R.string.wallaby_library_version_format,
                getString(R.string.wallaby_version_code)
            )
        )
        // The endpoint combines the server, API version, package name or its replacement, and the
        // version code.
        _wallabyAppConfigEndpoint = getString(
            R.string.wallaby_appconfig_endpoint_format,
            getString(R.string.wallaby_server),
            getString(R.string.wallaby_api_version),
            packageNameString,
            packageInfo.versionCode
        )

        // Initialized here, and again on each onResume and onResponse.
        _analyticsUtil = AnalyticsUtil(this, null)
        _analyticsUtil!!.initialize()

        // google actions
        actionsExtractor = ActionsExtractor(this)
        Log.d(TAG, "actionsExtractor ${actionsExtractor.actions}")

        // audio
        audioManager = object : AudioManager(this, this, true) {
            // Refreshes the strip once the audio connection is ready.
            override fun onConnected() {
                updateNowPlayingState(isPlaying())
            }

            override fun onPlaybackStateChanged(state: Int) {
                // Any other state leaves the display as it is.
                when (state) {
                    // Stopped-like states show the stopped text and hide the image. Playing,
                    // seeking and buffering show the playing text.
                    PlaybackState.STATE_NONE, PlaybackState.STATE_STOPPED, PlaybackState.STATE_PAUSED,
                    PlaybackState.STATE_ERROR -> updateNowPlayingState(false)
                    PlaybackState.STATE_PLAYING, PlaybackState.STATE_FAST_FORWARDING, PlaybackState.STATE_REWINDING,
                    PlaybackState.STATE_BUFFERING -> updateNowPlayingState(true)
                }
            }
        }
    }

    /**
     * The id and args are not used. The only loader, id 0, is started in onCreate.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<AdvertisingIdClient.Info> {
        return AdvertisingIdLoader(this)
    }

    /**
     * Unregisters the receiver registered in onResume, and ends the registration session when a
     * client exists.
     */
    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(_nowPlayingBroadcastReceiver)

        _registrationClient?.endSession()
    }

    /**
     * Handles a failed config request. The error is only logged by type, with status -1 when there
     * was no network response; what happens next depends on whether a cached config exists. With a
     * cached config, it is used as if it were a fresh response. Without one, a dialog that cannot
     * be cancelled leaves the user only the option of closing the activity.
     */
    override fun onErrorResponse(error: VolleyError?) {
        var config: AppConfig? = null
        var networkError = error
        // This wrapper supplies both a cached config to fall back on and the underlying network
        // error, which is used for logging.
        if (error is VolleyErrorWithCachedResponse) {
            config = error.response as AppConfig?
            networkError = error.cause as VolleyError?
        }
        val statusCode = networkError?.networkResponse?.statusCode ?: -1
        if (networkError is AuthFailureError) {
            Log.e(
                TAG,
                "Authentication Failure (" + statusCode + "): " + networkError.message,
                networkError
            )
        } else if (networkError is NoConnectionError) {
            Log.e(TAG, "Connection Failure: " + networkError.message, networkError)
            if (config == null) {
                Log.d(TAG, "Offline and no cached data.")
            }
        } else if (networkError is TimeoutError) {
            Log.e(TAG, "Connection Timeout: " + networkError.message, networkError)
            if (config == null) {
                Log.d(TAG, "Offline and no cached data.")
            }
        } else if (networkError != null) {
            Log.e(
                TAG,
                networkError.javaClass.simpleName + " (" + statusCode + "): " + networkError.message,
                networkError
            )
        }
        if (config != null) {
            // onResponse may still ignore the cached config when fragments cannot be committed.
            onResponse(config)
        } else {
            val dialog = AlertDialogFragment.newInstance(
                R.string.app_name,
                R.string.app_no_config, false
            )
            dialog.isCancelable = false
            // The positive and negative buttons both finish the activity.
            dialog._listener = object : AlertDialogFragment.AlertDialogFragmentListener {
                override fun onAlertDialogNegativeButton() {
                    finish()
                }

                override fun onAlertDialogNeutralButton(fragment: AlertDialogFragment) {
                    fragment.dismiss()
                }

                override fun onAlertDialogPositiveButton() {
                    finish()
                }
            }
            dialog.show(supportFragmentManager, "alert")
        }
    }

    /**
     * Listener for the disabled-app dialog. Either main button closes the activity, and the
     * neutral button only dismisses the dialog.
     */
    inner class DisabledAppListener : AlertDialogFragment.AlertDialogFragmentListener {
        override fun onAlertDialogNeutralButton(fragment: AlertDialogFragment) {
            fragment.dismiss()
        }

        override fun onAlertDialogNegativeButton() {
            finish()
        }

        override fun onAlertDialogPositiveButton() {
            finish()
        }
    }

    /**
     * Invalidates the options menu on open and close so onPrepareOptionsMenu can hide or show
     * items, and tells the menu-change listeners.
     */
    inner class DrawerToggle(activity: MainCommonActivity, drawerLayout: DrawerLayout) :
        ActionBarDrawerToggle(
            activity, drawerLayout, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {

        /**
         * Each open or close rebuilds the options menu and reports true for open and false for
         * closed to every registered listener.
         */
        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            supportInvalidateOptionsMenu()
            _menuChangeListeners.forEach { it.onMenuChanged(true) }
        }

        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            supportInvalidateOptionsMenu()
            _menuChangeListeners.forEach { it.onMenuChanged(false) }
        }
    }

    /**
     * Passes the loaded info, which may be null, to the application only when it implements
     * AdvertisingIdInterface.
     */
    override fun onLoadFinished(
        loader: Loader<AdvertisingIdClient.Info>, data: AdvertisingIdClient.Info?
    ) {
        if (application is AdvertisingIdInterface) {
            (application as AdvertisingIdInterface).setAdvertisingIdInfo(data)
        }
    }

    override fun onLoaderReset(loader: Loader<AdvertisingIdClient.Info>) {}

    /**
     * setIntent makes getIntent return the new intent. onResumeFragments then reads it, because
     * the reset flag lets it through.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        _hasSeenIntent = false
    }

    /**
     * The drawer toggle gets the first chance to handle the item, such as the home button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val toggle = _drawerToggle
        if (toggle != null && toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Syncs the toggle icon with the drawer state after the views are restored. Before the first
     * config there is no toggle.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        _drawerToggle?.syncState()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // All items are hidden together while a login runs or the drawer is open.
        val visible = !_isRegistrationLoginActive && !binding.drawerLayout.isDrawerOpen(GravityCompat.START)
        for (i in 0 until menu.size()) {
            menu.getItem(i).setVisible(visible)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both request codes, 2015 for RECORD_AUDIO and 2016 for POST_NOTIFICATIONS, only log the
        // result of the first permission. An empty result counts as denied.
        if (requestCode == 2015) {
            val granted =
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) "granted" else "denied"
            Log.d(TAG, "request record audio permission: $granted")
        } else if (requestCode == 2016) {
            val granted =
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) "granted" else "denied"
            Log.d(TAG, "request post notification permission: $granted")
        }
    }

    /**
     * Initializes analytics again and starts listening for local now-playing broadcasts.
     */
    override fun onResume() {
        super.onResume()
        _analyticsUtil!!.initialize()

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                _nowPlayingBroadcastReceiver,
                IntentFilter("com.quavaren.wallaby.NOW_PLAYING")
            )
    }

    /**
     * Runs at each resume once fragments may be committed. It requests the config if none exists,
     * handles a new intent once, and checks for a splash ad when a config is already present.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        _canDoFragments = true
        if (_appConfig == null) {
            val request = AppConfig.AppConfigRequest(
                this, this, _authInfo,
                _wallabyAppConfigEndpoint
            )
            // The tag lets onStop cancel this request with cancelAll(this).
            request.setTag(this)
            _requestQueue!!.add(request)
        }
        if (!_hasSeenIntent) {
            _hasSeenIntent = true

            val uri = intent.data
            // A view intent whose scheme starts with "jav4-" names a feature by its host.
            // showFeatureFromLink stores that name when no config exists yet.
            if (uri != null && Intent.ACTION_VIEW == intent.action && uri.scheme?.startsWith("jav4-") == true) {
                Log.d(TAG, "checkIntent: $uri")
                showFeatureFromLink(uri.host)
            }

            // A wake lock held in AlarmReceiver.AlarmWakeLock is released 15,000 ms after this
            // resume, if it is still set by then.
            if (AlarmReceiver.AlarmWakeLock.__wakeLock != null) {
                _handler.postDelayed({ AlarmReceiver.AlarmWakeLock.__wakeLock?.release() }, 15000L)
            }

            // An intent with data goes to the registration client now, or is kept for onResponse
            // when no config has arrived.
            if (uri != null) {
                if (_appConfig != null) {
                    _registrationClient?.handleIntent(intent)
                } else {
                    intentForRegistration = intent
                }
            }

            // Subclasses see each new intent through onCheckIntent, whether or not it carried
            // data.
            onCheckIntent(intent)
        }

        if (_appConfig != null) {
            // Each resume with a config checks again, and the gaps enforced in checkSplashAd limit
            // how often ads repeat. The result is ignored here, so this path makes no permission
            // request of its own.
            checkSplashAd()
        }
    }

    /**
     * There is a default implementation that does nothing.
     */
    open fun onCheckIntent(intent: Intent?) {}

    /**
     * Fragment commits are not allowed after state is saved, so this stops onResponse and showHome
     * until the next onResumeFragments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        _canDoFragments = false
    }

    /**
     * Drops the client, so later calls that check _registrationClient skip registration work.
     */
    override fun onSessionError(message: String?) {
        Log.e(TAG, "Error starting registration session: $message")
        _registrationClient = null
    }

    /**
     * Shows the welcome through the client when the session asks for it.
     */
    override fun onSessionStarted(welcomes: Boolean) {
        Log.d(
            TAG,
            "onSessionStarted " + (if (welcomes) "show welcome" else "no welcome")
        )

        if (welcomes) {
            _registrationClient!!.showWelcome()
        }
    }

    /**
     * Runs after a splash ad ends and asks for at most one permission. It asks for the microphone
     * when a config has isInstreamaticEnabled true and the permission is missing. Otherwise it
     * asks for notifications on Android 13 and later, when push messaging exists and they are not
     * granted.
     */
    fun onSplashAdComplete() {
        val appConfig = _appConfig
        if (appConfig != null && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED && appConfig.isInstreamaticEnabled()
        ) {
            instreamaticPermissionRequest()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPushMessaging() &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionRequest()
        }
    }

    /**
     * Cancels every pending request tagged with this activity, including the config request.
     */
    override fun onStop() {
        super.onStop()
        _requestQueue!!.cancelAll(this)
    }

    /**
     * Rebuilds the UI for a new user level. The feature list is filtered again with the
     * registration client, navigation is reset to home, and the menu, home and bottom navigation
     * are rebuilt with changes forced. A config must already exist.
     */
    override fun onUserLevelChanged() {
        val config = _appConfig!!
        config.filterFeatures(_registrationClient)
        clearBackStack()
        configureMenu(true)
        configureHome(true)
        configureBottomNav(true)
    }

    /**
     * Stops playback, then finishes the activity.
     */
    override fun quit() {
        audioManager.stop()
        finish()
    }

    override fun registerMenuChangeListener(fragment: BannerAdFragment) {
        _menuChangeListeners.add(fragment)
    }

    override fun removeBackButtonInterceptor(fragment: PrerollDialogFragment) {
        _backButtonInterceptors.remove(fragment)
    }

    override fun setPushMessagingEnabled(enabled: Boolean) {
        if (application is PushManagerInterface) {
            (application as PushManagerInterface).setPushMessagingEnabled(enabled)
        }
    }

    /**
     * ShareUtil is created on the first share and reused after that.
     */
    override fun shareItem(shareable: Shareable) {
        if (_shareUtil == null) {
            _shareUtil = ShareUtil(this)
        }
        _shareUtil!!.shareItem(shareable)
    }

    /**
     * Builds a dialog listing one example phrase per extracted action. Each phrase uses one of
     * three formats, picked at random and filled with the app name and the action, and the phrases
     * are joined by line breaks. Nothing shows when there are no actions.
     */
    override fun showActionsDialog() {
        if (actionsExtractor.actions.isNotEmpty()) {
            val dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_actions_available,
                binding.drawerLayout.parent as ViewGroup,
                false
            )
            val appName = getString(R.string.app_name)
            val random = Random()
            val formatIds = intArrayOf(
                R.string.action_example_1_format, R.string.action_example_2_format,
                R.string.action_example_3_format
            )

            // One example phrase per action, each with a randomly chosen format
            val customPhrases = actionsExtractor.actions.stream()
                .map { action -> getString(formatIds[random.nextInt(formatIds.size)], appName, action) }
                .collect(Collectors.joining("\n"))
            val phrasesTextView = dialogView.findViewById<TextView>(R.id.text_actions_dialog_phrases)
            phrasesTextView.text = customPhrases

            // display dialog
            val builder = MaterialAlertDialogBuilder(this)
            builder.setView(dialogView)
            builder.setPositiveButton(android.R.string.ok, null)
            builder.create().show()
        }
    }

    /**
     * Only the fragment's class name and arguments go into the intent; the instance passed in is
     * not itself placed on screen.
     */
    override fun showFeatureContentFragment(fragment: Fragment) {
        startActivity(
            FragmentContainerActivity.createIntent(this, fragment.javaClass.name, fragment.arguments)
        )
    }

    override fun showFeatureDialogFragment(fragment: DialogFragment) {
        fragment.show(supportFragmentManager, "dialog feature")
    }

    /**
     * Places a feature's fragment according to its detail display type. Full-screen menu items
     * reset navigation and show in place, while other full-screen features open in
     * FragmentContainerActivity. Normal features reset navigation only when they are menu items,
     * then show in place. In place means the home container when there is one; otherwise the
     * fragment is added over the content with a back-stack entry. Any other detail type is
     * ignored.
     */
    override fun showFeatureFragment(feature: Feature, fragment: Fragment) {
        Log.d(TAG, "showFeatureFragment of class " + fragment.javaClass.name)

        val detailDisplayType = feature._detailDisplayType
        if (Feature.DetailDisplayType.FULLSCREEN == detailDisplayType) {
            if (Feature.DisplayType.MENU_ITEM == feature._displayType) {
                clearBackStack()

                val homeFragment = _homeFragment
                if (homeFragment is FeatureContainerFragment) {
                    homeFragment.showFeatureContentFragment(fragment, detailDisplayType)
                } else {
                    val fragmentManager = supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.add(R.id.mainFullscreenContent, fragment)
                    if (fragment is FeatureWithNav) {
                        fragmentTransaction.setPrimaryNavigationFragment(fragment)
                    }
                    fragmentTransaction.commit()
                }
            } else {
                val bundle = fragment.arguments
                val intent = FragmentContainerActivity.createIntent(
                    this, fragment.javaClass.name,
                    bundle
                )
                startActivity(intent)
            }
        } else if (Feature.DetailDisplayType.NORMAL == detailDisplayType) {
            if (Feature.DisplayType.MENU_ITEM == feature._displayType) {
                clearBackStack()
            }
            val homeFragment = _homeFragment
            if (homeFragment is FeatureContainerFragment) {
                homeFragment.showFeatureContentFragment(fragment, detailDisplayType)
            } else {
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.add(R.id.mainFullscreenContent, fragment)
                if (fragment is FeatureWithNav) {
                    fragmentTransaction.setPrimaryNavigationFragment(fragment)
                }
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * Selects the feature named by a link. A feature with a deep-link list matches only when the
     * list contains the link. One without a list matches when its id as text equals the link, so
     * "12" finds the feature with id 12. The first match in list order wins, and "home" falls back
     * to the home feature.
     */
    fun showFeatureFromLink(link: String?) {
        val config: AppConfig? = _appConfig
        if (config == null) {
            // Not yet initialized
            _showFeatureFromLink = link
            return
        }

        _showFeatureFromLink = null

        // Find the feature that matches the given link
        var selectedFeature: Feature? = null
        val features = config._filteredFeatures ?: config._features
        if (features != null) {
            for (feature in features) {
                val linksList = feature._deepLinks
                if (linksList != null) {
                    if (link != null && linksList.contains(link)) {
                        selectedFeature = feature
                        break
                    }
                } else {
                    if (feature._id.toString() == link) {
                        selectedFeature = feature
                        break
                    }
                }
            }
        }

        if (selectedFeature == null && "home" == link) {
            selectedFeature = config.getHomeFeature()
        }

        if (selectedFeature == null) {
            Log.w(TAG, "Invalid feature link: $link")
            return
        }

        val displayType = selectedFeature._displayType
        Log.d(
            TAG,
            "showFeatureFromLink: " + link + " -> " + selectedFeature._name + " (" + displayType + ")"
        )

        // A home-screen feature is shown by returning to home rather than by selecting it.
        if (Feature.DisplayType.HOME_SCREEN == displayType) {
            clearBackStack()
        } else {
            selectedFeature.onSelected(this, this)
        }
    }

    /**
     * Ignored while fragment commits are not allowed.
     */
    override fun showHome() {
        if (_canDoFragments) {
            clearBackStack()
        }
    }

    override fun showMenu() {
        if (!_isRegistrationLoginActive) {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    /**
     * Opens the screen for what is playing, taken from the last broadcast. A home-screen feature,
     * or one whose parent is the home feature, is shown by returning to home. Otherwise the
     * broadcast's fragment class is created with its arguments, or the feature builds its own
     * fragment, and the result opens in FragmentContainerActivity.
     */
    fun showNowPlaying() {
        val broadcast = _lastNowPlayingBroadcast ?: return

        binding.drawerLayout.closeDrawer(GravityCompat.START)

        val feature = broadcast._feature
        if (Feature.DisplayType.HOME_SCREEN != feature._displayType) {
            val homeFeature = _homeFeature
            if (homeFeature != null && feature._parent == homeFeature._id) {
                clearBackStack()
                return
            }

            var fragment: Fragment? = null
            val className = broadcast._fragmentClass
            if (className != null) {
                try {
                    // The class must be a Fragment subclass with a public no-argument constructor.
                    // A missing class, or one that cannot be created, ends in a RuntimeException.
                    fragment = Class.forName(className).asSubclass(
                        Fragment::class.java
                    ).newInstance()
                    val fragmentArguments = broadcast._fragmentArguments
                    if (fragmentArguments != null) {
                        fragment.arguments = fragmentArguments
                    }
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to instantiate fragment", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Default constructor not public", e)
                } catch (e: ClassNotFoundException) {
                    throw RuntimeException("Could not find fragment class: $className", e)
                }
            }
            // A broadcast without a fragment class shows the playing feature's own fragment.
            (fragment ?: feature.fragmentForContainer(this, true))?.let { showFeatureContentFragment(it) }
            return
        }
        clearBackStack()
    }

    /**
     * With appRequired the dialog cannot be cancelled, and the activity finishes after the store
     * link is tried; otherwise the user may continue. The positive button opens the config's store
     * URL, and a device with no handler for it is ignored.
     */
    fun showUpdateDialog(appRequired: Boolean) {
        val dialog: AlertDialogFragment
        if (appRequired) {
            dialog = AlertDialogFragment.newInstance(
                R.string.app_name,
                R.string.app_update_required_message,
                R.string.app_update_get_update, 0
            )
            dialog.isCancelable = false
        } else {
            dialog = AlertDialogFragment.newInstance(
                R.string.app_name,
                R.string.app_update_available_message,
                R.string.app_update_get_update,
                R.string.app_update_continue
            )
        }
        dialog._listener = object : AlertDialogFragment.AlertDialogFragmentListener {
            override fun onAlertDialogNegativeButton() {}

            override fun onAlertDialogNeutralButton(fragment: AlertDialogFragment) {
                fragment.dismiss()
            }

            override fun onAlertDialogPositiveButton() {
                // _appConfig is set by the time this dialog exists, since onResponse assigns it
                // before checking the status.
                val appConfig = _appConfig!!
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(appConfig._settings.storeUrl)
                )
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                }
                if (appRequired) {
                    finish()
                }
            }
        }
        dialog.show(supportFragmentManager, "alert")
    }

    /**
     * When a registration client is present, it may rewrite the URL before the web fragment opens
     * it in FragmentContainerActivity.
     */
    override fun showWebsite(settingKeyTitle: Int, settingKeyUrl: Int, defaultUrl: String?) {
        var targetUrl = defaultUrl
        val client = _registrationClient
        if (client != null) {
            targetUrl = client.processWebLink(defaultUrl)
        }

        val intent = FragmentContainerActivity.createIntent(
            this, WebLinkFragment::class.java.name,
            WebLinkFragment.createArguments(settingKeyUrl, settingKeyTitle, targetUrl)
        )
        startActivity(intent)
    }

    /**
     * The fragment and code are recorded before the resolution starts, so onActivityResult can
     * route the result back to that fragment.
     */
    @Throws(IntentSender.SendIntentException::class)
    override fun startResolutionForResult(
        fragment: Fragment, exception: ResolvableApiException, requestCode: Int
    ) {
        _playServicesResolutionFragment = fragment
        _playServicesResolutionRequestCode = requestCode
        exception.startResolutionForResult(this, requestCode)
    }

    override fun unregisterMenuChangeListener(fragment: BannerAdFragment) {
        _menuChangeListeners.remove(fragment)
    }

    /**
     * Applies a config, whether fresh or cached, and drops responses that arrive while fragments
     * cannot be committed. A config equal to the current one skips setup and UI rebuilding. It
     * still runs the status check, the full-menu check, the session start and the splash or
     * permission step.
     */
    override fun onResponse(config: AppConfig) {
        if (!_canDoFragments)
            return

        var configHasChanged = false
        // Equality, not identity, decides whether the config changed. A cached config followed by
        // an equal fresh one rebuilds nothing the second time.
        if (config != _appConfig) {
            _appConfig = config
            (application as WallabyCommonApplication).appConfig = config

            // Initialize Facebook if the config has a Facebook API.
            var facebook: Facebook? = null
            // Only the first Facebook API in the list sets the SDK application id, and its
            // _applicationId must be non-null.
            val apis = config._apis
            if (apis != null) {
                for (api in apis) {
                    if (api is Facebook) {
                        facebook = api
                        break
                    }
                }
            }
            if (facebook != null) {
                FacebookSdk.setApplicationId(facebook._applicationId!!)
            }

            // Initialize the registration client, if supported.
            val registrationApi = config.getRegistrationApi()
            // A client is made only when the config has both a registration API and a registration
            // feature. filterFeatures then runs with that client, or with null when there is none.
            if (registrationApi != null) {
                val regFeature = config.getRegistrationFeature()
                if (regFeature != null) {
                    _registrationClient = registrationApi.getClient(this, this, regFeature)
                }
            }
            config.filterFeatures(_registrationClient)

            _analyticsUtil!!.setAppConfig(config)

            // The API list is saved as JSON under the key "apis".
            _sharedPreferences.edit()
                .putString("apis", Api.toJsonString(config._apis))
                .apply()
            configHasChanged = true
        }

        _analyticsUtil!!.initialize()

        // Initialize UI related settings only if a config is available.
        val appConfig = _appConfig
        // Toolbar colors are parsed from hex without the #, and a missing second header color
        // reuses the header color. On a parse failure, black headers and white text are used and
        // no colors are saved, while the settings below are still stored.
        if (appConfig != null && configHasChanged) {
            // Set the display options based on the configuration.
            val settings = appConfig._settings
            val editor = _sharedPreferences.edit()
            var mainText: Int
            var header: Int
            var headerSecond: Int
            try {
                mainText = Color.parseColor("#" + settings.mainText)
                header = Color.parseColor("#" + settings.header)
                headerSecond =
                    if (settings.headerSecond.isNullOrEmpty()) {
                        header
                    } else {
                        Color.parseColor("#" + settings.headerSecond)
                    }
                editor.putInt("main_text", mainText)
                editor.putInt("header", header)
                // The value is stored under the key "header_secont", which any reader of it must
                // use.
                editor.putInt("header_secont", headerSecond)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Invalid drawer image color: " + settings.mainText)
                header = Color.BLACK
                headerSecond = Color.BLACK
                mainText = Color.WHITE
            }

            // Drawer toggle for the top app bar
            val drawerToggle = DrawerToggle(this, binding.drawerLayout)
            _drawerToggle = drawerToggle
            binding.drawerLayout.addDrawerListener(drawerToggle)

            _handler.post { _drawerToggle?.syncState() }

            editor.putBoolean("tall_header", settings.tallHeader)
            editor.putBoolean("hide_header_line", settings.hideHeaderLine)
            editor.putString("logo", settings.logo)
            editor.apply()
            ActionBarConfigurator.configureToolbar(
                this,
                binding.activityMainBinding?.toolbar ?: binding.activityMainFullMenuBinding!!.toolbar,
                settings.tallHeader,
                settings.noTopMenu,
                _imageLoader,
                mainText,
                header,
                headerSecond,
                settings.logo,
                View.OnClickListener { showMenu() }
            )
        }

        // Check the configuration state and alert the user if necessary.
        when (config._status) {
            // Status 0 shows a disabled dialog that cannot be cancelled and stops here, so no menu
            // or home is built. Status 2 offers an update and continues, and status 3 requires an
            // update and stops. Any other value continues without a dialog.
            0 -> {
                val dialog = AlertDialogFragment.newInstance(
                    R.string.app_name,
                    R.string.app_disabled_message, false
                )
                dialog._listener = DisabledAppListener()
                dialog.isCancelable = false
                dialog.show(supportFragmentManager, "alert")
                return
            }
            2 -> showUpdateDialog(false)
            3 -> {
                showUpdateDialog(true)
                return
            }
        }

        // Display menu items and home screen based on the configuration.
        configureMenu(configHasChanged)
        // With an unchanged config, these calls do nothing.
        configureHome(configHasChanged)
        configureBottomNav(configHasChanged)

        // When the config's full-menu setting differs from the stored one, the new value is stored
        // and the activity is recreated so that onCreate inflates the matching layout.
        // Registration, links and the splash ad then wait for the new instance.
        if (config._settings.menuFullScreen !=
            _sharedPreferences.getBoolean("full_screen_menu", false)
        ) {
            _sharedPreferences.edit()
                .putBoolean("full_screen_menu", config._settings.menuFullScreen)
                .apply()
            Log.d(TAG, "recreate: changing full screen menu to " + config._settings.menuFullScreen)
            recreate()
        } else {
            // Start registration session if applicable.
            val client = _registrationClient
            // The stored intent is handled in a posted task after startSession has been called.
            // The client is read again there, so a client cleared by onSessionError in the
            // meantime is skipped.
            if (client != null) {
                client.startSession()
                if (intentForRegistration != null) {
                    _handler.post {
                        intentForRegistration?.let { _registrationClient?.handleIntent(it) }
                        intentForRegistration = null
                    }
                }
            } else {
                // Without a client, a stored intent is dropped.
                intentForRegistration = null
            }

            if (_showFeatureFromLink != null) {
                // The pending link is read when the posted task runs, not when it is posted.
                Log.d(TAG, "Delayed show feature from link: $_showFeatureFromLink")
                // Show the requested feature after this method has returned.
                _handler.post { showFeatureFromLink(_showFeatureFromLink) }
            }

            // Request permissions if no splash ad is shown.
            if (!checkSplashAd()) {
                // When checkSplashAd starts no ad, permissions are requested here in the same
                // order as in onSplashAdComplete. Otherwise the end of the ad triggers that method
                // instead.
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED && config.isInstreamaticEnabled()
                ) {
                    instreamaticPermissionRequest()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPushMessaging() &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    notificationPermissionRequest()
                }
            }
        }
    }

    /**
     * Shows nextFragment relative to currentFragment. A full-screen detail opens
     * FragmentContainerActivity. Otherwise it uses the nearest ancestor container of
     * currentFragment, then the home container, and last a plain add over the content with a
     * back-stack entry.
     */
    override fun showFeatureContentFragment(
        currentFragment: Fragment?, detailType: Feature.DetailDisplayType, nextFragment: Fragment
    ) {
        if (Feature.DetailDisplayType.FULLSCREEN == detailType) {
            val bundle = nextFragment.arguments
            val intent = FragmentContainerActivity.createIntent(
                this, nextFragment.javaClass.name,
                bundle
            )
            startActivity(intent)
        } else {
            val containerFragment = findContainerFragment(currentFragment)
            if (containerFragment != null) {
                Log.d(
                    TAG,
                    "showFeatureContentFragment using found container " + containerFragment.javaClass.simpleName
                )
                containerFragment.showFeatureContentFragment(nextFragment, detailType)
            } else {
                // Try to use the home container fragment
                val homeFragment = _homeFragment
                if (homeFragment is FeatureContainerFragment) {
                    Log.d(
                        TAG,
                        "showFeatureContentFragment using home fragment " + homeFragment.javaClass.simpleName
                    )
                    homeFragment.showFeatureContentFragment(nextFragment, detailType)
                } else {
                    // Just show the fragment
                    Log.d(TAG, "showFeatureContentFragment with no container fragment")
                    val fragmentManager = supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.add(R.id.mainFullscreenContent, nextFragment)
                    if (nextFragment is FeatureWithNav) {
                        fragmentTransaction.setPrimaryNavigationFragment(nextFragment)
                    }
                    fragmentTransaction.commit()
                }
            }
        }
    }

    companion object {
        private const val TAG = "MainCommonActivity"

        /**
         * Walks up the parent chain and returns the nearest ancestor that is a
         * FeatureContainerFragment. The fragment itself is not tested, and a null fragment, or
         * reaching the top without a match, gives null.
         */
        @JvmStatic
        fun findContainerFragment(fragment: Fragment?): FeatureContainerFragment? {
            val parent = fragment?.parentFragment
            if (parent != null) {
                Log.d(TAG, "findContainerFragment checking " + parent.javaClass.simpleName)
                return parent as? FeatureContainerFragment ?: findContainerFragment(parent)
            } else {
                return null
            }
        }
    }

}
