package com.quavaren.wallaby.feature;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.BannerAdFragment;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.ApiType;

import java.util.ArrayList;

/**
 * What the host activity offers to feature screens.
 */
public interface FeatureSupportInterface {
    Api getApiOfType(ApiType apiType);

    boolean hasPushMessaging();

    boolean isPushMessagingEnabled();

    void setPushMessagingEnabled(boolean enabled);

    boolean isDefaultWeatherUnitCelcius();

    /** Shows a feature's fragment as its detail display type says. */
    void showFeatureFragment(Feature feature, Fragment fragment);

    /** Shows the fragment full screen, on its own. */
    void showFeatureContentFragment(Fragment fragment);

    /** Shows nextFragment in the container nearest to currentFragment. */
    void showFeatureContentFragment(Fragment currentFragment, Feature.DetailDisplayType detailType, Fragment nextFragment);

    void showFeatureDialogFragment(DialogFragment fragment);

    void showHome();

    void showMenu();

    /** Shows a web page; the title and URL resources name a setting, defaultUrl is the page. */
    void showWebsite(int settingKeyTitle, int settingKeyUrl, String defaultUrl);

    void showActionsDialog();

    ArrayList<Feature> getAudioPlayerFeatures();

    ArrayList<Feature> getFeaturesWithParent(int parent);

    String getStoreUrl();

    int getContentAreaHeight();

    String getAdvertisingId();

    /** True when no splash ad is running; otherwise onComplete runs once it has finished. */
    boolean isSplashAdComplete(Runnable onComplete);

    void registerMenuChangeListener(BannerAdFragment fragment);

    void unregisterMenuChangeListener(BannerAdFragment fragment);

    void quit();
}
