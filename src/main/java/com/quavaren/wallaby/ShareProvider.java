package com.quavaren.wallaby;

import com.quavaren.wallaby.data.Shareable;

/**
 * Offered by the host activity to features that share an item.
 */
public interface ShareProvider {
    void shareItem(Shareable shareable);
}
