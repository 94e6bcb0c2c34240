/*
 * Adapts a mixed list of Feature and VoiceMenuItem objects to drawer rows. getView reuses or
 * inflates a row, picking the full or compact layout from fullMenu. It then fills the row by the
 * item's type, loading images through the application's Volley image loader.
 */
package com.quavaren.wallaby

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.view.isVisible
import com.android.volley.toolbox.NetworkImageView
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.feature.Feature
import com.quavaren.wallaby.feature.VoiceMenuItem

/**
 * The drawer's rows: features with their icon and name, and the voice actions row. The full-screen
 * menu uses larger, centred rows.
 */
class MenuItemAdapter(context: Context, private val textColor: Int, private val fullMenu: Boolean) :
    ArrayAdapter<Any>(context, 0) {

    /**
     * The application context must implement VolleyProvider. The loader is fetched once, when the
     * adapter is built.
     */
    private val imageLoader = (context.applicationContext as VolleyProvider).imageLoader

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row already has this adapter's layout, so only new rows are inflated.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(if (fullMenu) R.layout.item_menu_full else R.layout.item_menu, parent, false)
        val name = view.findViewById<TextView>(R.id.menuItemName)
        val icon = view.findViewById<NetworkImageView>(R.id.menuItemIcon)
        name.setTextColor(textColor)
        // Each branch sets the icon's visibility, default image and URL, because a recycled row
        // may still carry another item's icon state.
        when (val item = getItem(position)) {
            is Feature -> {
                name.text = item._name
                icon.isVisible = !item._image.isNullOrEmpty()
                // Resetting the default to 0 removes the ic_voice default that a recycled voice
                // row may carry.
                icon.setDefaultImageResId(0)
                icon.setImageUrl(item._image, imageLoader)
            }
            is VoiceMenuItem -> {
                name.text = context.getString(R.string.menu_voice_actions_format, item.name)
                icon.isVisible = true
                icon.setDefaultImageResId(R.drawable.ic_voice)
                // A null URL drops any feature image the recycled row was loading, so the ic_voice
                // default shows.
                icon.setImageUrl(null, imageLoader)
            }
        }
        return view
    }
}
