package com.google.android.gms.ads;

/** Stand-in for the ad SDK's AdError (play-services-ads is not served here). */
public class AdError {
    private final int _code;
    private final String _message;

    public AdError(int code, String message) {
        _code = code;
        _message = message;
    }

    @Override
    public String toString() {
        return "AdError " + _code + ": " + _message;
    }
}
