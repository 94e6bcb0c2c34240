package com.quavaren.wallaby.databinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** What every binding's bind does for each of its views. */
final class Bindings {
    private Bindings() {
    }

    static <T extends View> T require(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
