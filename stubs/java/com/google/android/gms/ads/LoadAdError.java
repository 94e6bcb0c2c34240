package com.google.android.gms.ads;

/** Stand-in for the ad SDK's LoadAdError (play-services-ads is not served here). */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
