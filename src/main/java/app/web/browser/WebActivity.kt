/*
 * Hosts a standalone WebView that loads the url from extra WebViewFragment.KEY_URL, with
 * JavaScript and DOM storage turned on and page loads handled by WebViewFragment's
 * ActivityWebViewClient.
 */
package app.web.browser

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.web.WebViewFragment
import com.cyc.walker.R
import step.counter.smart.walk.android.R as AppR

/**
 * Shows the page of extra key_url (the agreement and privacy links of the splash consent) in a
 * WebView; the back arrow and back close it.
 */
class WebActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppR.layout.fragment_web_view)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewFragment.ActivityWebViewClient(this)
        // Without the extra, nothing is loaded and the page stays blank.
        intent.getStringExtra(WebViewFragment.KEY_URL)?.let { webView.loadUrl(it) }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Releases the WebView's resources when the activity goes; it is looked up by id again because
     * no field keeps it.
     */
    override fun onDestroy() {
        findViewById<WebView>(R.id.web_view).destroy()
        super.onDestroy()
    }
}
