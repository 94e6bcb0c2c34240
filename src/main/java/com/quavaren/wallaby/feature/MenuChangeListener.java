package com.quavaren.wallaby.feature;

/**
 * Told when the menu drawer opens or closes.
 */
public interface MenuChangeListener {
    void onMenuChanged(boolean menuOpen);
}
