package edu.utexas.android.kut

import com.quavaren.wallaby.MainCommonActivity

/**
 * The app's launcher: the common main screen, configured by the config server.
 */
class MainActivity : MainCommonActivity()
