/*
 * Shows a banner placeholder for the Feature in its arguments and follows the host's menu state.
 * onAttach takes the host as FeatureSupportInterface. The fragment is registered as a menu
 * listener from onStart to onStop, and onMenuChanged hides the view while the menu is open.
 */
package com.quavaren.wallaby

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.quavaren.wallaby.feature.Feature
import com.quavaren.wallaby.feature.FeatureSupportInterface
import com.quavaren.wallaby.feature.MenuChangeListener

/**
 * A banner ad space (no ad service behind it): the feature's name on its colours. It hides while
 * the menu is open.
 */
class BannerAdFragment : androidx.fragment.app.Fragment(), MenuChangeListener {

    private lateinit var featureSupport: FeatureSupportInterface

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FeatureSupportInterface, or this cast throws. The field
        // is set here, before onStart first uses it.
        featureSupport = context as FeatureSupportInterface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val feature = requireArguments().getParcelable<Feature>(FEATURE)!!
        return TextView(inflater.context).apply {
            text = feature._name
            gravity = Gravity.CENTER
            setTextColor(feature._colors._foreground)
            setBackgroundColor(feature._colors._background)
            // The banner_height dimension sets the least height, so a one-line name still fills
            // the banner slot.
            minHeight = resources.getDimensionPixelSize(R.dimen.banner_height)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering only between onStart and onStop pairs each register with an unregister. A
        // stopped fragment hears no menu changes.
        featureSupport.registerMenuChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        featureSupport.unregisterMenuChangeListener(this)
    }

    override fun onMenuChanged(menuOpen: Boolean) {
        // The safe call skips the change when the view has not been created or is already
        // destroyed.
        view?.isVisible = !menuOpen
    }

    companion object {
        private const val FEATURE = "com.quavaren.wallaby.FEATURE"

        @JvmStatic
        fun newInstance(feature: Feature) = BannerAdFragment().apply {
            arguments = Bundle(1).apply { putParcelable(FEATURE, feature) }
        }
    }
}
