/*
 * Defines the settings the settings screen may list, and passes their changes between screens as
 * local broadcasts inside the app's process. A sender calls broadcastSettingChange, which packs
 * the value into a setting: data URI and the setting into a MIME type. A listener calls
 * registerSettingChangeReceiverForSetting, whose filter matches the same action, scheme and type.
 * Both sides build the type the same way, by lowercasing the enum name with Locale.US; if they
 * differed, the filter would not match.
 */
package com.quavaren.wallaby.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavaren.wallaby.R;

import java.util.Locale;

/**
 * The settings the settings screen can list, and the local broadcasts that tell other screens of
 * a change: action SETTING_CHANGE, the setting's name after the 22 characters of MIME_PREFIX, and
 * the value ("on", "off" or a stream quality's name) as the data URI's scheme-specific part.
 */
public class AppSettingsCommon {

    public static final String ACTION_SETTING_CHANGE = "com.quavaren.wallaby.SETTING_CHANGE";
    public static final String MIME_PREFIX = "application/x-wallaby.";
    /**
     * The data scheme of every change URI. The filter adds it too, because a filter with types but
     * no scheme would not match an intent whose data uses this scheme.
     */
    private static final String SCHEME = "setting";

    public enum SettingType {
        /**
         * The third argument marks a setting whose value is on or off; the quality, unit and
         * subscription settings pass false.
         */
        WEATHER(R.string.setting_weather_name, R.string.setting_weather_description, true),
        WEATHER_UNIT(R.string.setting_weather_unit_name, R.string.setting_weather_unit_description, false),
        AUTOSTART(R.string.setting_autostart_name, R.string.setting_autostart_description, true),
        REMEMBER_LAST_STREAM(R.string.setting_remember_last_stream_name, R.string.setting_remember_last_stream_description, true),
        AUTOPLAY_AUDIO(R.string.setting_autoplay_audio_name, R.string.setting_autoplay_audio_description, true),
        AUTOPLAY_VIDEO(R.string.setting_autoplay_video_name, R.string.setting_autoplay_video_description, true),
        PLAYBACK_QUALITY(R.string.setting_playback_quality_name, R.string.setting_playback_quality_description, false),
        PUSH_NOTIFICATIONS(R.string.setting_push_notifications_name, R.string.setting_push_notifications_description, true),
        PUSH_SUBSCRIPTIONS(R.string.setting_push_subscriptions_name, R.string.setting_push_subscriptions_description, false),
        /**
         * Shares the name and description strings with PUSH_SUBSCRIPTIONS; only hasStatus tells
         * the two apart.
         */
        PUSH_SUBSCRIPTIONS_WITH_STATUS(R.string.setting_push_subscriptions_name, R.string.setting_push_subscriptions_description, false),
        GOOGLE_PRIVACY(R.string.setting_google_privacy_name, R.string.setting_google_privacy_description, true);

        private final int _nameId;
        private final int _descriptionId;
        private final boolean _onOff;

        SettingType(int nameId, int descriptionId, boolean onOff) {
            _nameId = nameId;
            _descriptionId = descriptionId;
            _onOff = onOff;
        }

        public int getNameId() {
            return _nameId;
        }

        public int getDescriptionId() {
            return _descriptionId;
        }

        public boolean isOnOff() {
            return _onOff;
        }

        public boolean hasStatus() {
            return this == PUSH_SUBSCRIPTIONS_WITH_STATUS;
        }
    }

    /**
     * Maps true to "on" and false to "off", then sends through the string overload.
     */
    public static void broadcastSettingChange(Context context, SettingType type, boolean on) {
        broadcastSettingChange(context, type, on ? "on" : "off");
    }

    public static void broadcastSettingChange(Context context, SettingType type, String value) {
        // setDataAndType sets both at once, because setting data and type by separate calls clears
        // the other. For example, PLAYBACK_QUALITY with "HIGH" gives data setting:HIGH and type
        // application/x-wallaby.playback_quality.
        Intent intent = new Intent(ACTION_SETTING_CHANGE)
                .setDataAndType(Uri.fromParts(SCHEME, value, null), MIME_PREFIX + type.name().toLowerCase(Locale.US));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Registers receiver for the changes of one setting, or of every setting when type is null. */
    public static void registerSettingChangeReceiverForSetting(Context context, SettingType type, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_SETTING_CHANGE);
        filter.addDataScheme(SCHEME);
        try {
            filter.addDataType(type == null ? "application/*" : MIME_PREFIX + type.name().toLowerCase(Locale.US));
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The types are built from constants, so a malformed type counts as a programming
            // error and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
}
