/*
 * Hosts up to five tab buttons above or below a content area, each button showing one child
 * Feature in that area. onAttach must run first: it takes the image loader, feature support and
 * event tracker from the host context. onCreateView then reads a TabContainer and a Feature list
 * from the arguments, places the nav band with two guidelines, styles and binds the buttons, and
 * records the initial child. onViewCreated adds that child as the first content fragment, and
 * button clicks replace it later.
 */
package com.quavaren.wallaby

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.android.volley.toolbox.ImageLoader
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.databinding.FragmentTabContainerBinding
import com.quavaren.wallaby.databinding.ItemTabButtonBinding
import com.quavaren.wallaby.ext.applyConstraintLayoutParams
import com.quavaren.wallaby.feature.Feature
import com.quavaren.wallaby.feature.FeatureSupportInterface
import com.quavaren.wallaby.feature.FeatureWithNav
import com.quavaren.wallaby.feature.TabContainer

class TabContainerFragment : Fragment(), FeatureWithNav {

    private lateinit var imageLoader: ImageLoader
    private lateinit var featureSupport: FeatureSupportInterface
    private lateinit var buttons: List<ItemTabButtonBinding>
    /**
     * Set in onCreateView only when initialChildIndex is inside the children list, and read in
     * onViewCreated; null means no content is added at start.
     */
    private var initialChild: Feature? = null
    private lateinit var eventTracker: EventTrackerInterface

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each cast throws ClassCastException if the host context does not implement that
        // interface.
        imageLoader = (context as VolleyProvider).imageLoader
        featureSupport = context as FeatureSupportInterface
        eventTracker = context as EventTrackerInterface
    }

    companion object {

        // moves a nav view from below the bottom guideline to above the top guideline
        private val SWITCH_NAV_TO_TOP: ConstraintLayout.LayoutParams.() -> Unit = {
            topToBottom = ConstraintSet.UNSET
            topToTop = ConstraintSet.PARENT_ID
            bottomToTop = R.id.tabContainerGuidelineTop
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The typed getParcelable overload exists only from API 33. Older devices use the
        // deprecated one. A missing value or missing arguments throws.
        val tabContainer = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable("com.quavaren.wallaby.FEATURE", TabContainer::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<TabContainer>("com.quavaren.wallaby.FEATURE")
        } ?: throw IllegalArgumentException("missing args")
        val children = (if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelableArrayList("com.quavaren.wallaby.CONTENTS", Feature::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelableArrayList<Feature>("com.quavaren.wallaby.CONTENTS")
        })?.sorted()
            ?: throw IllegalArgumentException("missing args")

        val binding = FragmentTabContainerBinding.inflate(inflater, container, false)

        buttons = listOf(
            binding.tabContainerButton1,
            binding.tabContainerButton2,
            binding.tabContainerButton3,
            binding.tabContainerButton4,
            binding.tabContainerButton5
        )

        // navHeight is taken as dp. For example, 56 at density 2.0 gives 112 px, and toInt drops
        // any fraction.
        val px = (tabContainer.navHeight * resources.displayMetrics.density).toInt()

        // With the nav at the top, content runs down to the parent bottom and starts below the top
        // guideline set at px. The buttons and background then move into that top band.
        if (tabContainer.navAtTop) {
            // move bottom guideline to the parent bottom
            binding.tabContainerGuidelineBottom.applyConstraintLayoutParams { guideEnd = 0 }

            // put top guideline at the nav height
            binding.tabContainerGuidelineTop.applyConstraintLayoutParams { guideBegin = px }

            buttons.forEach {
                it.root.applyConstraintLayoutParams(SWITCH_NAV_TO_TOP)
            }
            binding.tabContainerNavBackground.applyConstraintLayoutParams(SWITCH_NAV_TO_TOP)
        } else if (px > 0) {
            // put bottom guideline at the nav height
            binding.tabContainerGuidelineBottom.applyConstraintLayoutParams { guideEnd = px }
        } // else keep intact
        binding.tabContainerNavBackground.setBackgroundColor(tabContainer.navBackgroundColor)

        val navStyle = tabContainer.navStyle
        // Style 4 uses an arrow pointing toward the content, down for a top nav and up for a
        // bottom nav. Any value other than 2, 3 or 4 gets no background shape.
        val selectedButtonBackground = when {
            4 == navStyle -> if (tabContainer.navAtTop) R.drawable.background_tab_arrow_down else R.drawable.background_tab_arrow_up
            3 == navStyle -> R.drawable.background_tab_outline
            2 == navStyle -> R.drawable.background_tab_solid
            else -> R.drawable.background_tab_none
        }
        // The selection colour tints whichever background drawable was chosen above.
        val selectedTint = ColorStateList.valueOf(tabContainer.navSelectionColor)

        buttons.forEach {
            with(it.root) {
                setBackgroundResource(selectedButtonBackground)
                setBackgroundTintList(selectedTint)
            }
        }

        val imageShown = tabContainer.imageShown
        if (imageShown) {
            val scaleType =
                if (tabContainer.imageScaleFill) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
            buttons.forEach {
                it.imageItemTabButton.scaleType = scaleType
            }
        } else {
            buttons.forEach {
                it.imageItemTabButton.isVisible = false
            }
        }

        val textShown = tabContainer.textShown
        if (textShown) {
            val buttonText = tabContainer._colors._buttonText
            buttons.forEach {
                it.textItemTabButton.setTextColor(buttonText)
            }
        } else {
            buttons.forEach {
                it.textItemTabButton.isVisible = false
            }
        }

        // initialChildIndex counts positions in the children list, not buttons, so it ignores
        // firstChildHidden.
        if (children.size > tabContainer.initialChildIndex) {
            // This will be committed during View creation
            initialChild = children[tabContainer.initialChildIndex]
        }

        for (i in 4 downTo 0) {
            // With firstChildHidden, button 0 shows children[1], so at most children 1 to 5 get
            // buttons.
            val indexFromChildren = i + if(tabContainer.firstChildHidden) 1 else 0
            if (children.size > indexFromChildren) {
                val child = children[indexFromChildren]
                if (imageShown) {
                    buttons[i].imageItemTabButton.setImageUrl(child._image, imageLoader)
                    buttons[i].imageItemTabButton.contentDescription = child._name
                }
                if (textShown) {
                    buttons[i].textItemTabButton.text = child._name
                }

                buttons[i].root.setOnClickListener {
                    // Clicking the button that is already selected does nothing. Otherwise the
                    // selection moves to this button alone, even when the content swap below is
                    // skipped because the fragment is not resumed.
                    if (!it.isSelected) {
                        buttons.forEachIndexed { index: Int, binding: ItemTabButtonBinding ->
                            binding.root.isSelected = index == i
                        }

                        if (isResumed) {
                            // The result is discarded. The call throws if the fragment is
                            // detached.
                            requireContext()
                            val replacement =
                                child.fragmentForContainer(featureSupport, false)
                            childFragmentManager.commit {
                                replace(R.id.tabContainerContent, replacement)
                                // Making it primary lets back handling reach a child that has its
                                // own navigation.
                                if (replacement is FeatureWithNav) {
                                    setPrimaryNavigationFragment(replacement)
                                }
                            }
                        }
                    }
                }

                // If the initial child is the hidden first child, no button starts out selected.
                if (tabContainer.initialChildIndex == indexFromChildren) {
                    buttons[i].root.isSelected = true
                }
            } else {
                // Buttons with no matching child are hidden.
                buttons[i].root.isVisible = false
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // After recreation the child fragment manager restores the earlier content, so adding the
        // initial child again would stack a second fragment.
        if (childFragmentManager.findFragmentById(R.id.tabContainerContent) == null) {
            initialChild?.let {
                requireContext()
                val content = it.fragmentForContainer(featureSupport, false)
                childFragmentManager.commit {
                    add(R.id.tabContainerContent, content)
                    if (content is FeatureWithNav) {
                        setPrimaryNavigationFragment(content)
                    }
                }
            }
        }
    }
}
