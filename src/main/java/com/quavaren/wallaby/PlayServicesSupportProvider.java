package com.quavaren.wallaby;

import android.content.IntentSender;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Starts a Play Services resolution for a fragment; the result goes back to that fragment.
 */
public interface PlayServicesSupportProvider {
    void startResolutionForResult(Fragment fragment, ResolvableApiException exception, int requestCode)
            throws IntentSender.SendIntentException;
}
