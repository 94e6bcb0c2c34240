/*
 * Fetches the advertising id at most once per loader. The first start runs loadInBackground on a
 * worker thread. deliverResult keeps whatever came back and sets _loaded, so later starts hand
 * that value back without fetching again.
 */
package com.quavaren.loader;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Loads the device's advertising id off the main thread; null when Play Services cannot give it.
 */
public class AdvertisingIdLoader extends AsyncTaskLoader<AdvertisingIdClient.Info> {
    private AdvertisingIdClient.Info _info;
    private boolean _loaded;

    public AdvertisingIdLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // _loaded decides, not a null check, so a failed fetch that delivered null is reused too:
        // a restart after a failure delivers null again.
        if (_loaded) {
            deliverResult(_info);
        } else {
            forceLoad();
        }
    }

    @Override
    public AdvertisingIdClient.Info loadInBackground() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(getContext());
        } catch (Exception e) {
            Log.w("AdvertisingIdLoader", "No advertising id: " + e);
            return null;
        }
    }

    @Override
    public void deliverResult(AdvertisingIdClient.Info data) {
        _info = data;
        _loaded = true;
        super.deliverResult(data);
    }
}
