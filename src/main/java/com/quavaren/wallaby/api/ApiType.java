package com.quavaren.wallaby.api;

import com.quavaren.wallaby.PushManagerInterface;
import com.quavaren.wallaby.PushProvider;
import com.quavaren.wallaby.data.AppConfig;

/**
 * The outside services a config can name.
 */
public enum ApiType {
    JACAPUSH,
    GOOGLE_ANALYTICS,
    FACEBOOK,
    REGISTRATION;

    /**
     * The config's first API of the type. The push API counts only while the push manager uses
     * it as its provider.
     */
    public static Api getApiOfType(ApiType type, AppConfig config, PushManagerInterface pushManager) {
        if (config == null) {
            return null;
        }
        if (type == JACAPUSH && (pushManager == null || pushManager.getPushMessagingProvider() != PushProvider.JACAPUSH)) {
            return null;
        }
        for (Api api : config._apis) {
            if (api._type == type) {
                return api;
            }
        }
        return null;
    }
}
