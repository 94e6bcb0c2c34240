/*
 * Binds the layout of a long text question in the email form: a LinearLayout holding a required
 * marker, a plain EditText, and a TextInputLayout with its TextInputEditText. inflate creates the
 * tree and calls bind, which requires all four children by ID before casting the root. Callers can
 * therefore rely on every field being non-null, whichever edit field they use.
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

/** The views of item_form_to_email_input_long.xml, as view binding would generate them. */
public final class ItemFormToEmailInputLongBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView textFormToEmailRequired;
    /**
     * Both edit fields are bound every time and neither is removed from the tree here, so code
     * that reads or fills the answer has to pick which one it uses.
     */
    public final EditText inputFormToEmailLong;
    public final TextInputLayout inputLayoutFormToEmailLong;
    public final TextInputEditText inputFormToEmailLongModern;

    private ItemFormToEmailInputLongBinding(LinearLayout rootView, TextView textFormToEmailRequired, EditText inputFormToEmailLong, TextInputLayout inputLayoutFormToEmailLong, TextInputEditText inputFormToEmailLongModern) {
        this.rootView = rootView;
        this.textFormToEmailRequired = textFormToEmailRequired;
        this.inputFormToEmailLong = inputFormToEmailLong;
        this.inputLayoutFormToEmailLong = inputLayoutFormToEmailLong;
        this.inputFormToEmailLongModern = inputFormToEmailLongModern;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating against parent without attaching still gives the root layout params from parent.
     * When attachToParent is true, parent must be non-null.
     */
    public static ItemFormToEmailInputLongBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_form_to_email_input_long, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemFormToEmailInputLongBinding bind(View rootView) {
        // This ID is the same one the short input layout uses, so the required marker is found the
        // same way in both bindings.
        TextView textFormToEmailRequired = Bindings.require(rootView, R.id.text_form_to_email_required);
        EditText inputFormToEmailLong = Bindings.require(rootView, R.id.input_form_to_email_long);
        TextInputLayout inputLayoutFormToEmailLong = Bindings.require(rootView, R.id.input_layout_form_to_email_long);
        TextInputEditText inputFormToEmailLongModern = Bindings.require(rootView, R.id.input_form_to_email_long_modern);
        return new ItemFormToEmailInputLongBinding((LinearLayout) rootView, textFormToEmailRequired, inputFormToEmailLong, inputLayoutFormToEmailLong, inputFormToEmailLongModern);
    }
}
