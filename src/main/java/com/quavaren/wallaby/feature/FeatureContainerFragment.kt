package com.quavaren.wallaby.feature

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.quavaren.wallaby.R
import java.util.ArrayDeque

/**
 * Hosts a feature's fragment with a back stack of its own: content shown from inside it goes on
 * top of the feature, and back takes it off again.
 */
class FeatureContainerFragment : Fragment() {

    /** The detail display type of each child back-stack entry, newest first. */
    @JvmField
    val _displayDeque = ArrayDeque<Feature.DetailDisplayType>()

    private lateinit var featureSupport: FeatureSupportInterface

    override fun onAttach(context: Context) {
        super.onAttach(context)
        featureSupport = context as FeatureSupportInterface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.featureContainerContent }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (childFragmentManager.findFragmentById(R.id.featureContainerContent) == null) {
            @Suppress("DEPRECATION")
            val feature = requireArguments().getParcelable<Feature>(FEATURE)!!
            feature.fragmentForContainer(featureSupport, true)?.let {
                childFragmentManager.commit {
                    add(R.id.featureContainerContent, it)
                    if (it is FeatureWithNav) {
                        setPrimaryNavigationFragment(it)
                    }
                }
            }
        }
    }

    /** NORMAL content goes on top of what shows; FULLSCREEN content replaces it. */
    fun showFeatureContentFragment(fragment: Fragment, detailType: Feature.DetailDisplayType) {
        childFragmentManager.commit {
            if (Feature.DetailDisplayType.FULLSCREEN == detailType) {
                replace(R.id.featureContainerContent, fragment)
            } else {
                add(R.id.featureContainerContent, fragment)
            }
            addToBackStack(null)
        }
        _displayDeque.addFirst(detailType)
    }

    fun getContentAreaHeight(): Int = view?.height ?: 0

    companion object {
        private const val FEATURE = "com.quavaren.wallaby.FEATURE"

        @JvmStatic
        fun newInstance(feature: Feature) = FeatureContainerFragment().apply {
            arguments = Bundle(1).apply { putParcelable(FEATURE, feature) }
        }
    }
}
