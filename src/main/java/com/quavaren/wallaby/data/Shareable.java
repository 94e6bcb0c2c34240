package com.quavaren.wallaby.data;

/**
 * Something a feature can share: a subject and a text.
 */
public interface Shareable {
    String getShareSubject();

    String getShareText();
}
