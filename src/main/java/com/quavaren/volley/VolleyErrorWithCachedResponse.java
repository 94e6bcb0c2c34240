package com.quavaren.volley;

import com.android.volley.VolleyError;

/**
 * Delivered when the network failed but the cache held an earlier response: response is that
 * response, parsed, and the cause is the real error.
 */
public class VolleyErrorWithCachedResponse extends VolleyError {
    public final Object response;

    public VolleyErrorWithCachedResponse(Object response, VolleyError cause) {
        super(cause);
        this.response = response;
    }
}
