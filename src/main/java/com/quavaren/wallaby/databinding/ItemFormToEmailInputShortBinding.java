/*
 * Binds the layout of a short text question in the email form, with the same shape as the long
 * one: a LinearLayout root with a required marker, a plain EditText, and a TextInputLayout around
 * a TextInputEditText. inflate creates the tree, and bind requires each child by ID before casting
 * the root. A missing child fails with NullPointerException, and a root of another type fails with
 * ClassCastException.
 */
package com.quavaren.wallaby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quavaren.wallaby.R;

/** The views of item_form_to_email_input_short.xml, as view binding would generate them. */
public final class ItemFormToEmailInputShortBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView textFormToEmailRequired;
    /**
     * Only the edit field IDs differ from the long layout, so code handling both kinds of question
     * has to go through each binding's own field names.
     */
    public final EditText inputFormToEmailShort;
    public final TextInputLayout inputLayoutFormToEmailShort;
    public final TextInputEditText inputFormToEmailShortModern;

    private ItemFormToEmailInputShortBinding(LinearLayout rootView, TextView textFormToEmailRequired, EditText inputFormToEmailShort, TextInputLayout inputLayoutFormToEmailShort, TextInputEditText inputFormToEmailShortModern) {
        this.rootView = rootView;
        this.textFormToEmailRequired = textFormToEmailRequired;
        this.inputFormToEmailShort = inputFormToEmailShort;
        this.inputLayoutFormToEmailShort = inputLayoutFormToEmailShort;
        this.inputFormToEmailShortModern = inputFormToEmailShortModern;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root is added to parent here rather than by the inflater, and only when attachToParent
     * is true; passing a null parent with true throws.
     */
    public static ItemFormToEmailInputShortBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_form_to_email_input_short, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemFormToEmailInputShortBinding bind(View rootView) {
        TextView textFormToEmailRequired = Bindings.require(rootView, R.id.text_form_to_email_required);
        EditText inputFormToEmailShort = Bindings.require(rootView, R.id.input_form_to_email_short);
        TextInputLayout inputLayoutFormToEmailShort = Bindings.require(rootView, R.id.input_layout_form_to_email_short);
        TextInputEditText inputFormToEmailShortModern = Bindings.require(rootView, R.id.input_form_to_email_short_modern);
        return new ItemFormToEmailInputShortBinding((LinearLayout) rootView, textFormToEmailRequired, inputFormToEmailShort, inputLayoutFormToEmailShort, inputFormToEmailShortModern);
    }
}
