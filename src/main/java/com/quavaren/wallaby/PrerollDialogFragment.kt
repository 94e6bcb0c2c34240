/*
 * Shows a preroll image, taken from the arguments, as a dialog and reports its end through
 * _onFinished. From onStart to onStop it registers as a back button interceptor, when the host
 * offers interception. The close button, an intercepted back press and any other dismissal all
 * reach onDismiss, which runs the callback.
 */
package com.quavaren.wallaby

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.android.volley.toolbox.NetworkImageView
import com.quavaren.volley.VolleyProvider

/**
 * A preroll ad shown before the stream starts (no ad service behind it): its image and a close
 * button. While shown it takes the back button; when it goes, _onFinished runs.
 */
class PrerollDialogFragment : DialogFragment(), BackButtonInterceptorInterface.OnBackButtonInterceptedInterface {

    @JvmField
    var _onFinished: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_preroll, container, false)
        view.findViewById<NetworkImageView>(R.id.prerollImage).setImageUrl(
            requireArguments().getString(IMAGE_URL),
            (requireContext().applicationContext as VolleyProvider).imageLoader
        )
        // dismiss leads to onDismiss, so closing also runs _onFinished.
        view.findViewById<ImageButton>(R.id.prerollClose).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        // The safe cast skips registration in activities that do not offer back button
        // interception.
        super.onStart()
        (activity as? BackButtonInterceptorInterface)?.addBackButtonInterceptor(this)
    }

    override fun onStop() {
        super.onStop()
        (activity as? BackButtonInterceptorInterface)?.removeBackButtonInterceptor(this)
    }

    override fun onBackButtonIntercepted() {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        _onFinished?.run()
        // Cleared after running, so the callback fires at most once even if onDismiss comes again.
        _onFinished = null
    }

    companion object {
        private const val IMAGE_URL = "com.quavaren.wallaby.IMAGE_URL"

        @JvmStatic
        fun newInstance(imageUrl: String) = PrerollDialogFragment().apply {
            arguments = Bundle(1).apply { putString(IMAGE_URL, imageUrl) }
        }
    }
}
