/*
 * Wraps the form heading layout, whose whole tree is a single TextView; inflate creates it and
 * bind casts it.
 */
package com.quavaren.wallaby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quavaren.wallaby.R;

/** The views of item_form_to_email_heading.xml, as view binding would generate them. */
public final class ItemFormToEmailHeadingBinding implements ViewBinding {
    private final TextView rootView;
    /**
     * The same object as rootView, so setting its text changes the root view itself.
     */
    public final TextView textFormToEmailHeading;

    private ItemFormToEmailHeadingBinding(TextView rootView, TextView textFormToEmailHeading) {
        this.rootView = rootView;
        this.textFormToEmailHeading = textFormToEmailHeading;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static ItemFormToEmailHeadingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_form_to_email_heading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No child lookup is made, because the heading is the root itself. A root of any other type
     * throws ClassCastException here on the first cast.
     */
    public static ItemFormToEmailHeadingBinding bind(View rootView) {
        return new ItemFormToEmailHeadingBinding((TextView) rootView, (TextView) rootView);
    }
}
