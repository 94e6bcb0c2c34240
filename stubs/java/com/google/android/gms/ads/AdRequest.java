package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdRequest (play-services-ads is not served here): an ad request with
 * no targeting.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
