/*
 * Sends an item's subject and text as plain text to whichever app the user picks.
 */
package com.quavaren.wallaby.util;

import android.app.Activity;
import android.content.Intent;

import com.quavaren.wallaby.data.Shareable;

import edu.utexas.android.kut.R;

/**
 * Shares an item's text through the system's share chooser.
 */
public class ShareUtil {
    private final Activity _activity;

    public ShareUtil(Activity activity) {
        _activity = activity;
    }

    public void shareItem(Shareable shareable) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareable.getShareSubject())
                .putExtra(Intent.EXTRA_TEXT, shareable.getShareText());
        // The chooser, titled from a string resource, asks each time rather than using a default
        // app.
        _activity.startActivity(Intent.createChooser(intent, _activity.getString(R.string.share_choose)));
    }
}
