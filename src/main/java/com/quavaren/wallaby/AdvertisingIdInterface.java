package com.quavaren.wallaby;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Implemented by the application: keeps the advertising id once it has loaded.
 */
public interface AdvertisingIdInterface {
    String getAdvertisingId();

    void setAdvertisingIdInfo(AdvertisingIdClient.Info info);
}
