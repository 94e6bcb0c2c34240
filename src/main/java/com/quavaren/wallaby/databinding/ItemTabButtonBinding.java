/*
 * Binds one tab button, a LinearLayout with a NetworkImageView and a label, from a view already in
 * the tree. FragmentTabContainerBinding calls bind on each of its five button views.
 */
package com.quavaren.wallaby.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.android.volley.toolbox.NetworkImageView;
import com.quavaren.wallaby.R;

/** The views of item_tab_button.xml, as view binding would generate them. */
public final class ItemTabButtonBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * A Volley NetworkImageView, so the tab icon can be loaded from an image URL.
     */
    public final NetworkImageView imageItemTabButton;
    public final TextView textItemTabButton;

    private ItemTabButtonBinding(LinearLayout rootView, NetworkImageView imageItemTabButton, TextView textItemTabButton) {
        this.rootView = rootView;
        this.imageItemTabButton = imageItemTabButton;
        this.textItemTabButton = textItemTabButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Both children are required before the root cast, so the passed view must be the button's own
     * root and not its container.
     */
    public static ItemTabButtonBinding bind(View rootView) {
        NetworkImageView imageItemTabButton = Bindings.require(rootView, R.id.imageItemTabButton);
        TextView textItemTabButton = Bindings.require(rootView, R.id.textItemTabButton);
        return new ItemTabButtonBinding((LinearLayout) rootView, imageItemTabButton, textItemTabButton);
    }
}
