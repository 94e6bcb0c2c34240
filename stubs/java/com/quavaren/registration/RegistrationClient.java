package com.quavaren.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the sign-in service's client (the sign-in service is not rebuilt here). It keeps
 * the user level on the device: a session starts at once, the login is a dialog that picks the
 * level, and web links get the level as a query parameter.
 */
public class RegistrationClient {
    private final Activity _activity;
    private final RegistrationFeatureProvider _provider;
    private final boolean _welcomes;
    private final SharedPreferences _preferences;
    private AlertDialog _loginDialog;

    public RegistrationClient(Activity activity, RegistrationFeatureProvider provider, boolean welcomes) {
        _activity = activity;
        _provider = provider;
        _welcomes = welcomes;
        _preferences = activity.getSharedPreferences("registration", Context.MODE_PRIVATE);
    }

    /** 0 for a guest; the level the last login chose otherwise. */
    public int getUserLevel() {
        return _preferences.getInt("user_level", 0);
    }

    /** The welcome is offered once per installation, when the feature asks for it. */
    public void startSession() {
        boolean welcome = _welcomes && !_preferences.getBoolean("welcomed", false);
        _provider.onSessionStarted(welcome);
    }

    public void endSession() {
        if (_loginDialog != null) {
            _loginDialog.dismiss();
            _loginDialog = null;
        }
    }

    public void showWelcome() {
        _preferences.edit().putBoolean("welcomed", true).apply();
        new AlertDialog.Builder(_activity)
                .setMessage("Welcome! Sign in to see the members' features.")
                .setPositiveButton("Sign in", (dialog, which) -> login())
                .setNegativeButton("Later", null)
                .show();
    }

    /** Locks the host while the login dialog is up; the chosen level is kept. */
    public void login() {
        _provider.loginStarted();
        _loginDialog = new AlertDialog.Builder(_activity)
                .setTitle("Sign in")
                .setItems(new CharSequence[]{"Guest", "Member"}, (dialog, which) -> finishLogin(which))
                .setCancelable(false)
                .show();
    }

    private void finishLogin(int level) {
        _loginDialog = null;
        boolean changed = level != getUserLevel();
        _preferences.edit().putInt("user_level", level).apply();
        _provider.loginFinished();
        if (changed) {
            _provider.onUserLevelChanged();
        }
    }

    /** A link whose host is "login" starts the login. */
    public void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && "login".equals(uri.getHost())) {
            login();
        }
    }

    /** The stand-in starts no activities, so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The stand-in has no screens of its own, so back is never consumed here. */
    public boolean onBackPressed() {
        return false;
    }

    public String processWebLink(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("user_level", String.valueOf(getUserLevel())).build().toString();
    }
}
