/*
 * Holds typed references to the six views of the app settings layout under its LinearLayout root,
 * so callers need no findViewById lookups. bind takes a view that is already inflated and looks up
 * each child through Bindings.require. Only then does it cast the root and call the private
 * constructor, so a binding exists only when every view was found.
 */
package com.quavaren.wallaby.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quavaren.wallaby.R;

/** The views of fragment_app_settings.xml, as view binding would generate them. */
public final class FragmentAppSettingsBinding implements ViewBinding {
    /**
     * The root that getRoot returns; bind casts the passed view to LinearLayout, so a root of any
     * other type throws ClassCastException.
     */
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

    /**
     * A missing ID throws NullPointerException with the resource name in the message, before the
     * later lookups or the cast run, so no partly filled binding is ever built.
     */
    public static FragmentAppSettingsBinding bind(View rootView) {
        TextView appSettingsTitle = Bindings.require(rootView, R.id.appSettingsTitle);
        TextView appSettingsVersion = Bindings.require(rootView, R.id.appSettingsVersion);
        View appSettingsDivider = Bindings.require(rootView, R.id.appSettingsDivider);
        TextView appSettingsCreatedBy = Bindings.require(rootView, R.id.appSettingsCreatedBy);
        ImageView appSettingsLogo = Bindings.require(rootView, R.id.appSettingsLogo);
        ListView appSettingsList = Bindings.require(rootView, R.id.appSettingsList);
        return new FragmentAppSettingsBinding((LinearLayout) rootView, appSettingsTitle, appSettingsVersion, appSettingsDivider, appSettingsCreatedBy, appSettingsLogo, appSettingsList);
    }
}
