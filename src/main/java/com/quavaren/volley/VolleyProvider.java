package com.quavaren.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Hands out the process's one request queue and image loader.
 */
public interface VolleyProvider {
    RequestQueue getRequestQueue();

    ImageLoader getImageLoader();
}
