package com.quavaren.wallaby;

/**
 * Offered by the host activity to features that log analytics events.
 */
public interface EventTrackerInterface {

    enum EventType {
        /** A feature was opened; the argument is its name. */
        SCREEN_VIEW,
        /** The stream started or stopped; the argument is the feature's name. */
        AUDIO_PLAY,
        AUDIO_STOP
    }

    void logEvent(EventType type, String... args);
}
