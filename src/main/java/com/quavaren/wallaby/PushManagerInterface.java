package com.quavaren.wallaby;

/**
 * Implemented by the application: which push provider the config names and whether the user
 * wants push messages.
 */
public interface PushManagerInterface {
    PushProvider getPushMessagingProvider();

    boolean isPushMessagingEnabled();

    void setPushMessagingEnabled(boolean enabled);
}
