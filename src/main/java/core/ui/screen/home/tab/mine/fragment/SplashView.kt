/*
 * Covers the screen at cold and hot start, asks for agreement to the user terms on first run, runs
 * a timed progress bar and tries to load and show a splash ad before handing control back through
 * a callback and a sticky SplashEvent(3). Control runs from show, through the agreement step when
 * needed, to startLoaders, which on cold boot waits for a remote-config result before calling
 * startLoadAd. startLoadAd then shows a cached ad, requests a new one with retries, or closes the
 * splash. A found ad is shown by onLoadFinish and showSplashAd, and its close ends in hide;
 * loadingRunnable ticks every 100 ms and forces onLoadFinish once the waiting cap is reached. The
 * companion counts started activities to detect background and foreground, and keeps a weak
 * reference to the attached view for static queries. The host must forward onStart, onResume and
 * onStop, and call registerActivityCallbacks with the Application for hot-boot ads to work.
 */
package core.ui.screen.home.tab.mine.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import app.ad.AdLauncher
import app.ad.key.ActivityCallbacks
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import app.config2.RemoteConfigManager
import app.web.browser.WebActivity
import app.web.WebViewFragment
import app.ads.entry.ActivityAdRequest
import app.task.SplashEvent

import ads.AdBean
import ads.AdShowParams

import com.cyc.walker.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.poc.ad.sdk.extend.AdController
import com.poc.ad.sdk.extend.AdShowUtil

import logging.Logger
import util.ProcessNameUtils
import config.FeatureFlags
import userdata.UserPrefs
import network.NetworkInitializer
import network.isNetworkConnected
import tracking.SourceTracker

import org.greenrobot.eventbus.EventBus

import step.counter.smart.walk.android.R as AppR

import java.lang.ref.WeakReference
import java.util.HashSet
import kotlin.math.roundToInt

class SplashView : ConstraintLayout {
    /**
     * True while the current splash began before the user agreed to the terms; hide resets it to
     * false.
     */
    private var isFirst = false
    /**
     * Set by show and cleared by hide; onAppInBackground reports an interruption only while it is
     * true.
     */
    private var isColdBoost: Boolean = false
    private var loadStartTime: Long = 0
    /**
     * Value pushed to the progress bar, scaled from 0 to the bar's max; set to max whenever
     * loading ends.
     */
    private var progress: Int = 0
    /**
     * Cap in milliseconds on the progress animation; reaching it forces onLoadFinish.
     */
    private var maxWaitingDuration: Long = MAX_WAITING_DURATION
    private var isLoading: Boolean = false
    private var isLoadTimeout: Boolean = false
    /**
     * True from requestAd until its result arrives; it blocks the agreement-path listener from
     * starting a second ad and adds "7" to the exit status.
     */
    private var isLoadingAd: Boolean = false
    /**
     * Set by onAdShowed and cleared in processAdClose; while true, onResume does not start another
     * splash.
     */
    private var isShowingAd: Boolean = false
    /**
     * Makes preloadOtherAds issue its requests at most once per view.
     */
    private var isOtherAdsPreloaded: Boolean = false
    /**
     * Set when the ad is clicked and reset by onStart; reported as extra "1" or "2" on
     * interruption.
     */
    private var isAdOpened = false
    /**
     * Pending completion callback; it is nulled after each invoke so that it runs at most once
     * through this field.
     */
    private var loadCallback: (() -> Unit)? = null
    private var showStartTime: Long = 0
    /**
     * Set by onStart and consumed by the next onResume, so only a resume that follows a start runs
     * the hot-boot logic.
     */
    private var readyToLoadAd = false

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attributeSet: AttributeSet,
    ) : super(context, attributeSet)

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int,
    ) : super(context, attributeSet, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The ad container starts empty and transparent, and the view stays invisible until show
        // is called.
        findViewById<FrameLayout>(R.id.fullscreen_splash_container)?.removeAllViews()
        findViewById<FrameLayout>(R.id.fullscreen_splash_container)?.setBackgroundColor(Color.TRANSPARENT)
        visibility = INVISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The companion's static queries act on the most recently attached splash view.
        layerRef = WeakReference(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        layerRef?.let {
            // Clears the reference only if it still points here, so detaching an older view does
            // not drop a newer one.
            if (it.get() == this) {
                layerRef = null
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes every touch that reaches the splash, so taps do not fall through to the screen
        // beneath.
        return true
    }

    fun onStart() {
        readyToLoadAd = true
        isAdOpened = false
    }

    /**
     * Hot-boot entry. If exactly one activity is started, the last stop came before
     * AUTO_LOAD_AD_INTERVAL and the hot-start flag is on, a hot splash is shown. For example, a
     * stop at 0 s and a resume at 130 s gives 130000 > 120000 ms, so show(false, null) runs;
     * otherwise SplashEvent(4) is posted.
     */
    fun onResume() {
        if (readyToLoadAd) {
            readyToLoadAd = false
            // Nothing is loaded before the network layer is initialised.
            if (NetworkInitializer.isInitialized().not()) {
                return
            }
            // A load still running blocks a new one unless hot-boot auto-loading is enabled.
            if (isLoading && sIsAutoLoadHotBootAdEnable.not()) {
                return
            }
            if (isShowingAd) {
                return
            }
            val currentTimeMillis = System.currentTimeMillis()
            // One started activity means the app has just come back to the foreground with this
            // screen.
            if (sActivityHashSet.size == 1) {
                if (sCanLoadHotBootAd && sIsAutoLoadHotBootAdEnable && currentTimeMillis - sOnStopTime > AUTO_LOAD_AD_INTERVAL
                    && (AdLauncher.getConfig().isHotstartOpen())
                ) {
                    show(false, null)
                } else {
                    // running is true when no hot-boot ad was allowed by the last background
                    // transition.
                    EventBus.getDefault().post(SplashEvent(4).also { it.running = sCanLoadHotBootAd.not() })
                }
                // Reported on every such return, whether or not a splash is shown.
                StatisticsReporter.report(event = "app_start", type = "3")
            }
        }
    }

    fun onStop() {
        // Compared with the resume time in onResume to enforce the two-minute gap.
        sOnStopTime = System.currentTimeMillis()
        Logger.info(TAG, "onStop")
    }

    /**
     * Called through notifyAppInBackground when the last activity stops; reports how long a
     * visible cold-boot splash ran before the app left, with the exit status and whether the ad
     * was clicked.
     */
    fun onAppInBackground() {
        if (isColdBoost) {
            if (isSplashVisible()) {
                // Elapsed seconds, e.g. 3200 ms gives 3.2.
                val duration = (System.currentTimeMillis() - showStartTime) / 1000f
                StatisticsReporter.report(
                    duration.toString(), "app_startpage_interrupt", type = if (isFirst) "1" else "2",
                    status = obtainExitStatus(), extra = if (isAdOpened) "1" else "2"
                )
            }
        }
    }

    /**
     * Starts a splash. The coldBoost flag picks the config flags and boost type; the callback runs
     * once the splash has finished loading or showing its ad.
     */
    fun show(coldBoost: Boolean, callback: (() -> Unit)?) {
        showStartTime = System.currentTimeMillis()
        isColdBoost = coldBoost
        visibility = VISIBLE
        // Before agreement the progress UI is hidden and the agreement panel is shown; loading
        // starts only after confirmation.
        if (UserPrefs.store.get("key_user_agreed", false)
                .not()
        ) {
            isFirst = true
            findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
            findViewById<TextView>(R.id.tv_splash_tips).visibility = GONE
            val privacyLayout = findViewById<ViewStub>(R.id.vs_privacy_layout).inflate()
            initPrivacyContent(privacyLayout)
            // Confirm proceeds only with the box ticked; the agreement is stored before loaders
            // start, so later launches take the else branch.
            findViewById<TextView>(R.id.tv_btn_confirm).setOnClickListener {
                if (findViewById<AppCompatCheckBox>(R.id.check_btn).isChecked) {
                    privacyLayout.visibility = GONE
                    UserPrefs.store.put("key_user_agreed", true).applyChanges()
                    startLoaders(isFirst, coldBoost, callback)
                } else {
                    // Shake the agreement line to hint that the checkbox must be ticked
                    val anim = TranslateAnimation(0f, 0f, 0f, resources.getDimension(AppR.dimen.sw_10dp)).apply {
                        duration = 100
                        interpolator = CycleInterpolator(1f)
                        repeatCount = 4
                    }
                    privacyLayout.findViewById<LinearLayout>(R.id.agreement_line).startAnimation(anim)
                }
                // Every tap on confirm is reported as "1" (ticked) or "2" (not ticked).
                StatisticsReporter.report(
                    if (findViewById<AppCompatCheckBox>(R.id.check_btn).isChecked) "1" else "2",
                    "app_startpage_inter"
                )
            }
            // Hot-boot ads stay off for the session in which the user first agrees.
            sIsAutoLoadHotBootAdEnable = false
            if (coldBoost) {
                // While the agreement panel is still open on cold boot, a remote-config result may
                // already start a splash ad into the same container and preload other ads.
                val listener = object : RemoteConfigManager.ConfigListener {
                    override fun onConfigInfo(remoteConfig: FirebaseRemoteConfig) {
                        if (isSplashAdEnable(isFirst, coldBoost) && isLoadingAd.not() && this@SplashView.context.isNetworkConnected()) {
                            val textId = AdLauncher.getStartAdKey(if (SourceTracker.isBuyUserOrShare()) AdSplashType.BUY_SPLASH else AdSplashType.ORGANIC_SPLASH)
                            AdLauncher.showSplashAd(
                                context as Activity, textId,
                                findViewById<FrameLayout>(R.id.fullscreen_splash_container),
                                if (isFirst && coldBoost) BoostType.FIRST_COLD_BOOST else if (coldBoost) BoostType.NOT_FIRST_COLD_BOOST else BoostType.HOT_BOOST
                            )
                        }
                        preloadOtherAds()
                        // Removal is deferred to a later main-thread message instead of running
                        // inside the callback itself.
                        post {
                            RemoteConfigManager.getInstance().removeListener(this)
                        }
                    }

                    override fun onConfigFetchFailed() {
                        post {
                            RemoteConfigManager.getInstance().removeListener(this)
                        }
                    }
                }
                RemoteConfigManager.getInstance().addListener(listener)
            }
        } else {
            isFirst = false
            // The agreement was given in an earlier session: hot-boot ads are on.
            sIsAutoLoadHotBootAdEnable = true
            startLoaders(false, coldBoost, callback)
        }
        // Cold-boot impression report: "1" if online, "2" if not.
        if (coldBoost) {
            val netValue = if (context.isNetworkConnected()) "1" else "2"
            StatisticsReporter.report(netValue, "app_startpage_show", type = if (FeatureFlags.isEnabled()) "1" else "2")
        }
    }

    /**
     * Starts the progress UI at once. On cold boot the ad load waits for the remote config to
     * succeed or fail; a hot boot loads immediately.
     */
    private fun startLoaders(isFirst: Boolean, coldBoost: Boolean, callback: (() -> Unit)?) {
        startLoading()
        if (coldBoost) {
            loadCallback = callback
            val listener = object : RemoteConfigManager.ConfigListener {
                override fun onConfigInfo(remoteConfig: FirebaseRemoteConfig) {
                    preloadOtherAds()
                    // If the splash was already hidden, for example by the timeout, no ad is
                    // requested.
                    if (isVisible) {
                        // LOAD_AD_RETRY_COUNT of 2 allows up to three requests in total.
                        startLoadAd(isFirst, coldBoost, LOAD_AD_RETRY_COUNT, callback)
                    }
                    post {
                        RemoteConfigManager.getInstance().removeListener(this)
                    }
                }

                override fun onConfigFetchFailed() {
                    preloadOtherAds()
                    if (isVisible) {
                        startLoadAd(isFirst, coldBoost, LOAD_AD_RETRY_COUNT, callback)
                    }
                    post {
                        RemoteConfigManager.getInstance().removeListener(this)
                    }
                }
            }
            RemoteConfigManager.getInstance().addListener(listener)
        } else {
            startLoadAd(isFirst, false, LOAD_AD_RETRY_COUNT, callback)
        }
    }

    /**
     * Progress ticker. With a max of 100 and 6000 ms elapsed of 15000, progress is 100 * 6000 /
     * 15000 = 40. At or past the cap, progress jumps to max and onLoadFinish runs with the stored
     * callback.
     */
    private val loadingRunnable: Runnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            findViewById<ProgressBar>(R.id.progress_bar)?.also {
                val duration = System.currentTimeMillis() - loadStartTime
                if (duration >= maxWaitingDuration) {
                    progress = it.max
                    onLoadFinish(isColdBoost, loadCallback)
                    loadCallback = null
                    isLoadTimeout = true
                    isLoading = false
                    Logger.info(TAG, "timeout!!!")
                } else {
                    progress = (it.max * 1.0f * duration / maxWaitingDuration).roundToInt()
                }
                // Animated progress updates are used from API 24 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<ProgressBar>(R.id.progress_bar)?.setProgress(progress, true)
                } else {
                    findViewById<ProgressBar>(R.id.progress_bar)?.progress = progress
                }
                // Rescheduling stops once the cap is reached, so each started load ends in one
                // timeout at most.
                if (duration < maxWaitingDuration) {
                    postDelayed(this, 100)
                }
            }
        }
    }

    /**
     * Shows the pending splash ad for the buy-or-share or organic key if one is cached, tagged
     * with the boost-type code; otherwise closes the splash and runs the callback at once.
     */
    private fun onLoadFinish(coldBoost: Boolean, callback: (() -> Unit)?) {
        progress = findViewById<ProgressBar>(R.id.progress_bar)?.max ?: 0
        val type = if (SourceTracker.isBuyUserOrShare()) AdSplashType.BUY_SPLASH else AdSplashType.ORGANIC_SPLASH
        val splashAdId = AdLauncher.getStartAdKey(type)
        val adBean = AdController.getInstance().getPendingAdBean(splashAdId)
        if (adBean != null) {
            val boostType = if ((isFirst && coldBoost)) BoostType.FIRST_COLD_BOOST else if (coldBoost) BoostType.NOT_FIRST_COLD_BOOST else BoostType.HOT_BOOST
            adBean.extras["location"] = boostType.code
            showSplashAd(coldBoost, adBean, callback, boostType)
        } else {
            hide(coldBoost, true)
            callback?.invoke()
        }
    }

    /**
     * counter is the number of retries left after this attempt.
     */
    private fun startLoadAd(
        isFirst: Boolean,
        coldBoost: Boolean,
        counter: Int,
        callback: (() -> Unit)?
    ) {
        Logger.info(TAG, "startLoadAd")
        // With splash ads off, the splash closes at once without showing a cached ad.
        if (isSplashAdEnable(isFirst, coldBoost).not()) {
            // Splash ads are off: the splash closes without showing a cached one.
            hide(coldBoost, true)
            callback?.invoke()
            stopLoading()
            loadCallback = null
            progress = findViewById<ProgressBar>(R.id.progress_bar).max
            return
        }
        val type = if (SourceTracker.isBuyUserOrShare()) AdSplashType.BUY_SPLASH else AdSplashType.ORGANIC_SPLASH
        val splashAdId = AdLauncher.getStartAdKey(type)
        val splashAdvert = AdController.getInstance().hasPendingAdBean(splashAdId)
        // An ad already cached for the key is shown without a new request.
        if (splashAdvert) {
            onLoadFinish(coldBoost, callback)
            stopLoading()
            loadCallback = null
            progress = findViewById<ProgressBar>(R.id.progress_bar).max
        } else if (context.isNetworkConnected()) {
            loadCallback = callback
            isLoadingAd = true
            // The loader is bound to this view, and the ad renders into the full-screen container,
            // labelled with the boost-type code.
            val loader = AdController.getInstance().createViewLoader(this)
            val adRequest = ActivityAdRequest(context as Activity, splashAdId).apply {
                label = (if (isFirst && coldBoost) BoostType.FIRST_COLD_BOOST else if (coldBoost) BoostType.NOT_FIRST_COLD_BOOST else BoostType.HOT_BOOST).code.toString()
                container = findViewById<FrameLayout>(R.id.fullscreen_splash_container)
            }
            loader.requestAd(adRequest) { _, success ->
                isLoadingAd = false
                progress = findViewById<ProgressBar>(R.id.progress_bar).max
                // If an ad is already showing, the result is not used: loading stops and the
                // callback is released.
                if (isShowingAd.not()) {
                    // If the splash was hidden, or the app left the foreground before the result
                    // arrived, the ad is dropped even on success and the splash is closed (once:
                    // a splash already hidden, e.g. by the timeout, is not hidden again).
                    if (isVisible.not() || !ProcessNameUtils.isAppForeground(this@SplashView.context, this@SplashView.context.packageName)) {
                        stopLoading()
                        if (isVisible) hide(coldBoost, true)
                        loadCallback?.invoke()
                        loadCallback = null
                    } else if (success) {
                        stopLoading()
                        onLoadFinish(coldBoost, loadCallback)
                        loadCallback = null
                    } else if (counter > 0) {
                        // Retry while attempts remain
                        startLoadAd(isFirst, coldBoost, counter - 1, callback)
                    } else {
                        stopLoading()
                        hide(coldBoost, true)
                        loadCallback?.invoke()
                        loadCallback = null
                    }
                } else {
                    stopLoading()
                    loadCallback?.invoke()
                    loadCallback = null
                }
            }
        } else {
            // With no network the splash closes at once.
            hide(coldBoost, true)
            callback?.invoke()
            stopLoading()
            loadCallback = null
            progress = findViewById<ProgressBar>(R.id.progress_bar).max
        }
    }

    /**
     * Wires the ad's events to this view and shows it in the container. A failed show goes through
     * onAdClosed, so the splash is hidden and the callback runs whether or not the ad appeared.
     */
    private fun showSplashAd(
        coldBoost: Boolean,
        adBean: AdBean,
        callback: (() -> Unit)?,
        boostType: BoostType
    ) {
        adBean.listener = object : AdBean.AdListenerAdapter() {

            override fun onAdClicked(ad: AdBean) {
                isAdOpened = true
            }

            override fun onAdShowFailed(ad: AdBean) {
                onAdClosed()
            }

            override fun onAdShowed(ad: AdBean) {
                isShowingAd = true
            }

            override fun onAdClosed() {
                // Hides before the callback, so the callback sees the splash gone and isShowingAd
                // false.
                processAdClose(coldBoost)
                callback?.invoke()
            }
        }
        // The container gets an opaque background behind the ad, which hide resets to transparent.
        findViewById<FrameLayout>(R.id.fullscreen_splash_container)?.setBackgroundResource(AppR.drawable.ad_banner_bg)
        AdShowUtil.show(
            AdShowParams(context as Activity, adBean.adData!!, findViewById<FrameLayout>(R.id.fullscreen_splash_container))
                .apply { tag = boostType.code.toString() }
        )
    }

    private fun processAdClose(coldBoost: Boolean) {
        hide(coldBoost, true)
        isShowingAd = false
    }

    /**
     * Makes the user-agreement and privacy phrases inside privacy_content clickable and coloured,
     * each opening WebActivity on its URL. Both phrases must occur in the content; a phrase found
     * at index 10 with length 6 gets spans over 10 until 16.
     */
    private fun initPrivacyContent(privacyView: View) {
        val content = context.getString(AppR.string.privacy_content)
        val sp = SpannableString(content)
        val start = content.indexOf(context.getString(AppR.string.mine_user_agreement))
        val color = ForegroundColorSpan(context.resources.getColor(AppR.color.splash_private_hightline_color))
        sp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra(WebViewFragment.KEY_URL, context.getString(AppR.string.user_agreement_url))
                // NEW_TASK lets startActivity run when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Link colour with no underline.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, start, start + context.getString(AppR.string.mine_user_agreement).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.setSpan(color, start, start + context.getString(AppR.string.mine_user_agreement).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val end = content.indexOf(context.getString(AppR.string.mine_privacy_agreement))
        val color2 = ForegroundColorSpan(context.resources.getColor(AppR.color.splash_private_hightline_color))
        sp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra(WebViewFragment.KEY_URL, context.getString(AppR.string.privacy_policy_url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, end, end + context.getString(AppR.string.mine_privacy_agreement).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.setSpan(color2, end, end + context.getString(AppR.string.mine_privacy_agreement).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
        privacyView.findViewById<TextView>(R.id.tv_privacy_content).movementMethod = LinkMovementMethod.getInstance()
        privacyView.findViewById<TextView>(R.id.tv_privacy_content).text = sp
    }

    /**
     * notifyTask decides whether SplashEvent(3) is posted. Duration is reported only for cold boots,
     * in seconds, e.g. 2500 ms gives "2.5".
     */
    fun hide(isColdBoost: Boolean, notifyTask: Boolean) {
        // Any ad views are removed, so a later show starts with an empty container.
        findViewById<FrameLayout>(R.id.fullscreen_splash_container)?.removeAllViews()
        findViewById<FrameLayout>(R.id.fullscreen_splash_container)?.setBackgroundColor(Color.TRANSPARENT)
        visibility = INVISIBLE
        if (notifyTask) {
            // Sticky, so a subscriber that registers later still gets the end-of-splash event.
            EventBus.getDefault().postSticky(SplashEvent(3).also { it.running = isColdBoost })
        }
        if (isColdBoost) {
            val duration = (System.currentTimeMillis() - showStartTime) / 1000f
            StatisticsReporter.report(
                duration.toString(), "app_startpage_end", type = if (isFirst) "1" else "2",
                status = obtainExitStatus()
            )
        }
        // Cleared so that a later interruption or hide is not reported as cold boot or first run.
        this.isColdBoost = false
        this.isFirst = false
    }

    /**
     * Does nothing while a load runs; otherwise it resets progress and the start time, shows the
     * bar and tip, starts the walking animation and posts the first tick.
     */
    private fun startLoading() {
        if (isLoading.not()) {
            isLoading = true
            progress = 0
            loadStartTime = System.currentTimeMillis()
            findViewById<ProgressBar>(R.id.progress_bar).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_splash_tips).visibility = VISIBLE
            (findViewById<ImageView>(R.id.iv_walking).drawable as AnimationDrawable).start()
            post(loadingRunnable)
        }
    }

    /**
     * Stops the animation and ticks; progress is left as it is, and callers set it to max
     * themselves.
     */
    private fun stopLoading() {
        isLoading = false
        (findViewById<ImageView>(R.id.iv_walking).drawable as AnimationDrawable).stop()
        removeCallbacks(loadingRunnable)
    }

    /**
     * Picks the config flag for the case: first cold start, later cold start, or hot start.
     */
    private fun isSplashAdEnable(isFirst: Boolean, coldBoost: Boolean) =
            if (coldBoost) {
                if (isFirst) {
                    AdLauncher.getConfig().isFirstStartOpen()
                } else {
                    AdLauncher.getConfig().isNoFirstStartOpen()
                }
            } else {
                AdLauncher.getConfig().isHotstartOpen()
            }

    // Joins the reasons for leaving the splash with '#', or "0" when none apply
    private fun obtainExitStatus(): String {
        // Source unknown and offline give "1#6#", which trimEnd turns into "1#6".
        val sb = StringBuilder()
        if (SourceTracker.isSourceIdentified().not()) {
            sb.append("1#")
        }
        if (RemoteConfigManager.getInstance().isFetched().not()) {
            sb.append("3#")
        }
        if (isShowingAd) {
            sb.append("5#")
        }
        if (context.isNetworkConnected().not()) {
            sb.append("6#")
        }
        if (isLoadingAd) {
            sb.append("7#")
        }
        if (sb.isEmpty()) {
            sb.append("0")
        }
        return sb.trimEnd('#').toString()
    }

    /**
     * Preloads the reward ad and two native ads for buy-or-share users. The flag is set only after
     * the requests go out, so a call made while offline or unattributed can be repeated later.
     */
    private fun preloadOtherAds() {
        if (isOtherAdsPreloaded) {
            return
        }
        if (SourceTracker.isBuyUserOrShare() && context.isNetworkConnected()) {
            AdLauncher.showSceneAd(context as Activity, AdLauncher.getWatchRewardKey(), BoostType.PRE_LOAD)
            AdLauncher.showAdWithIndex(context as Activity, AdLauncher.getNativeAdKey(AdSplashType.ENVELOPE_RECEIVED_NATIVE), resources.getDimensionPixelSize(AppR.dimen.sw_932dp), BoostType.PRE_LOAD)
            AdLauncher.showAdWithIndex(context as Activity, AdLauncher.getNativeAdKey(AdSplashType.OTHER_NATIVE), resources.getDimensionPixelSize(AppR.dimen.sw_932dp), BoostType.PRE_LOAD)
            isOtherAdsPreloaded = true
        }
    }

    companion object {
        private const val TAG: String = "MYUrVa"
        /**
         * Two retries, so three ad requests at most.
         */
        private const val LOAD_AD_RETRY_COUNT: Int = 2
        /**
         * Splash waiting cap: 15000 ms, i.e. 15 s.
         */
        private const val MAX_WAITING_DURATION: Long = 15000
        private var layerRef: WeakReference<SplashView>? = null
        /**
         * 120000 ms, i.e. two minutes of background before a hot-boot splash.
         */
        private const val AUTO_LOAD_AD_INTERVAL = 1000 * 120L
        /**
         * Hash codes of currently started activities; an empty set means the app is in the
         * background.
         */
        private val sActivityHashSet: HashSet<Int> = HashSet()
        private var sOnStopTime: Long = 0
        /**
         * Written by show: false in a first-run session, true once agreement came from an earlier
         * session.
         */
        var sIsAutoLoadHotBootAdEnable: Boolean = false
        /**
         * Set only when the last activity stops while auto-load is enabled, and cleared by every
         * stop; onResume reads it.
         */
        private var sCanLoadHotBootAd: Boolean = false
        /** Set once the splash has handed over to the main screen. */
        private var sIsSplashDone: Boolean = false

        fun setSplashDone(done: Boolean) {
            sIsSplashDone = done
        }

        /**
         * Must run once at startup so that the set and the background flags track activity starts
         * and stops.
         */
        fun registerActivityCallbacks(application: Application) {
            application.registerActivityLifecycleCallbacks(object :
                ActivityCallbacks() {
                override fun onActivityStarted(activity: Activity) {
                    sActivityHashSet.add(activity.hashCode())
                }

                override fun onActivityStopped(activity: Activity) {
                    sActivityHashSet.remove(activity.hashCode())
                    // Any stop clears the permission; only the stop that leaves no started
                    // activity can set it again.
                    sCanLoadHotBootAd = false
                    // No started activity left: the app went to the background
                    if (sActivityHashSet.isEmpty()) {
                        if (sIsAutoLoadHotBootAdEnable) sCanLoadHotBootAd = true
                        notifyAppInBackground()
                    }
                }
            })
        }

        fun notifyAppInBackground() {
            layerRef?.get()?.onAppInBackground()
        }

        /**
         * isSplashVisible has already checked that the reference and the view are non-null before
         * they are dereferenced here.
         */
        fun isSplashLoading(): Boolean {
            return isSplashVisible() && layerRef!!.get()!!.isLoading
        }

        fun isSplashVisible(): Boolean {
            // False when no splash is attached or the view has been collected.
            return layerRef?.get() != null && layerRef!!.get()!!.visibility == View.VISIBLE
        }

        /**
         * Posts a sticky SplashEvent(1) that carries the boot type and the callback, so late
         * subscribers receive it too.
         */
        fun postSplashEvent(isColdBoost: Boolean, callback: (() -> Unit)?) {
            EventBus.getDefault().postSticky(SplashEvent(1).also {
                it.running = isColdBoost
                it.callback = callback
            })

        }

    }


}
