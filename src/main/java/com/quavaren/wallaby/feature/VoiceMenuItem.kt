package com.quavaren.wallaby.feature

/**
 * The menu row that lists the assistant's voice actions; name is the assistant's name for the app.
 */
class VoiceMenuItem(val name: String)
