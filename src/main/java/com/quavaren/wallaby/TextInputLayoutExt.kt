package com.quavaren.wallaby

import android.content.res.ColorStateList
import com.google.android.material.textfield.TextInputLayout

/**
 * TextInputLayout has only a setter for its box stroke colours, and Kotlin assigns only to a
 * property with a getter. The getter gives the focused colour, the one TextInputLayout gives back.
 */
var TextInputLayout.boxStrokeColorStateList: ColorStateList
    get() = ColorStateList.valueOf(boxStrokeColor)
    set(value) = setBoxStrokeColorStateList(value)
