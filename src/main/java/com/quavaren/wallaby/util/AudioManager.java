/*
 * Drives one platform MediaPlayer for the first audio player feature the host lists, and reports
 * each state change both to the subclass and as a local NowPlayingBroadcast. play may show a
 * one-time preroll dialog whose finish callback starts the stream. startStream reads the quality
 * setting, replaces any old player and prepares asynchronously. Stop, completion and errors all go
 * through release, which clears _player, so a later stop after any of them does nothing.
 */
package com.quavaren.wallaby.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.EventTrackerInterface;
import com.quavaren.wallaby.PrerollDialogFragment;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureSupportInterface;

import java.util.ArrayList;

/**
 * Plays the stream of the config's first audio player feature with the platform's media player,
 * in the quality the settings screen chose. Each change of state goes to onPlaybackStateChanged
 * (PlaybackState's numbers) and out as a NowPlayingBroadcast.
 */
public abstract class AudioManager {
    private final Context _context;
    private final FeatureSupportInterface _featureSupport;
    private MediaPlayer _player;
    private AudioPlayer _feature;
    private int _state = PlaybackState.STATE_NONE;
    /**
     * Guards onConnected so it runs at most once, whether it is reached from the posted connect or
     * from play.
     */
    private boolean _connected;
    /**
     * Set once the preroll has been shown; later play calls start the stream directly.
     */
    private boolean _prerollShown;

    /** With connect, the manager is connected as soon as the main thread is free. */
    public AudioManager(Context context, FeatureSupportInterface featureSupport, boolean connect) {
        _context = context;
        _featureSupport = featureSupport;
        if (connect) {
            // Posted rather than called so that onConnected runs after the subclass constructor
            // has finished.
            new Handler(Looper.getMainLooper()).post(this::connect);
        }
    }

    public abstract void onConnected();

    public abstract void onPlaybackStateChanged(int state);

    private void connect() {
        if (!_connected) {
            _connected = true;
            onConnected();
        }
    }

    /** Buffering counts as playing. */
    public boolean isPlaying() {
        // PlaybackState numbers 3 to 6: playing, fast-forwarding, rewinding and buffering. Stopped
        // (1) and error (7) are not playing.
        return _state >= PlaybackState.STATE_PLAYING && _state <= PlaybackState.STATE_BUFFERING;
    }

    /** The first time, a preroll the feature names is shown before the stream starts. */
    public void play() {
        // Makes sure onConnected has run even when the constructor was told not to connect.
        connect();
        ArrayList<Feature> features = _featureSupport.getAudioPlayerFeatures();
        if (features.isEmpty()) {
            Log.w("AudioManager", "No audio player feature to play");
            return;
        }
        _feature = (AudioPlayer) features.get(0);
        if (_feature._prerollImage != null && !_prerollShown) {
            _prerollShown = true;
            PrerollDialogFragment preroll = PrerollDialogFragment.newInstance(_feature._prerollImage);
            preroll._onFinished = this::startStream;
            _featureSupport.showFeatureDialogFragment(preroll);
        } else {
            startStream();
        }
    }

    private void startStream() {
        AudioPlayer.StreamQuality quality = AudioPlayer.StreamQuality.valueOf(_context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("com.quavaren.wallaby.STREAM_QUALITY", AudioPlayer.StreamQuality.DEFAULT.name()));
        // Releases the previous player first, so at most one stream plays.
        release();
        MediaPlayer player = new MediaPlayer();
        _player = player;
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(prepared -> {
            prepared.start();
            setState(PlaybackState.STATE_PLAYING);
        });
        player.setOnCompletionListener(ended -> stop());
        player.setOnErrorListener((failed, what, extra) -> {
            Log.e("AudioManager", "Stream error " + what + "/" + extra);
            release();
            setState(PlaybackState.STATE_ERROR);
            // Returning true marks the error handled, so the completion listener, and with it stop
            // and its event, does not run as well.
            return true;
        });
        try {
            player.setDataSource(_context, Uri.parse(_feature.getStreamUrl(quality)));
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("AudioManager", "Cannot play " + _feature.getStreamUrl(quality), e);
            release();
            setState(PlaybackState.STATE_ERROR);
            return;
        }
        logEvent(EventTrackerInterface.EventType.AUDIO_PLAY);
        // The state stays buffering until the prepared listener starts playback and switches it to
        // playing.
        setState(PlaybackState.STATE_BUFFERING);
    }

    public void stop() {
        // Without a player there is nothing to stop, so no second stop event or broadcast goes
        // out.
        if (_player != null) {
            release();
            logEvent(EventTrackerInterface.EventType.AUDIO_STOP);
            setState(PlaybackState.STATE_STOPPED);
        }
    }

    private void release() {
        if (_player != null) {
            _player.release();
            _player = null;
        }
    }

    private void logEvent(EventTrackerInterface.EventType type) {
        // Events go out only when the host also tracks events; the label is the feature name.
        if (_featureSupport instanceof EventTrackerInterface) {
            ((EventTrackerInterface) _featureSupport).logEvent(type, _feature._name);
        }
    }

    /** The image goes out only while playing. */
    private void setState(int state) {
        _state = state;
        onPlaybackStateChanged(state);
        NowPlayingBroadcast broadcast = new NowPlayingBroadcast();
        broadcast._feature = _feature;
        broadcast._playingText = _feature._playingText;
        broadcast._stoppedText = _feature._stoppedText;
        broadcast._imageUrl = isPlaying() ? _feature._nowPlayingImage : null;
        // A fragment is built on every change, only to read its class name and arguments for the
        // broadcast.
        Fragment fragment = _feature.fragmentForContainer(_featureSupport, true);
        broadcast._fragmentClass = fragment.getClass().getName();
        broadcast._fragmentArguments = fragment.getArguments();
        broadcast.send(_context);
    }
}
