package com.google.android.gms.ads;

/** Stand-in for the ad SDK's FullScreenContentCallback (play-services-ads is not served here). */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
