package com.quavaren.wallaby.feature;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.AudioPlayerFragment;
import com.quavaren.wallaby.data.Shareable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The station's stream: one URL per playback quality, the texts the player shows while playing
 * and stopped, its image, and an optional preroll shown before the stream starts.
 */
public class AudioPlayer extends Feature implements Shareable {

    public enum StreamQuality {
        DEFAULT,
        HIGH,
        LOW
    }

    public final String _streamUrl;
    public final String _streamUrlHigh;
    public final String _streamUrlLow;
    public final String _playingText;
    public final String _stoppedText;
    public final String _nowPlayingImage;
    public final String _shareText;
    /** The image of a preroll shown before the stream, or null for none. */
    public final String _prerollImage;

    AudioPlayer(JSONObject json) throws JSONException {
        super(json);
        _streamUrl = json.getString("streamUrl");
        _streamUrlHigh = json.optString("streamUrlHigh", _streamUrl);
        _streamUrlLow = json.optString("streamUrlLow", _streamUrl);
        _playingText = json.optString("playingText", _name);
        _stoppedText = json.optString("stoppedText", _name);
        _nowPlayingImage = json.optString("nowPlayingImage", _image);
        _shareText = json.optString("shareText", _name);
        _prerollImage = json.optString("prerollImage", null);
    }

    public String getStreamUrl(StreamQuality quality) {
        switch (quality) {
            case HIGH:
                return _streamUrlHigh;
            case LOW:
                return _streamUrlLow;
            default:
                return _streamUrl;
        }
    }

    @Override
    public String getShareSubject() {
        return _name;
    }

    @Override
    public String getShareText() {
        return _shareText;
    }

    @Override
    protected Fragment createFragment(FeatureSupportInterface featureSupport) {
        return AudioPlayerFragment.newInstance(this);
    }
}
