/*
 * Builds a list dialog from a title resource and option strings held in the fragment's arguments.
 * Without a checked array, onCreateDialog makes a plain list, and a tap reports one position to
 * _listener. Otherwise it makes a multiple choice list with Cancel and OK, where OK reports the
 * whole flag array to _multiChoiceListener. Both listeners are public fields that the caller sets
 * after newInstance.
 */
package com.jacobsmedia.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A list to pick from: one option, which goes to _listener, or several, which go to
 * _multiChoiceListener when confirmed.
 */
public class ListDialogFragment extends DialogFragment {

    public interface ListDialogFragmentListener {
        void onListItemSelected(@NonNull ListDialogFragment dialog, int position);
    }

    public interface ListDialogFragmentMultiChoiceListener {
        void onListItemsChosen(@NonNull ListDialogFragment dialog, boolean[] checked);
    }

    private static final String TITLE = "title";
    private static final String OPTIONS = "options";
    private static final String CHECKED = "checked";

    public ListDialogFragmentListener _listener;
    public ListDialogFragmentMultiChoiceListener _multiChoiceListener;

    public static ListDialogFragment newInstance(int title, String[] options) {
        // A null checked array selects the single-choice list.
        return newInstance(title, options, null);
    }

    /** A multiple choice when checked, one flag per option, is given. */
    public static ListDialogFragment newInstance(int title, String[] options, boolean[] checked) {
        Bundle arguments = new Bundle(3);
        arguments.putInt(TITLE, title);
        arguments.putStringArray(OPTIONS, options);
        arguments.putBooleanArray(CHECKED, checked);
        ListDialogFragment fragment = new ListDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        String[] options = arguments.getStringArray(OPTIONS);
        boolean[] checked = arguments.getBooleanArray(CHECKED);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(arguments.getInt(TITLE));
        // Only the presence of the checked array picks the form: null means a plain list, and
        // anything else means ticks with Cancel and OK.
        if (checked == null) {
            // A tap closes the dialog. which is the index into options, so a tap on the third row
            // reports 2.
            builder.setItems(options, (dialog, which) -> {
                if (_listener != null) {
                    _listener.onListItemSelected(this, which);
                }
            });
        } else {
            // Each tick writes into the checked array read from the arguments, so at OK it holds
            // the final state. With options {a, b, c}, a preset of {true, false, false} and b
            // ticked, the listener gets {true, true, false}. Cancel reports nothing.
            builder.setMultiChoiceItems(options, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (_multiChoiceListener != null) {
                            _multiChoiceListener.onListItemsChosen(this, checked);
                        }
                    });
        }
        return builder.create();
    }
}
