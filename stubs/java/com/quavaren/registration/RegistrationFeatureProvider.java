package com.quavaren.registration;

/**
 * What the sign-in client needs from its host activity. Part of the sign-in stand-in (the sign-in
 * service is not rebuilt here).
 */
public interface RegistrationFeatureProvider {
    RegistrationClient getRegistrationClient();

    void loginStarted();

    void loginFinished();

    void onSessionStarted(boolean welcomes);

    void onSessionError(String message);

    void onUserLevelChanged();
}
