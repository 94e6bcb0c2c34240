/*
 * Binds the tab container layout: a ConstraintLayout root holding five tab buttons, two
 * guidelines, a navigation background and the FrameLayout that takes content. inflate builds the
 * view tree and passes it to bind, which finds each child through Bindings.require. For the five
 * buttons, bind hands the found view on to ItemTabButtonBinding.bind, so each button yields a
 * nested binding rather than a plain view. Construction succeeds only if all nine views and each
 * button's image and text are present.
 */
package com.quavaren.wallaby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import com.quavaren.wallaby.R;

/** The views of fragment_tab_container.xml, as view binding would generate them. */
public final class FragmentTabContainerBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * Each button field is a nested binding, so its icon and label are reached as, for example,
     * tabContainerButton1.imageItemTabButton and tabContainerButton1.textItemTabButton.
     */
    public final ItemTabButtonBinding tabContainerButton1;
    public final ItemTabButtonBinding tabContainerButton2;
    public final ItemTabButtonBinding tabContainerButton3;
    public final ItemTabButtonBinding tabContainerButton4;
    public final ItemTabButtonBinding tabContainerButton5;
    public final Guideline tabContainerGuidelineTop;
    public final Guideline tabContainerGuidelineBottom;
    public final View tabContainerNavBackground;
    public final FrameLayout tabContainerContent;

    private FragmentTabContainerBinding(ConstraintLayout rootView, ItemTabButtonBinding tabContainerButton1, ItemTabButtonBinding tabContainerButton2, ItemTabButtonBinding tabContainerButton3, ItemTabButtonBinding tabContainerButton4, ItemTabButtonBinding tabContainerButton5, Guideline tabContainerGuidelineTop, Guideline tabContainerGuidelineBottom, View tabContainerNavBackground, FrameLayout tabContainerContent) {
        this.rootView = rootView;
        this.tabContainerButton1 = tabContainerButton1;
        this.tabContainerButton2 = tabContainerButton2;
        this.tabContainerButton3 = tabContainerButton3;
        this.tabContainerButton4 = tabContainerButton4;
        this.tabContainerButton5 = tabContainerButton5;
        this.tabContainerGuidelineTop = tabContainerGuidelineTop;
        this.tabContainerGuidelineBottom = tabContainerGuidelineBottom;
        this.tabContainerNavBackground = tabContainerNavBackground;
        this.tabContainerContent = tabContainerContent;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The layout is inflated against parent without attaching, so LayoutInflater still builds the
     * root's layout params from parent. The root is added afterwards only when attachToParent is
     * true, and in that case parent must not be null or addView throws.
     */
    public static FragmentTabContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_tab_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTabContainerBinding bind(View rootView) {
        // The view found under each button ID must itself be a LinearLayout holding the image and
        // text children, because ItemTabButtonBinding.bind casts it and searches inside it. A
        // failure on any button stops bind before the later views are looked up.
        ItemTabButtonBinding tabContainerButton1 = ItemTabButtonBinding.bind(Bindings.require(rootView, R.id.tabContainerButton1));
        ItemTabButtonBinding tabContainerButton2 = ItemTabButtonBinding.bind(Bindings.require(rootView, R.id.tabContainerButton2));
        ItemTabButtonBinding tabContainerButton3 = ItemTabButtonBinding.bind(Bindings.require(rootView, R.id.tabContainerButton3));
        ItemTabButtonBinding tabContainerButton4 = ItemTabButtonBinding.bind(Bindings.require(rootView, R.id.tabContainerButton4));
        ItemTabButtonBinding tabContainerButton5 = ItemTabButtonBinding.bind(Bindings.require(rootView, R.id.tabContainerButton5));
        Guideline tabContainerGuidelineTop = Bindings.require(rootView, R.id.tabContainerGuidelineTop);
        Guideline tabContainerGuidelineBottom = Bindings.require(rootView, R.id.tabContainerGuidelineBottom);
        View tabContainerNavBackground = Bindings.require(rootView, R.id.tabContainerNavBackground);
        FrameLayout tabContainerContent = Bindings.require(rootView, R.id.tabContainerContent);
        return new FragmentTabContainerBinding((ConstraintLayout) rootView, tabContainerButton1, tabContainerButton2, tabContainerButton3, tabContainerButton4, tabContainerButton5, tabContainerGuidelineTop, tabContainerGuidelineBottom, tabContainerNavBackground, tabContainerContent);
    }
}
