/*
 * Wraps a WebView and a back icon in a LinearLayout and caches child lookups by id. After
 * inflation it enables JavaScript and DOM storage. It installs a client that keeps http and https
 * links in the WebView and sends other schemes to outside apps. The back icon hides the whole
 * panel.
 */
package vu.opl.ys.wn.vx.drink

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.cyc.walker.R

@Suppress("unused", "MemberVisibilityCanBePrivate")
class WebPanelLayout(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    private val viewCache = mutableMapOf<Int, View>()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFinishInflate() {
        super.onFinishInflate()
        val webView = findCachedView<WebView>(R.id.web_view)!!
        webView.webViewClient = UrlOverrideClient(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true


        findCachedView<ImageView>(R.id.iv_back)!!.apply {
            setOnClickListener { hideOnClick() }
        }
    }

    fun <T : View> findCachedView(resId: Int): T? {
        // Only views that were found are cached, so a missing id is looked up again on every call.
        var view = viewCache[resId] as? T
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    private fun hideOnClick() {
        visibility = View.GONE
    }

    class UrlOverrideClient(val context: Context) : WebViewClient() {
         override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = request?.url.toString()
            return try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view?.loadUrl(url)
                } else {
                    // Non-web schemes are handed to another app
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Needed because startActivity is called on a Context that may not be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                // Returning true tells the WebView the URL was handled here. If startActivity
                // throws, for example when no app handles a tel: link, returning false lets the
                // WebView try to load it itself.
                true
            } catch (e: Exception) {
                false
            }
        }
    }

}
