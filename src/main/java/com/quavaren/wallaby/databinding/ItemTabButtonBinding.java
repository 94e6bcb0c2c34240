package com.quavaren.wallaby.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.android.volley.toolbox.NetworkImageView;
import com.quavaren.wallaby.R;

/** The views of item_tab_button.xml, as view binding would generate them. */
public final class ItemTabButtonBinding implements ViewBinding {
    private final LinearLayout rootView;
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

    public static ItemTabButtonBinding bind(View rootView) {
        NetworkImageView imageItemTabButton = require(rootView, R.id.imageItemTabButton);
        TextView textItemTabButton = require(rootView, R.id.textItemTabButton);
        return new ItemTabButtonBinding((LinearLayout) rootView, imageItemTabButton, textItemTabButton);
    }

    private static <T extends View> T require(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
