package com.quavaren.wallaby.feature;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.AppSettingsFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The settings screen: the settings it lists, and whether it shows the version and the credits.
 */
public class AppSettings extends Feature {
    public final boolean _hasVersion;
    public final boolean _hasCredits;
    /** Set once the settings screen has added the push and analytics rows. */
    public boolean _addedStaticSettings;
    public final ArrayList<AppSettingsCommon.SettingType> _allSettings;

    AppSettings(JSONObject json) throws JSONException {
        super(json);
        _hasVersion = json.optBoolean("hasVersion", true);
        _hasCredits = json.optBoolean("hasCredits", true);
        JSONArray settings = json.optJSONArray("settings");
        _allSettings = new ArrayList<>();
        for (int i = 0; settings != null && i < settings.length(); i++) {
            _allSettings.add(AppSettingsCommon.SettingType.valueOf(settings.getString(i)));
        }
    }

    @Override
    protected Fragment createFragment(FeatureSupportInterface featureSupport) {
        Bundle arguments = new Bundle(1);
        arguments.putParcelable("com.quavaren.wallaby.FEATURE", this);
        AppSettingsFragment fragment = new AppSettingsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
