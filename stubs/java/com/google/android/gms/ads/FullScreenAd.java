package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's full-screen ads (play-services-ads is not served here; there is no ad
 * service behind it). A load with an ad unit reports a loaded ad; a load with an empty ad unit
 * fails with "no fill". Showing the ad dismisses it at once.
 */
public abstract class FullScreenAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final String _adUnitId;
    private FullScreenContentCallback _fullScreenContentCallback;

    protected FullScreenAd(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return _adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return _fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        _fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        HANDLER.post(() -> {
            if (_fullScreenContentCallback == null) {
                return;
            }
            if (activity.isFinishing()) {
                _fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "activity finishing"));
            } else {
                _fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    /** Calls loaded with the ad, or failed for an empty ad unit, on the main thread. */
    protected static void load(String adUnitId, Runnable loaded, java.util.function.Consumer<LoadAdError> failed) {
        HANDLER.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                failed.accept(new LoadAdError(3, "No fill"));
            } else {
                loaded.run();
            }
        });
    }
}
