/*
 * Hosts a fragment named in the intent inside a bare FrameLayout and acts as that fragment's host.
 * createIntent packs the class name and arguments, and onCreate instantiates the fragment through
 * the fragment factory on a fresh start. Each FeatureSupportInterface call does one of three
 * things: it answers from the application's config and services, stacks new content on the back
 * stack, or finishes this activity for main-screen actions. Volley, analytics and sharing calls go
 * to the application, AnalyticsUtil and ShareUtil.
 */
package com.quavaren.wallaby

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.api.Api
import com.quavaren.wallaby.api.ApiType
import com.quavaren.wallaby.data.Shareable
import com.quavaren.wallaby.feature.Feature
import com.quavaren.wallaby.feature.FeatureSupportInterface
import com.quavaren.wallaby.feature.FeatureWithNav
import com.quavaren.wallaby.util.AnalyticsUtil
import com.quavaren.wallaby.util.ShareUtil

/**
 * Shows one fragment, built by class name with the given arguments, on a screen of its own. It
 * offers the fragment what the main activity does, from the loaded config; content opened from it
 * stacks up here. What belongs to the main screen (home, menu, voice actions) closes this one; it
 * has no menu to listen to.
 */
class FragmentContainerActivity : AppCompatActivity(), FeatureSupportInterface, VolleyProvider, EventTrackerInterface,
    ShareProvider {

    /**
     * Read on each use rather than stored. The application class must be WallabyCommonApplication.
     */
    private val app get() = application as WallabyCommonApplication
    /**
     * Created and initialized only on the first logEvent, so a screen that logs nothing never
     * builds it.
     */
    private val analyticsUtil by lazy { AnalyticsUtil(this, app.appConfig).apply { initialize() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is made in code and given the id that every fragment transaction here
        // targets.
        setContentView(FrameLayout(this).apply { id = R.id.fragmentContainerContent })
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // The class name extra is required, as createIntent sets it; the !! throws when it is
            // missing.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(FRAGMENT_CLASS)!!)
            fragment.arguments = intent.getBundleExtra(FRAGMENT_ARGUMENTS)
            supportFragmentManager.commit {
                add(R.id.fragmentContainerContent, fragment)
                // As the primary navigation fragment, a FeatureWithNav pops its own child back
                // stack before this activity's back stack is used.
                if (fragment is FeatureWithNav) setPrimaryNavigationFragment(fragment)
            }
        }
    }

    /**
     * The first fragment was added without a back stack entry. So back from stacked content
     * returns to the previous fragment, and back from the first fragment finishes the activity.
     */
    private fun stack(fragment: Fragment) {
        supportFragmentManager.commit {
            replace(R.id.fragmentContainerContent, fragment)
            addToBackStack(null)
        }
    }

    override fun getApiOfType(apiType: ApiType): Api? = ApiType.getApiOfType(apiType, app.appConfig, app)
    override fun hasPushMessaging() = app.pushMessagingProvider != PushProvider.NONE
    override fun isPushMessagingEnabled() = app.isPushMessagingEnabled
    override fun setPushMessagingEnabled(enabled: Boolean) = app.setPushMessagingEnabled(enabled)
    /**
     * True only when a config is loaded and its celsius setting is true. A missing config or
     * setting gives false.
     */
    override fun isDefaultWeatherUnitCelcius() = app.appConfig?._settings?.celsius == true
    override fun showFeatureFragment(feature: Feature, fragment: Fragment) = stack(fragment)
    override fun showFeatureContentFragment(fragment: Fragment) = stack(fragment)
    /**
     * The current fragment and detail type are ignored: these three show methods all stack the new
     * fragment the same way.
     */
    override fun showFeatureContentFragment(currentFragment: Fragment?, detailType: Feature.DetailDisplayType, nextFragment: Fragment) =
        stack(nextFragment)
    override fun showFeatureDialogFragment(fragment: DialogFragment) = fragment.show(supportFragmentManager, "dialog feature")
    override fun showHome() = finish()
    override fun showMenu() = finish()
    override fun quit() = finishAffinity()
    /**
     * Opens another container holding a WebLinkFragment. createArguments takes the URL key before
     * the title key, the reverse of this method's parameter order.
     */
    override fun showWebsite(settingKeyTitle: Int, settingKeyUrl: Int, defaultUrl: String?) = startActivity(
        createIntent(this, WebLinkFragment::class.java.name, WebLinkFragment.createArguments(settingKeyUrl, settingKeyTitle, defaultUrl))
    )
    override fun showActionsDialog() = finish()
    /**
     * Without a loaded config, these return an empty list rather than null.
     */
    override fun getAudioPlayerFeatures() = app.appConfig?.getFeaturesOfType(Feature.FeatureType.AUDIO_PLAYER) ?: ArrayList()
    override fun getFeaturesWithParent(parent: Int) = app.appConfig?.getFeaturesWithParent(parent) ?: ArrayList()
    override fun getStoreUrl() = app.appConfig?._settings?.storeUrl
    /**
     * A view's height is 0 until its first layout pass.
     */
    override fun getContentAreaHeight() = findViewById<FrameLayout>(R.id.fragmentContainerContent).height
    override fun getAdvertisingId() = app.getAdvertisingId()
    /**
     * No splash ad runs here, so this reports complete at once and never calls onComplete.
     */
    override fun isSplashAdComplete(onComplete: Runnable) = true
    /**
     * With no menu here, banner listeners are accepted and ignored.
     */
    override fun registerMenuChangeListener(fragment: BannerAdFragment) {}
    override fun unregisterMenuChangeListener(fragment: BannerAdFragment) {}
    override fun getRequestQueue(): RequestQueue = app.requestQueue
    override fun getImageLoader(): ImageLoader = app.imageLoader
    override fun logEvent(type: EventTrackerInterface.EventType, vararg args: String) = analyticsUtil.logEvent(type, *args)
    override fun shareItem(shareable: Shareable) = ShareUtil(this).shareItem(shareable)

    companion object {
        private const val FRAGMENT_CLASS = "com.quavaren.wallaby.FRAGMENT_CLASS"
        private const val FRAGMENT_ARGUMENTS = "com.quavaren.wallaby.FRAGMENT_ARGUMENTS"

        @JvmStatic
        fun createIntent(context: Context, fragmentClassName: String, arguments: Bundle?): Intent =
            Intent(context, FragmentContainerActivity::class.java)
                .putExtra(FRAGMENT_CLASS, fragmentClassName)
                .putExtra(FRAGMENT_ARGUMENTS, arguments)
    }
}
