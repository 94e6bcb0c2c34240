package com.quavaren.wallaby.feature;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.BannerAdFragment;
import com.quavaren.wallaby.EventTrackerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One feature of the app's config: where it shows (display type), how its screen opens (detail
 * display type), its colours and its deep links. Each feature type with data of its own is a
 * subclass, built by fromJson. A feature is parcelled as its JSON.
 */
public class Feature implements Parcelable, Comparable<Feature> {

    public enum FeatureType {
        AUDIO_PLAYER,
        APP_SETTINGS,
        FORM_TO_EMAIL,
        TAB_CONTAINER,
        BANNER_AD,
        REGISTRATION
    }

    public enum DisplayType {
        MENU_ITEM,
        HOME_SCREEN,
        BOTTOM_NAV,
        /** Reached through its parent or a link only. */
        NONE
    }

    public enum DetailDisplayType {
        NORMAL,
        FULLSCREEN
    }

    public final String _json;
    public final FeatureType _type;
    public final int _id;
    /** The id of the feature this one belongs to, 0 for none. */
    public final int _parent;
    /** Sort position among siblings. */
    public final int _order;
    /** The lowest user level that sees this feature. */
    public final int _userLevel;
    public final String _name;
    public final String _image;
    public final DisplayType _displayType;
    public final DetailDisplayType _detailDisplayType;
    /** null when the feature is linked by its id. */
    public final ArrayList<String> _deepLinks;
    public final FeatureColors _colors;
    public final boolean _showTitle;
    public final boolean _titleAlignStart;

    protected Feature(JSONObject json) throws JSONException {
        _json = json.toString();
        _type = FeatureType.valueOf(json.getString("type"));
        _id = json.getInt("id");
        _parent = json.optInt("parent", 0);
        _order = json.optInt("order", 0);
        _userLevel = json.optInt("userLevel", 0);
        _name = json.optString("name");
        _image = json.optString("image", null);
        _displayType = DisplayType.valueOf(json.optString("displayType", DisplayType.NONE.name()));
        _detailDisplayType = DetailDisplayType.valueOf(json.optString("detailDisplayType", DetailDisplayType.NORMAL.name()));
        JSONArray links = json.optJSONArray("deepLinks");
        if (links != null) {
            _deepLinks = new ArrayList<>(links.length());
            for (int i = 0; i < links.length(); i++) {
                _deepLinks.add(links.getString(i));
            }
        } else {
            _deepLinks = null;
        }
        JSONObject colors = json.optJSONObject("colors");
        _colors = new FeatureColors(colors != null ? colors : new JSONObject());
        _showTitle = json.optBoolean("showTitle", true);
        _titleAlignStart = json.optBoolean("titleAlignStart", false);
    }

    /** Builds the subclass for the feature's type. */
    public static Feature fromJson(JSONObject json) throws JSONException {
        switch (FeatureType.valueOf(json.getString("type"))) {
            case AUDIO_PLAYER:
                return new AudioPlayer(json);
            case APP_SETTINGS:
                return new AppSettings(json);
            case FORM_TO_EMAIL:
                return new FormToEmail(json);
            case TAB_CONTAINER:
                return new TabContainer(json);
            default:
                return new Feature(json);
        }
    }

    public String getName() {
        return _name;
    }

    public FeatureColors getColors() {
        return _colors;
    }

    public boolean getShowTitle() {
        return _showTitle;
    }

    public boolean getTitleAlignStart() {
        return _titleAlignStart;
    }

    /** The feature's own screen, or null when it has none. */
    protected Fragment createFragment(FeatureSupportInterface featureSupport) {
        if (_type == FeatureType.BANNER_AD) {
            return BannerAdFragment.newInstance(this);
        }
        return null;
    }

    /**
     * The fragment that shows this feature. With no container around it, the home screen feature
     * gets one: a FeatureContainerFragment that keeps the stack of what is opened on top of it.
     */
    public Fragment fragmentForContainer(FeatureSupportInterface featureSupport, boolean hasContainer) {
        if (!hasContainer && _displayType == DisplayType.HOME_SCREEN) {
            return FeatureContainerFragment.newInstance(this);
        }
        return createFragment(featureSupport);
    }

    /**
     * The user picked this feature. The home screen feature shows home, the registration feature
     * starts the login, and any other feature shows its fragment.
     */
    public void onSelected(Activity activity, FeatureSupportInterface featureSupport) {
        if (activity instanceof EventTrackerInterface) {
            ((EventTrackerInterface) activity).logEvent(EventTrackerInterface.EventType.SCREEN_VIEW, _name);
        }
        if (_type == FeatureType.REGISTRATION) {
            RegistrationClient client = activity instanceof RegistrationFeatureProvider ?
                    ((RegistrationFeatureProvider) activity).getRegistrationClient() : null;
            if (client != null) {
                client.login();
            }
        } else if (_displayType == DisplayType.HOME_SCREEN) {
            featureSupport.showHome();
        } else {
            Fragment fragment = fragmentForContainer(featureSupport, true);
            if (fragment != null) {
                featureSupport.showFeatureFragment(this, fragment);
            } else {
                Log.w("Feature", "No screen for feature " + _name);
            }
        }
    }

    @Override
    public int compareTo(Feature other) {
        int result = Integer.compare(_order, other._order);
        return result != 0 ? result : Integer.compare(_id, other._id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_json);
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            try {
                return fromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
