/*
 * Builds the station screen from an AudioPlayer feature that newInstance puts in the fragment's
 * arguments, so the screen can be rebuilt after recreation. The image loads through the
 * application's shared Volley image loader. Sharing goes through the host activity, which must
 * implement ShareProvider.
 */
package com.quavaren.wallaby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.toolbox.NetworkImageView
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.feature.AudioPlayer

/**
 * The station's screen: its name, image and stopped text on its colours, and a button that shares
 * the station.
 */
class AudioPlayerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val feature = requireArguments().getParcelable<AudioPlayer>(FEATURE)!!
        val view = inflater.inflate(R.layout.fragment_audio_player, container, false)
        view.setBackgroundColor(feature._colors._background)
        view.findViewById<TextView>(R.id.audioPlayerName).apply {
            text = feature._name
            setTextColor(feature._colors._titleText)
            setBackgroundColor(feature._colors._titleBackground)
        }
        // The application context must implement VolleyProvider, or this cast throws.
        view.findViewById<NetworkImageView>(R.id.audioPlayerImage)
            .setImageUrl(feature._image, (requireContext().applicationContext as VolleyProvider).imageLoader)
        view.findViewById<TextView>(R.id.audioPlayerText).apply {
            text = feature._stoppedText
            setTextColor(feature._colors._foreground)
        }
        view.findViewById<Button>(R.id.audioPlayerShare).apply {
            setTextColor(feature._colors._buttonText)
            // A tint colours the button's existing background rather than replacing it with a flat
            // colour.
            backgroundTintList = feature._colors.buttonBackground
            // The activity is looked up when the button is tapped, so the fragment must then be
            // attached to a ShareProvider host.
            setOnClickListener { (requireActivity() as ShareProvider).shareItem(feature) }
        }
        return view
    }

    companion object {
        private const val FEATURE = "com.quavaren.wallaby.FEATURE"

        @JvmStatic
        fun newInstance(feature: AudioPlayer) = AudioPlayerFragment().apply {
            arguments = Bundle(1).apply { putParcelable(FEATURE, feature) }
        }
    }
}
