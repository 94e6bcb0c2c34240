/*
 * Parses the config server's JSON into settings, features and APIs once, in the constructor, and
 * keeps the raw text for equality. Feature lookups go through visibleFeatures, which uses the
 * user-level filter once filterFeatures has run and the full list before that. The nested request
 * fetches the config and stores each response already expired, so the server is asked each time.
 * When a fetch fails, it hands back the last stored config inside the error.
 */
package com.quavaren.wallaby.data;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.volley.AuthRequest;
import com.quavaren.volley.VolleyErrorWithCachedResponse;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.ApiType;
import com.quavaren.wallaby.api.RegistrationApi;
import com.quavaren.wallaby.feature.Feature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's configuration as the config server sends it: a status (0 disabled, 1 ok, 2 update
 * available, 3 update required), the settings, the features and the APIs. Two configs are equal
 * when their JSON is.
 */
public class AppConfig {
    /**
     * The raw response text; equals and hashCode use it, so two configs match only when their text
     * is identical, not merely equivalent JSON.
     */
    private final String _json;
    public final int _status;
    public final Settings _settings;
    public final ArrayList<Feature> _features;
    /** The features the current user level may see; null until filterFeatures. */
    public ArrayList<Feature> _filteredFeatures;
    public final ArrayList<Api> _apis;

    public AppConfig(String json) throws JSONException {
        _json = json;
        JSONObject root = new JSONObject(json);
        // A config without a status counts as 1, ok.
        _status = root.optInt("status", 1);
        JSONObject settings = root.optJSONObject("settings");
        // A missing settings object becomes an empty one, so every setting takes its opt default:
        // false, null or 0.
        _settings = new Settings(settings != null ? settings : new JSONObject());
        JSONArray features = root.optJSONArray("features");
        _features = new ArrayList<>();
        // getJSONObject throws JSONException for an element that is not an object, and that fails
        // the whole config.
        for (int i = 0; features != null && i < features.length(); i++) {
            _features.add(Feature.fromJson(features.getJSONObject(i)));
        }
        JSONArray apis = root.optJSONArray("apis");
        _apis = new ArrayList<>();
        for (int i = 0; apis != null && i < apis.length(); i++) {
            // Api.fromJson picks the subclass by type, so REGISTRATION entries are RegistrationApi
            // objects; getRegistrationApi relies on this for its cast.
            _apis.add(Api.fromJson(apis.getJSONObject(i)));
        }
    }

    private ArrayList<Feature> visibleFeatures() {
        return _filteredFeatures != null ? _filteredFeatures : _features;
    }

    /**
     * Returns the first visible feature shown as the home screen, or null when there is none.
     */
    public Feature getHomeFeature() {
        for (Feature feature : visibleFeatures()) {
            if (feature._displayType == Feature.DisplayType.HOME_SCREEN) {
                return feature;
            }
        }
        return null;
    }

    public ArrayList<Feature> getFeaturesOfType(Feature.FeatureType type) {
        ArrayList<Feature> result = new ArrayList<>();
        for (Feature feature : visibleFeatures()) {
            if (feature._type == type) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * Collects the visible features whose _parent equals the given id, in config order; the list
     * is empty when none match.
     */
    public ArrayList<Feature> getFeaturesWithParent(int parent) {
        ArrayList<Feature> result = new ArrayList<>();
        for (Feature feature : visibleFeatures()) {
            if (feature._parent == parent) {
                result.add(feature);
            }
        }
        return result;
    }

    public boolean isInstreamaticEnabled() {
        return _settings.getInstreamatic();
    }

    public RegistrationApi getRegistrationApi() {
        for (Api api : _apis) {
            if (api._type == ApiType.REGISTRATION) {
                return (RegistrationApi) api;
            }
        }
        return null;
    }

    /**
     * Searches every feature, not the filtered list, so the sign-in feature is found even when the
     * user's level would filter it out.
     */
    public Feature getRegistrationFeature() {
        for (Feature feature : _features) {
            if (feature._type == Feature.FeatureType.REGISTRATION) {
                return feature;
            }
        }
        return null;
    }

    /** Keeps the features whose user level the client's user has reached; a guest is level 0. */
    public void filterFeatures(RegistrationClient client) {
        // With no client the user counts as a guest at level 0; for example, at level 2 features
        // of levels 0 to 2 stay and a level 3 feature goes.
        int level = client != null ? client.getUserLevel() : 0;
        ArrayList<Feature> filtered = new ArrayList<>();
        for (Feature feature : _features) {
            if (feature._userLevel <= level) {
                filtered.add(feature);
            }
        }
        // Replaces any earlier filter; _features is left unchanged, so calling this again with
        // another client refilters from all features.
        _filteredFeatures = filtered;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppConfig && _json.equals(((AppConfig) other)._json);
    }

    @Override
    public int hashCode() {
        return _json.hashCode();
    }

    /**
     * Fetches the config. Every response is kept in Volley's cache and asked for again next time;
     * when that fails, the error carries the cached config.
     */
    public static class AppConfigRequest extends AuthRequest<AppConfig> {
        private final Response.Listener<AppConfig> _listener;

        public AppConfigRequest(Response.Listener<AppConfig> listener, Response.ErrorListener errorListener,
                                AuthInfo authInfo, String endpoint) {
            super(Method.GET, endpoint, authInfo, errorListener);
            _listener = listener;
        }

        @Override
        protected Response<AppConfig> parseNetworkResponse(NetworkResponse response) {
            try {
                AppConfig config = new AppConfig(new String(response.data, StandardCharsets.UTF_8));
                // When the headers yield no cache entry, one is built from the response so that it
                // is still stored as the fallback.
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                if (entry == null) {
                    entry = new Cache.Entry();
                    entry.data = response.data;
                    entry.responseHeaders = response.headers;
                    entry.allResponseHeaders = response.allHeaders;
                }
                // Expired at once: the server is asked every time, the cache is the fallback.
                entry.ttl = 0;
                entry.softTtl = 0;
                return Response.success(config, entry);
            } catch (JSONException e) {
                // Malformed JSON reaches the error listener as a ParseError instead of a config.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(AppConfig response) {
            _listener.onResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            // getCacheEntry is null when no stored response came with this request; then only the
            // plain error goes out.
            Cache.Entry cached = getCacheEntry();
            if (cached != null) {
                try {
                    // The cached config travels inside the error together with the original cause,
                    // so the caller can still start from it.
                    super.deliverError(new VolleyErrorWithCachedResponse(
                            new AppConfig(new String(cached.data, StandardCharsets.UTF_8)), error));
                    return;
                } catch (JSONException e) {
                    // An unreadable cached config is no fallback.
                }
            }
            super.deliverError(error);
        }
    }
}
