package com.quavaren.wallaby;

/**
 * The push messaging service the app's config names, if any.
 */
public enum PushProvider {
    NONE,
    JACAPUSH
}
