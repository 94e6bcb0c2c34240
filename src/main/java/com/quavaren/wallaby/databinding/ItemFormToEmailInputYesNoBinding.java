/*
 * Binds the yes/no question layout, whose root is itself the RadioGroup holding the two choices.
 * bind requires the yes and no buttons by ID inside the group. It then passes the cast root twice:
 * once as the root and once as the group field.
 */
package com.quavaren.wallaby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.viewbinding.ViewBinding;
import com.quavaren.wallaby.R;

/** The views of item_form_to_email_input_yes_no.xml, as view binding would generate them. */
public final class ItemFormToEmailInputYesNoBinding implements ViewBinding {
    private final RadioGroup rootView;
    /**
     * The same object as rootView, so listeners set on the group or checks read from it act on the
     * root.
     */
    public final RadioGroup radioGroupFormToEmailItem;
    public final RadioButton radioFormToEmailItemYes;
    public final RadioButton radioFormToEmailItemNo;

    private ItemFormToEmailInputYesNoBinding(RadioGroup rootView, RadioGroup radioGroupFormToEmailItem, RadioButton radioFormToEmailItemYes, RadioButton radioFormToEmailItemNo) {
        this.rootView = rootView;
        this.radioGroupFormToEmailItem = radioGroupFormToEmailItem;
        this.radioFormToEmailItemYes = radioFormToEmailItemYes;
        this.radioFormToEmailItemNo = radioFormToEmailItemNo;
    }

    @Override
    public RadioGroup getRoot() {
        return rootView;
    }

    public static ItemFormToEmailInputYesNoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_form_to_email_input_yes_no, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemFormToEmailInputYesNoBinding bind(View rootView) {
        // Both buttons must sit inside the group; if either is absent, bind throws before the
        // cast. A root that is not a RadioGroup then throws ClassCastException.
        RadioButton radioFormToEmailItemYes = Bindings.require(rootView, R.id.radio_form_to_email_item_yes);
        RadioButton radioFormToEmailItemNo = Bindings.require(rootView, R.id.radio_form_to_email_item_no);
        return new ItemFormToEmailInputYesNoBinding((RadioGroup) rootView, (RadioGroup) rootView, radioFormToEmailItemYes, radioFormToEmailItemNo);
    }
}
