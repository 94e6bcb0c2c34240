/*
 * Shows a WebView under an optional title, both chosen through the arguments that createArguments
 * builds.
 */
package com.quavaren.wallaby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

/**
 * A web page under its title. The title and URL come as string resources; a given URL replaces
 * the resource's.
 */
class WebLinkFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web_link, container, false)
        val args = requireArguments()
        val titleId = args.getInt(TITLE_ID)
        view.findViewById<TextView>(R.id.webLinkTitle).apply {
            // A title id of 0 means no title, and the title view is hidden.
            isVisible = titleId != 0
            if (titleId != 0) setText(titleId)
        }
        val urlId = args.getInt(URL_ID)
        // An explicit URL wins over the URL resource; with neither, the WebView stays empty.
        val url = args.getString(URL) ?: if (urlId != 0) getString(urlId) else null
        view.findViewById<WebView>(R.id.webLinkWebView).apply {
            // With a WebViewClient set, links followed in the page load in this WebView instead of
            // being handed to another app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            url?.let { loadUrl(it) }
        }
        return view
    }

    companion object {
        private const val URL_ID = "com.quavaren.wallaby.URL_ID"
        private const val TITLE_ID = "com.quavaren.wallaby.TITLE_ID"
        private const val URL = "com.quavaren.wallaby.URL"

        @JvmStatic
        fun createArguments(settingKeyUrl: Int, settingKeyTitle: Int, url: String?) = Bundle(3).apply {
            putInt(URL_ID, settingKeyUrl)
            putInt(TITLE_ID, settingKeyTitle)
            putString(URL, url)
        }
    }
}
