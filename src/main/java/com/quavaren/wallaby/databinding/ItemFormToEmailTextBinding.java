/*
 * Wraps the form text layout, whose whole tree is a single TextView: inflate creates it and bind
 * casts the root.
 */
package com.quavaren.wallaby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quavaren.wallaby.R;

/** The views of item_form_to_email_text.xml, as view binding would generate them. */
public final class ItemFormToEmailTextBinding implements ViewBinding {
    private final TextView rootView;
    /**
     * Refers to the root itself, so this field and getRoot return the same TextView.
     */
    public final TextView textFormToEmailItem;

    private ItemFormToEmailTextBinding(TextView rootView, TextView textFormToEmailItem) {
        this.rootView = rootView;
        this.textFormToEmailItem = textFormToEmailItem;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static ItemFormToEmailTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_form_to_email_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Nothing is searched for; the cast is the only check, and it fails with ClassCastException
     * when the root is of another type.
     */
    public static ItemFormToEmailTextBinding bind(View rootView) {
        return new ItemFormToEmailTextBinding((TextView) rootView, (TextView) rootView);
    }
}
