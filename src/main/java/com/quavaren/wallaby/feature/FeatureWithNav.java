package com.quavaren.wallaby.feature;

/**
 * Marks a feature fragment with navigation of its own; its host makes it the primary navigation
 * fragment so that its child back stack gets back presses.
 */
public interface FeatureWithNav {
}
