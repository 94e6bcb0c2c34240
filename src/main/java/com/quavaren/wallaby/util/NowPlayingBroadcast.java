/*
 * Carries now-playing details through an in-process LocalBroadcastManager broadcast. send packs
 * the fields into extras under fixed keys, and the receiver base class unpacks the same keys into
 * a new instance for its subclass. A null field, such as the image while stopped, comes back null.
 */
package com.quavaren.wallaby.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavaren.wallaby.feature.Feature;

/**
 * What is playing, sent as a local broadcast when playback starts and stops: the feature, its
 * texts and image, and the fragment (class and arguments) that shows it.
 */
public class NowPlayingBroadcast {
    public static final String ACTION = "com.quavaren.wallaby.NOW_PLAYING";

    public String _playingText;
    public String _stoppedText;
    public String _imageUrl;
    public Feature _feature;
    public String _fragmentClass;
    public Bundle _fragmentArguments;

    public void send(Context context) {
        // The extra keys here and in onReceive must stay the same, or the receiver reads nulls.
        Intent intent = new Intent(ACTION)
                .putExtra("playingText", _playingText)
                .putExtra("stoppedText", _stoppedText)
                .putExtra("imageUrl", _imageUrl)
                .putExtra("feature", _feature)
                .putExtra("fragmentClass", _fragmentClass)
                .putExtra("fragmentArguments", _fragmentArguments);
        // Only receivers registered for ACTION with LocalBroadcastManager in this process get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public abstract static class NowPlayingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            NowPlayingBroadcast broadcast = new NowPlayingBroadcast();
            broadcast._playingText = intent.getStringExtra("playingText");
            broadcast._stoppedText = intent.getStringExtra("stoppedText");
            broadcast._imageUrl = intent.getStringExtra("imageUrl");
            broadcast._feature = intent.getParcelableExtra("feature");
            broadcast._fragmentClass = intent.getStringExtra("fragmentClass");
            broadcast._fragmentArguments = intent.getBundleExtra("fragmentArguments");
            onReceive(broadcast);
        }

        public abstract void onReceive(NowPlayingBroadcast broadcast);
    }
}
