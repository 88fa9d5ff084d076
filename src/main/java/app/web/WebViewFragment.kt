/*
 * Fragment that shows a web page from its arguments in a WebView, with JavaScript and DOM storage
 * on. The back icon and the system back both navigate up, and SelectMineEvent is posted when the
 * page was opened from mine. Links with http or https stay in the same WebView. Any other scheme
 * is handed to the system as a view intent through a weakly held activity.
 */
package app.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import kaye.anz.bi.qd.fe.BaseFragment
import com.cyc.walker.R
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import ui.recycle.SelectMineEvent

class WebViewFragment : BaseFragment() {

    companion object {
        const val KEY_URL = "key_url"
        const val KEY_IS_FROM_MINE = "key_is_form_mine"
    }

    /**
     * Set from arguments in onViewCreated; false when the flag is absent.
     */
    var isFromMine = false

    @SuppressLint("SetJavaScriptEnabled")
    private fun configWebView(webSettings: WebSettings) {
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
    }

    override fun onBackPressed(): Boolean {
        // Routes system back through the icon's listener so both paths behave the same.
        requireView().findViewById<ImageView>(R.id.iv_back)?.performClick()
        //返回true表示事件已被消费
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(step.counter.smart.walk.android.R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        // Destroyed before super so the view is still reachable through requireView.
        requireView().findViewById<WebView>(R.id.web_view).destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page starts loading before the settings and the client below are applied.
        arguments?.getString(KEY_URL)?.let {
            requireView().findViewById<WebView>(R.id.web_view).loadUrl(it)
        }
        arguments?.let { isFromMine = it.getBoolean(KEY_IS_FROM_MINE) }


        requireView().findViewById<WebView>(R.id.web_view).settings.let { webSettings ->
            this.configWebView(webSettings)
        }

        requireView().findViewById<WebView>(R.id.web_view)
            .webViewClient = ActivityWebViewClient(requireActivity())
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Both branches navigate up; only when opened from mine is SelectMineEvent posted
            // afterwards.
            if (isFromMine) {
                navigateUp()
                EventBus.getDefault().post(SelectMineEvent())
            } else {
                navigateUp()
            }
        }
    }

    /**
     * Needs the view to exist, since requireView throws otherwise.
     */
    fun openUrl(url: String) {
        requireView().findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    class ActivityWebViewClient(activity: Activity) : WebViewClient() {

        /**
         * Weak so the client does not keep the activity alive; if the activity is gone, non-web
         * links are dropped.
         */
        val activityRef: WeakReference<Activity> = WeakReference(activity)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            return try {
                val url = request?.url.toString()
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view?.loadUrl(url)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    activityRef.get()?.startActivity(intent)
                }
                // True tells the WebView the load was handled here.
                true
            } catch (e: Exception) {
                // Any failure, such as no app to handle the intent, returns false and lets the
                // WebView load the URL itself.
                false
            }
        }
    }
}
