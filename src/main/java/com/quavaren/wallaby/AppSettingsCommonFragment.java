/*
 * Shows the app's settings as a list, keeps each setting's current display value in a map keyed by
 * setting type, and writes each change to shared preferences and out as a setting-change
 * broadcast. onAttach reads the feature and builds the label tables, onCreateView styles the
 * header from the feature's colors, and onViewCreated fills the adapter and the value map in that
 * order. Switches, the weather-unit toggle group and the quality dialog update the map, the
 * preferences and the broadcast. A receiver, active from onStart to onStop, applies changes
 * broadcast elsewhere and skips the fragment's own echo. Subclasses supply push setup, the
 * subscription screen, whether subscriptions may show, and per-row status views.
 */
package com.quavaren.wallaby;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.quavaren.wallaby.api.ApiType;
import com.quavaren.wallaby.databinding.FragmentAppSettingsBinding;
import com.quavaren.wallaby.feature.AppSettings;
import com.quavaren.wallaby.feature.AppSettingsCommon;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.jacobsmedia.view.ListDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

abstract class AppSettingsCommonFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ListDialogFragment.ListDialogFragmentListener,
        ListDialogFragment.ListDialogFragmentMultiChoiceListener, MaterialButtonToggleGroup.OnButtonCheckedListener {

    /**
     * Read from the arguments in onAttach. It supplies the colors, the title and credit flags, and
     * the ordered settings list; every use asserts it is non-null.
     */
    public @Nullable AppSettings _feature;
    /**
     * The host activity, cast in onAttach, which answers the push and API questions and turns push
     * messaging on or off.
     */
    public FeatureSupportInterface _featureSupport;
    /**
     * The private "settings" preferences file that each setting key below is read from and written
     * to.
     */
    public SharedPreferences _sharedPreferences;
    /**
     * Built in onViewCreated; the receiver null-checks it because a broadcast can arrive before
     * the list exists.
     */
    public SettingsAdapter _adapter;
    /**
     * Display value per setting. For on/off settings the key is present with "on" when the setting
     * is on and absent when it is off. For choice settings it holds the label the row shows, such
     * as one of _weatherUnits for WEATHER_UNIT.
     */
    public HashMap<AppSettingsCommon.SettingType, String> _settingValues;

    /**
     * Short quality labels shown as a row value, looked up by stream quality.
     */
    public HashMap<AudioPlayer.StreamQuality, String> _playbackQualityValues;
    /**
     * Long quality labels in dialog order; onListItemSelected maps positions 0, 1 and 2 to
     * DEFAULT, HIGH and LOW.
     */
    public String[] _playbackQualityOptions;

    /**
     * Index 0 is the Celsius label and index 1 the Fahrenheit label; the weather-unit row treats a
     * value equal to index 0 as Celsius.
     */
    public String[] _weatherUnits;
    /**
     * The setting this fragment last broadcast. The receiver drops the next broadcast of that same
     * type as the fragment's own echo.
     */
    public AppSettingsCommon.SettingType _lastBroadcastType;

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever there is no view.
     */
    public FragmentAppSettingsBinding binding;

    /**
     * Rows are setting types; the WEATHER_UNIT row uses a toggle-group layout and every other type
     * uses the shared switch/value layout.
     */
    public class SettingsAdapter extends ArrayAdapter<AppSettingsCommon.SettingType> {

        /**
         * Position the push subscription row held when hidePushSubscriptions removed it, or -1
         * while nothing is hidden.
         */
        public int _pushSubscriptionIndex = -1;
        public final LayoutInflater _inflater;
        /**
         * Picks the subscription row type: PUSH_SUBSCRIPTIONS_WITH_STATUS only when the outer
         * fragment is an AppSettingsFragment, otherwise PUSH_SUBSCRIPTIONS.
         */
        public final boolean pushSubscriptionsWithStatus = AppSettingsCommonFragment.this instanceof AppSettingsFragment;

        /**
         * requireContext throws unless the fragment is attached. The resource id is 0 because
         * getView inflates its own layouts.
         */
        public SettingsAdapter() {
            super(requireContext(), 0);
            _inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;

            final AppSettingsCommon.SettingType type = getItem(position);
            assert type != null;

            if (type == AppSettingsCommon.SettingType.WEATHER_UNIT) {
                MaterialButtonToggleGroup toggleGroup;

                assert _feature != null;
                final FeatureColors colors = _feature._colors;

                if (convertView == null) {
                    result = _inflater.inflate(R.layout.settings_weather_unit_item, parent, false);

                    final TextView name = result.findViewById(R.id.settingsItemName);
                    final TextView description = result.findViewById(R.id.settingsItemDescription);
                    MaterialButton celcius = result.findViewById(R.id.settingsItemToggleCelsius);
                    MaterialButton farenheit = result.findViewById(R.id.settingsItemToggleFarenheit);

                    // Colors come from the feature, so rows follow the feature's theme instead of
                    // the app theme.
                    final int tintColor = colors._foreground;
                    final int highlightColor = colors._highlight;

                    name.setTextColor(tintColor);
                    description.setTextColor(tintColor);

                    // ColorStateList picks the first state set that matches, so the empty set must
                    // stay last. A checked button gets the highlight stroke; an unchecked one gets
                    // the foreground at 12% alpha.
                    int[][] strokeStates = new int[][] {
                            new int[]{android.R.attr.state_checked}, // Checked
                            new int[]{} // Unchecked
                    };

                    int[] strokeColors = new int[] {
                            highlightColor,
                            FeatureColors.applyAlphaToColor(tintColor, 0.12f),
                    };

                    final ColorStateList strokeTint = new ColorStateList(strokeStates, strokeColors);

                    int[][] backgroundStates = new int[][] {
                            new int[]{ android.R.attr.state_checked }, // Checked
                            new int[]{} // Unchecked
                    };

                    // Checked buttons get an 8% wash of the highlight; unchecked ones are
                    // transparent.
                    int[] backgroundColors = new int[] {
                            FeatureColors.applyAlphaToColor(highlightColor, 0.08f),
                            Color.TRANSPARENT // Transparent when unchecked
                    };

                    final ColorStateList backgroundTint = new ColorStateList(backgroundStates, backgroundColors);

                    celcius.setStrokeColor(strokeTint);
                    celcius.setBackgroundTintList(backgroundTint);
                    celcius.setTextColor(highlightColor);

                    farenheit.setStrokeColor(strokeTint);
                    farenheit.setBackgroundTintList(backgroundTint);
                    farenheit.setTextColor(highlightColor);

                    toggleGroup = result.findViewById(R.id.settingsItemToggleGroup);
                    // The listener is added only at inflation so that recycled rows do not pile up
                    // duplicate listeners.
                    toggleGroup.addOnButtonCheckedListener(AppSettingsCommonFragment.this);
                } else {
                    toggleGroup = convertView.findViewById(R.id.settingsItemToggleGroup);
                }

                // Any value other than the Celsius label, including a missing one, selects
                // Fahrenheit.
                boolean celcius = _weatherUnits[0].equals(_settingValues.get(type));

                toggleGroup.check(celcius ? R.id.settingsItemToggleCelsius : R.id.settingsItemToggleFarenheit);
            } else {
                if (convertView == null) {
                    result = _inflater.inflate(R.layout.settings_list_item, parent, false);
                }

                // The holder cached in the view's tag saves repeated findViewById calls; it is
                // built and styled once per inflated view.
                Holder holder;
                if (result.getTag() instanceof Holder) {
                    holder = (Holder) result.getTag();
                } else {
                    holder = new Holder();
                    holder.name = result.findViewById(R.id.settingsItemName);
                    holder.description = result.findViewById(R.id.settingsItemDescription);
                    holder.status = result.findViewById(R.id.settingsItemStatus);
                    holder.toggle = result.findViewById(R.id.settingsItemToggleLayout);
                    holder.value = result.findViewById(R.id.settingsItemValue);
                    holder.arrow = result.findViewById(R.id.settingsItemNextArrow);

                    final SwitchMaterial swtch = holder.toggle;

                    assert _feature != null;
                    final FeatureColors colors = _feature._colors;

                    int tintColor = colors._foreground;

                    holder.name.setTextColor(tintColor);
                    holder.description.setTextColor(tintColor);
                    holder.status.setTextColor(tintColor);
                    holder.value.setTextColor(colors._highlight);
                    holder.arrow.setImageTintList(ColorStateList.valueOf(tintColor));

                    // Disabled comes first so that a disabled switch shows the dimmed thumb even
                    // when it is checked.
                    int[][] thumbStates = new int[][] {
                            new int[]{ -android.R.attr.state_enabled }, // Disabled
                            new int[]{ android.R.attr.state_checked }, // Enabled and checked
                            new int[]{} // Enabled and unchecked
                    };

                    // Resolve the theme's disabled alpha for the disabled thumb color
                    TypedValue disabledAlpha = FeatureColors.TYPED_VALUE;
                    // The theme's disabledAlpha is written into the FeatureColors.TYPED_VALUE
                    // holder and read right away in the array below.
                    result.getContext().getTheme().resolveAttribute(android.R.attr.disabledAlpha, disabledAlpha, true);

                    int[] thumbColors = new int[] {
                            FeatureColors.applyAlphaToColor(colors._buttonNormal, disabledAlpha.getFloat()),
                            colors._highlight,
                            colors._buttonNormal
                    };

                    final ColorStateList thumbTint = new ColorStateList(thumbStates, thumbColors);

                    swtch.setThumbTintList(thumbTint);

                    int[][] trackStates = new int[][] {
                            new int[]{ -android.R.attr.state_enabled }, // Disabled
                            new int[]{ android.R.attr.state_checked }, // Enabled and checked
                            new int[]{} // Enabled and unchecked
                    };

                    // Track alphas: disabled uses the foreground at 10%, checked the highlight at
                    // 30%, unchecked the foreground at 30%.
                    int[] trackColors = new int[] {
                            FeatureColors.applyAlphaToColor(colors._foreground, 0.1f),
                            FeatureColors.applyAlphaToColor(colors._highlight, 0.3f),
                            FeatureColors.applyAlphaToColor(colors._foreground, 0.3f)
                    };

                    final ColorStateList trackTint = new ColorStateList(trackStates, trackColors);

                    swtch.setTrackTintList(trackTint);

                    // One fragment listener serves every row; the switch's tag, set on each bind,
                    // tells onCheckedChanged which setting changed.
                    swtch.setOnCheckedChangeListener(AppSettingsCommonFragment.this);
                    // A focusable child in a ListView row stops the row from receiving item
                    // clicks, so the switch is made non-focusable.
                    swtch.setFocusable(false);
                    swtch.setFocusableInTouchMode(false);

                    result.setTag(holder);
                }

                if (type == null) {
                    return result;
                }

                holder.name.setText(type.getNameId());
                holder.description.setText(type.getDescriptionId());

                if (type.isOnOff()) {
                    holder.arrow.setVisibility(View.GONE);
                    holder.value.setVisibility(View.GONE);
                    holder.toggle.setVisibility(View.VISIBLE);
                    // The tag must be set before setChecked, because a state change calls
                    // onCheckedChanged, which reads the setting type from this tag.
                    holder.toggle.setTag(type);
                    holder.toggle.setChecked(_settingValues.get(type) != null);
                } else {
                    // Value rows show the stored label and an arrow. For example, PLAYBACK_QUALITY
                    // shows the short label from _playbackQualityValues.
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.value.setVisibility(View.VISIBLE);
                    holder.toggle.setVisibility(View.GONE);
                    holder.value.setText(_settingValues.get(type));
                }

                // The status hook runs for every standard row, with null when the type has no
                // status, so an override also sees recycled rows that no longer show status.
                if (type.hasStatus()) {
                    holder.status.setVisibility(View.VISIBLE);
                    connectStatusViewForSettingType(holder.status, type);
                } else {
                    holder.status.setVisibility(View.GONE);
                    connectStatusViewForSettingType(holder.status, null);
                }
            }

            return result;
        }

        @Override
        public int getViewTypeCount() {
            return 2; // The weather unit toggle row, and everything else
        }

        @Override
        public int getItemViewType(int position) {
            AppSettingsCommon.SettingType setting = getItem(position);
            // Returns 1 for the weather-unit layout and 0 otherwise, within the two types counted
            // above.
            return setting == AppSettingsCommon.SettingType.WEATHER_UNIT ? 1 : 0;
        }

        /**
         * Runs only while nothing is hidden. It records the row's position, then removes the row.
         * If the row is absent, getPosition gives -1, nothing is removed and a later call can try
         * again. Example: with PUSH_NOTIFICATIONS at 0 and the subscription row at 1, index 1 is
         * saved.
         */
        public void hidePushSubscriptions() {
            if (_pushSubscriptionIndex == -1) {
                AppSettingsCommon.SettingType type = pushSubscriptionsWithStatus ? AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS_WITH_STATUS : AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS;
                _pushSubscriptionIndex = getPosition(type);
                if (_pushSubscriptionIndex >= 0) {
                    remove(type);
                }
            }
        }

        /**
         * Reinserts the row at the saved position and resets the index to -1; it does nothing when
         * no row was hidden. Example: a saved index of 1 puts the row back right after
         * PUSH_NOTIFICATIONS.
         */
        public void showPushSubscriptions() {
            if (_pushSubscriptionIndex >= 0) {
                insert(pushSubscriptionsWithStatus ? AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS_WITH_STATUS : AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS, _pushSubscriptionIndex);
                _pushSubscriptionIndex = -1;
            }
        }
    }

    /**
     * View lookups for one standard row, stored as that row's tag.
     */
    public static class Holder {
        public TextView name;
        public TextView description;
        public TextView value;
        public ImageView arrow;
        public TextView status;
        public SwitchMaterial toggle;
    }

    /**
     * Takes the setting type from the intent's MIME type and the new value from the data URI's
     * scheme-specific part, updates _settingValues and refreshes the list. Other actions, a
     * missing type or an unknown name end the call.
     */
    public final BroadcastReceiver _settingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final AppSettingsCommon.SettingType type;
            if ("com.quavaren.wallaby.SETTING_CHANGE".equals(intent.getAction())) {
                String actionType = intent.getType();

                if (actionType != null) {
                    try {
                        // The setting name is everything after the MIME type's prefix. It is
                        // upper-cased with Locale.US so matching it against the SettingType
                        // constant names does not depend on the device locale. A name that matches
                        // no constant is logged and the broadcast is dropped.
                        type = AppSettingsCommon.SettingType.valueOf(actionType.substring(AppSettingsCommon.MIME_PREFIX.length()).toUpperCase(Locale.US));
                    } catch (IllegalArgumentException e) {
                        Log.e("AppSettings", "Got bad MIME type: "+actionType, e);
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

            // Any broadcast clears the marker, so it suppresses only the next one. Example:
            // flipping AUTOSTART sets the marker to AUTOSTART, and the matching broadcast is then
            // dropped.
            if (type == _lastBroadcastType) {
                // This was our broadcast already, don't do anything
                _lastBroadcastType = null;
                return;
            } else {
                _lastBroadcastType = null;
            }

            Boolean on;

            switch (type) {
                case PLAYBACK_QUALITY:
                    String quality;
                    if ("com.quavaren.wallaby.SETTING_CHANGE".equals(intent.getAction())) {
                        Uri data = intent.getData();
                        quality = data != null ? data.getSchemeSpecificPart() : null;
                    } else {
                        quality = null;
                    }

                    // These can still be null if the broadcast arrives before onAttach or
                    // onViewCreated has filled them.
                    if (_settingValues == null || _playbackQualityValues == null || quality == null) {
                        break;
                    }

                    try {
                        // valueOf needs the exact enum name with no case change. "HIGH" maps to
                        // the short high label; any other text is logged and ignored.
                        final AudioPlayer.StreamQuality streamQuality = AudioPlayer.StreamQuality.valueOf(quality);
                        _settingValues.put(type, _playbackQualityValues.get(streamQuality));
                        if (_adapter != null) {
                            _adapter.notifyDataSetChanged();
                        }
                    } catch (IllegalArgumentException e) {
                        Log.e("AppSettingsFragment", "Bad Playback Quality Type: " + quality, e);
                    }
                    break;
                // Only the exact part "on" means on. Push also shows or hides the subscription
                // row, and it shows the row only when canShowPushSubscriptions allows.
                case PUSH_NOTIFICATIONS:
                    on = null;
                    if ("com.quavaren.wallaby.SETTING_CHANGE".equals(intent.getAction())) {
                        Uri data = intent.getData();
                        if (data != null) {
                            on = "on".equals(data.getSchemeSpecificPart());
                        }
                    }

                    if (_settingValues != null && on != null) {
                        if (on) {
                            _settingValues.put(type, "on");

                            if (_adapter != null && canShowPushSubscriptions()) {
                                _adapter.showPushSubscriptions();
                            }
                        } else {
                            _settingValues.remove(type);

                            if (_adapter != null) {
                                _adapter.hidePushSubscriptions();
                            }
                        }

                        if (_adapter != null) {
                            _adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Plain on/off settings only set or clear their map entry and redraw.
                case WEATHER:
                case AUTOSTART:
                case REMEMBER_LAST_STREAM:
                case AUTOPLAY_AUDIO:
                case AUTOPLAY_VIDEO:
                case GOOGLE_PRIVACY:
                    on = null;
                    if ("com.quavaren.wallaby.SETTING_CHANGE".equals(intent.getAction())) {
                        Uri data = intent.getData();
                        if (data != null) {
                            on = "on".equals(data.getSchemeSpecificPart());
                        }
                    }

                    if (_settingValues != null && on != null) {
                        if (on) {
                            _settingValues.put(type, "on");
                        } else {
                            _settingValues.remove(type);
                        }

                        if (_adapter != null) {
                            _adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Other setting types are not reflected in this list.
                default:
                    break;
            }
        }
    };

    /**
     * Registered as a field initializer so it exists before the fragment is created, as
     * registerForActivityResult requires. The grant result is not used here.
     */
    public final ActivityResultLauncher<String> requestNotificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {

            });

    /**
     * No-op hook for subclasses; getView calls it for every standard row.
     */
    public void connectStatusViewForSettingType(TextView statusView, AppSettingsCommon.SettingType type) {
    }

    /**
     * Formats the app name, versionName, versionCode and library version into one string. Returns
     * null when the fragment is detached or the package lookup fails.
     */
    @Nullable
    public String getVersionString() {
        Context context = getContext();

        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                return getString(R.string.feature_app_settings_version_format, getString(R.string.app_name), info.versionName, info.versionCode,
                        getString(R.string.wallaby_library_version_format, getString(R.string.wallaby_version_code)));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The host must implement FeatureSupportInterface, and arguments must be present. The label
     * tables are built here so that they exist before any view or broadcast needs them.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            _featureSupport = (FeatureSupportInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FeatureSupportInterface");
        }

        Bundle args = getArguments();
        // Arguments are required and must carry the feature under "com.quavaren.wallaby.FEATURE".
        if (args == null) {
            throw new IllegalArgumentException("missing arguments");
        }

        // Bundle.getParcelable returns null when the key is missing; later code asserts the value
        // is non-null.
        _feature = args.getParcelable("com.quavaren.wallaby.FEATURE");
        _sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Capacity 3 matches the three qualities put below.
        _playbackQualityValues = new HashMap<>(3);
        _playbackQualityValues.put(AudioPlayer.StreamQuality.DEFAULT, getString(R.string.playback_quality_default_short));
        _playbackQualityValues.put(AudioPlayer.StreamQuality.HIGH, getString(R.string.playback_quality_high_short));
        _playbackQualityValues.put(AudioPlayer.StreamQuality.LOW, getString(R.string.playback_quality_low_short));

        _playbackQualityOptions = new String[3];
        _playbackQualityOptions[0] = getString(R.string.playback_quality_default_long);
        _playbackQualityOptions[1] = getString(R.string.playback_quality_high_long);
        _playbackQualityOptions[2] = getString(R.string.playback_quality_low_long);

        _weatherUnits = new String[2];
        _weatherUnits[0] = getString(R.string.feature_app_settings_weather_unit_c);
        _weatherUnits[1] = getString(R.string.feature_app_settings_weather_unit_f);
    }

    /**
     * Called first in onViewCreated, before the adapter and values are built.
     */
    public abstract void initializePush();

    /**
     * Inflates and binds the layout, then uses the feature's flags and colors to show or hide the
     * title, version and credits.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_app_settings, container, false);

        binding = FragmentAppSettingsBinding.bind(result);

        // Consume touches so they don't reach views behind this fragment
        result.setOnTouchListener((v, event) -> true);

        assert _feature != null;
        FeatureColors colors = _feature._colors;

        result.setBackgroundColor(colors._titleBackground);

        // The title sits at the bottom, aligned to the start or centered depending on the feature.
        if (_feature._showTitle) {
            binding.appSettingsTitle.setTextColor(colors._titleText);
            binding.appSettingsTitle.setText(_feature._name);
            binding.appSettingsTitle.setGravity(Gravity.BOTTOM | (_feature._titleAlignStart ? Gravity.START : Gravity.CENTER_HORIZONTAL));
        } else {
            binding.appSettingsTitle.setVisibility(View.GONE);
        }

        String version = getVersionString();

        // The divider is hidden whenever the version or the credits are hidden, so it only
        // separates the two when both show.
        if (_feature._hasVersion && !TextUtils.isEmpty(version)) {
            binding.appSettingsVersion.setTextColor(colors._titleText);
            binding.appSettingsVersion.setText(version);
        } else {
            binding.appSettingsVersion.setVisibility(View.GONE);
            binding.appSettingsDivider.setVisibility(View.GONE);
        }

        if (_feature._hasCredits) {
            binding.appSettingsCreatedBy.setTextColor(colors._titleText);
        } else {
            binding.appSettingsCreatedBy.setVisibility(View.GONE);
            binding.appSettingsLogo.setVisibility(View.GONE);
            binding.appSettingsDivider.setVisibility(View.GONE);
        }

        binding.appSettingsList.setOnItemClickListener(this);
        binding.appSettingsList.setBackgroundColor(colors._background);
        // Divider color with 20% opacity
        binding.appSettingsDivider.setBackgroundColor(Color.argb(0x33, Color.red(colors._titleText), Color.green(colors._titleText), Color.blue(colors._titleText)));
        // The colors are objects compared with equals, which compares values. When the list and
        // title backgrounds match, a 20% foreground divider keeps rows apart; otherwise the title
        // background color serves as the divider.
        Drawable dividerDrawable = new ColorDrawable(colors._background.equals(colors._titleBackground) ?
                Color.argb(0x33, Color.red(colors._foreground), Color.green(colors._foreground), Color.blue(colors._foreground)) :
                colors._titleBackground);
        binding.appSettingsList.setDivider(dividerDrawable);
        binding.appSettingsList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.feature_app_settings_divider_height));

        binding.appSettingsCreatedBy.setOnClickListener(v -> onCreditsClick());

        binding.appSettingsLogo.setOnClickListener(v -> onCreditsClick());
        return result;
    }

    /**
     * Opens the subscription screen when the subscription row is clicked.
     */
    public abstract void showPushSubscriptions();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Push setup runs before the adapter and values are built.
        initializePush();

        _adapter = new SettingsAdapter();

        assert _feature != null;
        // Add the settings that depend on the app's features only once
        if (!_feature._addedStaticSettings) {
            if (_featureSupport.hasPushMessaging()) {
                _feature._allSettings.add(0, AppSettingsCommon.SettingType.PUSH_NOTIFICATIONS);
                if (_featureSupport.getApiOfType(ApiType.JACAPUSH) != null) {
                    _feature._allSettings.add(1, AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS_WITH_STATUS);
                }
            }
            if (_featureSupport.getApiOfType(ApiType.GOOGLE_ANALYTICS) != null) {
                _feature._allSettings.add(AppSettingsCommon.SettingType.GOOGLE_PRIVACY);
            }
            _feature._addedStaticSettings = true;
        }

        // Clears the adapter so that only the feature's current list is shown.
        _adapter.clear();

        ArrayList<AppSettingsCommon.SettingType> allSettings = _feature._allSettings;

        if (allSettings != null) {
            _adapter.addAll(allSettings);
        }

        _settingValues = new HashMap<>(_adapter.getCount());

        String s;

        // Fills the map from preferences and the host. WEATHER, AUTOSTART and REMEMBER_LAST_STREAM
        // default to on; the two autoplay settings default to off.
        for (int i = 0; i < _adapter.getCount(); i++) {
            AppSettingsCommon.SettingType setting = _adapter.getItem(i);
            assert setting != null;

            switch (setting) {
                case PUSH_NOTIFICATIONS:
                    if (_featureSupport.isPushMessagingEnabled()) {
                        _settingValues.put(setting, "on");
                    }

                    break;

                case PUSH_SUBSCRIPTIONS_WITH_STATUS:
                    AppSettingsCommon.SettingType statusSetting = this instanceof AppSettingsFragment ? AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS_WITH_STATUS : AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS;
                    _settingValues.put(statusSetting, getString(R.string.feature_app_settings_push_subscriptions_value));

                    break;

                case WEATHER:
                    s = _sharedPreferences.getBoolean("com.quavaren.wallaby.WEATHER_ENABLED", true) ? "on" : null;

                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;
                case WEATHER_UNIT:
                    assert _featureSupport != null;
                    // With no stored choice, the host's default unit decides; the label then comes
                    // from _weatherUnits.
                    boolean isCelcius = _sharedPreferences.getBoolean("com.quavaren.wallaby.WEATHER_CELSIUS", _featureSupport.isDefaultWeatherUnitCelcius());
                    s = _weatherUnits[isCelcius ? 0 : 1];
                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;

                case AUTOSTART:
                    s = _sharedPreferences.getBoolean("com.quavaren.wallaby.ALLOW_AUTOSTART", true) ? "on" : null;

                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;

                case REMEMBER_LAST_STREAM:
                    s = _sharedPreferences.getBoolean("com.quavaren.wallaby.SAVE_LAST_STREAM", true) ? "on" : null;

                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;


                case AUTOPLAY_AUDIO:
                    s = _sharedPreferences.getBoolean("com.quavaren.wallaby.AUDIO_AUTO_PLAY", false) ? "on" : null;

                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;

                case AUTOPLAY_VIDEO:
                    s = _sharedPreferences.getBoolean("com.quavaren.wallaby.VideoActivity.AUTO_PLAY", false) ? "on" : null;

                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;

                case PLAYBACK_QUALITY:
                    // The stored string must be a StreamQuality name, as onListItemSelected writes
                    // it; valueOf throws IllegalArgumentException on anything else.
                    s = _playbackQualityValues.get(AudioPlayer.StreamQuality.valueOf(_sharedPreferences.getString("com.quavaren.wallaby.STREAM_QUALITY", AudioPlayer.StreamQuality.DEFAULT.name())));

                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;

                case GOOGLE_PRIVACY:
                    // The preference stores an opt-out, so the row is on when the user has not
                    // opted out.
                    s = _sharedPreferences.getBoolean("com.quavaren.wallaby.GOOGLE_ANALYTICS_OPT_OUT", false) ? null : "on";

                    if (s != null) {
                        _settingValues.put(setting, s);
                    }

                    break;
            }
        }

        // The subscription row always starts hidden; the adapter reinserts it when push turns on
        // and canShowPushSubscriptions allows.
        _adapter.hidePushSubscriptions();

        binding.appSettingsList.setAdapter(_adapter);

        assert _featureSupport != null;
        // POST_NOTIFICATIONS is a runtime permission from API 33, so it is requested only there,
        // and only when push is available, enabled and not yet granted.
        if (_featureSupport.hasPushMessaging() && _featureSupport.isPushMessagingEnabled() &&
                Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {

            requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding keeps the fragment from holding the destroyed view.
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregister call in onStop, so broadcasts are
        // handled only while the fragment is started.
        AppSettingsCommon.registerSettingChangeReceiverForSetting(getContext(), null, _settingChangedReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(_settingChangedReceiver);
    }

    public abstract boolean canShowPushSubscriptions();

    /**
     * Only tagged switches are handled. The map is updated first, then the per-type side effect
     * runs, then the change is broadcast.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton.getTag() instanceof AppSettingsCommon.SettingType) {
            AppSettingsCommon.SettingType settingType = (AppSettingsCommon.SettingType) compoundButton.getTag();
            if (checked) {
                _settingValues.put(settingType, "on");
            } else {
                _settingValues.remove(settingType);
            }

            switch (settingType) {
                case PUSH_NOTIFICATIONS:
                    // The host turns push on or off; turning it on may request the notification
                    // permission and show the subscription row, while turning it off hides that
                    // row.
                    _featureSupport.setPushMessagingEnabled(checked);

                    if (checked) {
                        assert _featureSupport != null;
                        if (Build.VERSION.SDK_INT >= 33 &&
                                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                                        PackageManager.PERMISSION_GRANTED) {

                            requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }

                        if (canShowPushSubscriptions()) {
                            _adapter.showPushSubscriptions();
                        }
                    } else {
                        _adapter.hidePushSubscriptions();
                    }
                    break;
                case WEATHER:
                    _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.WEATHER_ENABLED", checked).apply();
                    break;
                case AUTOSTART:
                    _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.ALLOW_AUTOSTART", checked).apply();
                    break;
                case REMEMBER_LAST_STREAM:
                    _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.SAVE_LAST_STREAM", checked).apply();
                    break;
                case AUTOPLAY_AUDIO:
                    _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.AUDIO_AUTO_PLAY", checked).apply();
                    break;
                case AUTOPLAY_VIDEO:
                    _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.VideoActivity.AUTO_PLAY", checked).apply();
                    break;

                case GOOGLE_PRIVACY:
                    Context context = getContext();
                    // A checked switch means analytics is allowed, so the stored opt-out is the
                    // inverse, and the same value is applied to GoogleAnalytics at once.
                    _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.GOOGLE_ANALYTICS_OPT_OUT", !checked).apply();
                    GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
                    googleAnalytics.setAppOptOut(!checked);
                    break;
            }

            // Set before sending so that the receiver recognizes the echo whenever it is
            // delivered.
            _lastBroadcastType = settingType;
            AppSettingsCommon.broadcastSettingChange(getContext(), settingType, checked);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppSettingsCommon.SettingType setting = _adapter.getItem(position);

        assert setting != null;
        switch (setting) {
            case PUSH_SUBSCRIPTIONS:
            case PUSH_SUBSCRIPTIONS_WITH_STATUS:
                showPushSubscriptions();
                break;

            case PLAYBACK_QUALITY:
                ListDialogFragment dialog = ListDialogFragment.newInstance(R.string.playback_quality_prompt, _playbackQualityOptions);
                // The dialog reports the chosen position back through onListItemSelected.
                dialog._listener = this;
                dialog.show(getChildFragmentManager(), "list");
                break;
        }
    }

    @Override
    public void onListItemSelected(@NonNull ListDialogFragment dialog, int position) {
        AudioPlayer.StreamQuality quality;
        // Any position outside 1 and 2 falls back to DEFAULT.
        switch (position) {
            case 0:
            default:
                quality = AudioPlayer.StreamQuality.DEFAULT;
                break;

            case 1:
                quality = AudioPlayer.StreamQuality.HIGH;
                break;

            case 2:
                quality = AudioPlayer.StreamQuality.LOW;
                break;
        }

        // The enum name is stored so that onViewCreated can read it back with valueOf.
        _sharedPreferences.edit().putString("com.quavaren.wallaby.STREAM_QUALITY", quality.name()).apply();

        _settingValues.put(AppSettingsCommon.SettingType.PLAYBACK_QUALITY, _playbackQualityValues.get(quality));
        _adapter.notifyDataSetChanged();

        _lastBroadcastType = AppSettingsCommon.SettingType.PLAYBACK_QUALITY;
        // The marker is set first so that the receiver drops this broadcast when it comes back.
        AppSettingsCommon.broadcastSettingChange(getContext(), AppSettingsCommon.SettingType.PLAYBACK_QUALITY, quality.name());
    }

    /**
     * Builds an email intent with the app name in the subject and version and device details in
     * the body, then lets the user pick a mail app. A missing version string becomes "x.x".
     */
    public void onCreditsClick() {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feature_app_settings_email)));

        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feature_app_settings_email_subject_format, getString(R.string.app_name)));
        String version = getVersionString();
        if (version == null) {
            version = "x.x";
        }

        email.putExtra(Intent.EXTRA_TEXT, getString(R.string.feature_app_settings_email_message_format, version, Build.VERSION.RELEASE, Build.MODEL, Build.ID));

        startActivityForResult(Intent.createChooser(email, getString(R.string.feature_send_email_choose)), 7374);
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        Log.d("AppSettings", "on button checked listener: "+ (checkedId == R.id.settingsItemToggleCelsius ? "celsius" : "farenheit") +" checked = "+isChecked);

        if (isChecked) {
            boolean celcius = checkedId == R.id.settingsItemToggleCelsius;
            _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.WEATHER_CELSIUS", celcius).apply();

            _settingValues.put(AppSettingsCommon.SettingType.WEATHER_UNIT, _weatherUnits[celcius ? 0 : 1]);
            _adapter.notifyDataSetChanged();

            _lastBroadcastType = AppSettingsCommon.SettingType.WEATHER_UNIT;
            AppSettingsCommon.broadcastSettingChange(getContext(), AppSettingsCommon.SettingType.WEATHER_UNIT, celcius);
        }
    }
}
