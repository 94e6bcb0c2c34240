package com.quavaren.wallaby.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.quavaren.wallaby.R;

/** The views of fragment_app_settings.xml, as view binding would generate them. */
public final class FragmentAppSettingsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView appSettingsTitle;
    public final TextView appSettingsVersion;
    public final View appSettingsDivider;
    public final TextView appSettingsCreatedBy;
    public final ImageView appSettingsLogo;
    public final ListView appSettingsList;

    private FragmentAppSettingsBinding(LinearLayout rootView, TextView appSettingsTitle, TextView appSettingsVersion, View appSettingsDivider, TextView appSettingsCreatedBy, ImageView appSettingsLogo, ListView appSettingsList) {
        this.rootView = rootView;
        this.appSettingsTitle = appSettingsTitle;
        this.appSettingsVersion = appSettingsVersion;
        this.appSettingsDivider = appSettingsDivider;
        this.appSettingsCreatedBy = appSettingsCreatedBy;
        this.appSettingsLogo = appSettingsLogo;
        this.appSettingsList = appSettingsList;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentAppSettingsBinding bind(View rootView) {
        TextView appSettingsTitle = require(rootView, R.id.appSettingsTitle);
        TextView appSettingsVersion = require(rootView, R.id.appSettingsVersion);
        View appSettingsDivider = require(rootView, R.id.appSettingsDivider);
        TextView appSettingsCreatedBy = require(rootView, R.id.appSettingsCreatedBy);
        ImageView appSettingsLogo = require(rootView, R.id.appSettingsLogo);
        ListView appSettingsList = require(rootView, R.id.appSettingsList);
        return new FragmentAppSettingsBinding((LinearLayout) rootView, appSettingsTitle, appSettingsVersion, appSettingsDivider, appSettingsCreatedBy, appSettingsLogo, appSettingsList);
    }

    private static <T extends View> T require(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
