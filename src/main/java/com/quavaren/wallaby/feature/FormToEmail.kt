package com.quavaren.wallaby.feature

import androidx.fragment.app.Fragment
import com.quavaren.wallaby.FormToEmailFragment
import org.json.JSONObject

/**
 * A form whose answers are sent by e-mail: its items, the addresses (comma separated), the subject
 * and the submit button's title, in the classic or the modern style.
 */
class FormToEmail(json: JSONObject) : Feature(json) {

    /**
     * type is "heading", "text", "spacer" or "input"; an input's inputType is "long", "short" or
     * anything else for yes/no, and its answer is saved under key.
     */
    class FormItem(json: JSONObject) {
        val type: String = json.optString("type")
        val inputType: String = json.optString("inputType")
        val key: String = json.optString("key")
        val minLength: Int = json.optInt("minLength", 0)
        val displayText: String = json.optString("displayText")
        val alignment: String = json.optString("alignment")
        val includedInMessage: Boolean = json.optBoolean("includedInMessage", false)
    }

    val items: List<FormItem> = json.optJSONArray("items").let { array ->
        List(array?.length() ?: 0) { FormItem(array!!.getJSONObject(it)) }
    }
    val modernStyle: Boolean = json.optBoolean("modernStyle", false)
    val emailAddresses: String = json.optString("emailAddresses")
    val emailSubject: String = json.optString("emailSubject", _name)
    val submitTitle: String = json.optString("submitTitle")

    override fun createFragment(featureSupport: FeatureSupportInterface?): Fragment =
        FormToEmailFragment.newInstance(this)
}
