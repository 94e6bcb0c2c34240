package com.quavaren.wallaby.feature

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quavaren.wallaby.TabContainerFragment
import org.json.JSONObject

/**
 * Up to five child features (those whose parent is this one) behind tab buttons: the nav's
 * height in dp, place, colours and style (2 solid, 3 outline, 4 arrow), what the buttons show, and
 * which child shows first.
 */
class TabContainer(json: JSONObject) : Feature(json) {
    val navHeight: Int = json.optInt("navHeight", 56)
    val navAtTop: Boolean = json.optBoolean("navAtTop", false)
    val navBackgroundColor: Int = color(json.optString("navBackgroundColor"), _colors._titleBackground)
    val navStyle: Int = json.optInt("navStyle", 1)
    val navSelectionColor: Int = color(json.optString("navSelectionColor"), _colors._highlight)
    val imageShown: Boolean = json.optBoolean("imageShown", true)
    val imageScaleFill: Boolean = json.optBoolean("imageScaleFill", false)
    val textShown: Boolean = json.optBoolean("textShown", true)
    val initialChildIndex: Int = json.optInt("initialChildIndex", 0)
    val firstChildHidden: Boolean = json.optBoolean("firstChildHidden", false)

    private fun color(hex: String, default: Int) = if (hex.isEmpty()) default else Color.parseColor("#$hex")

    override fun createFragment(featureSupport: FeatureSupportInterface): Fragment = TabContainerFragment().apply {
        arguments = Bundle(2).apply {
            putParcelable("com.quavaren.wallaby.FEATURE", this@TabContainer)
            putParcelableArrayList("com.quavaren.wallaby.CONTENTS", featureSupport.getFeaturesWithParent(_id))
        }
    }
}
