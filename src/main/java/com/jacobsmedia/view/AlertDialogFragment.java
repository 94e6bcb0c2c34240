/*
 * Builds a message dialog whose title, message and button labels are string resource ids kept in
 * the fragment's arguments, so onCreateDialog can rebuild it from them after recreation. A
 * newInstance factory fills the arguments, and onCreateDialog wires each button it adds to the
 * matching method of _listener. onCancel passes a cancel on to _cancelListener. Both listeners are
 * public fields outside the arguments, so the caller sets them after newInstance.
 */
package com.jacobsmedia.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message dialog from string resources. Its buttons go to _listener, a cancel to
 * _cancelListener.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface AlertDialogFragmentListener {
        void onAlertDialogPositiveButton();

        void onAlertDialogNegativeButton();

        void onAlertDialogNeutralButton(AlertDialogFragment fragment);
    }

    public interface AlertDialogFragmentCancelListener {
        void onCancelled();
    }

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    public AlertDialogFragmentListener _listener;
    public AlertDialogFragmentCancelListener _cancelListener;

    /** An OK button, and a Cancel button when hasCancel. */
    public static AlertDialogFragment newInstance(int title, int message, boolean hasCancel) {
        // When hasCancel is false, 0 is passed as the negative label, which onCreateDialog reads
        // as no negative button: newInstance(t, m, false) gives a dialog with OK only.
        return newInstance(title, message, android.R.string.ok, hasCancel ? android.R.string.cancel : 0);
    }

    /** 0 for a button means the dialog has no such button. */
    public static AlertDialogFragment newInstance(int title, int message, int positive, int negative) {
        // The capacity matches the four ints put below.
        Bundle arguments = new Bundle(4);
        arguments.putInt(TITLE, title);
        arguments.putInt(MESSAGE, message);
        arguments.putInt(POSITIVE, positive);
        arguments.putInt(NEGATIVE, negative);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getInt(TITLE))
                .setMessage(arguments.getInt(MESSAGE));
        // A 0 label skips the button. AlertDialog closes itself after a button click, so the
        // lambdas only pass the click on. With a null _listener a click just closes the dialog.
        if (arguments.getInt(POSITIVE) != 0) {
            builder.setPositiveButton(arguments.getInt(POSITIVE), (dialog, which) -> {
                if (_listener != null) {
                    _listener.onAlertDialogPositiveButton();
                }
            });
        }
        if (arguments.getInt(NEGATIVE) != 0) {
            builder.setNegativeButton(arguments.getInt(NEGATIVE), (dialog, which) -> {
                if (_listener != null) {
                    _listener.onAlertDialogNegativeButton();
                }
            });
        }
        return builder.create();
    }

    /**
     * A cancel comes from back or from a touch outside the dialog. The negative button is not a
     * cancel: it goes to _listener. DialogFragment's own handling runs before the listener is
     * told.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (_cancelListener != null) {
            _cancelListener.onCancelled();
        }
    }
}
