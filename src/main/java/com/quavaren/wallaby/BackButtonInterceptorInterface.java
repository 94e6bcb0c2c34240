package com.quavaren.wallaby;

/**
 * Lets a screen take the back button while it is shown; the newest interceptor gets it first.
 */
public interface BackButtonInterceptorInterface {

    interface OnBackButtonInterceptedInterface {
        void onBackButtonIntercepted();
    }

    void addBackButtonInterceptor(PrerollDialogFragment fragment);

    void removeBackButtonInterceptor(PrerollDialogFragment fragment);
}
