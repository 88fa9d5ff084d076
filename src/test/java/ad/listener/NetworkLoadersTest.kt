/*
 * Every ad loader that AdPlatform can create is driven through one load with an id that fills and
 * one that gets no fill, and each must call back exactly once. load() builds an AdConfig and an
 * AdSession with native and size options, records a synchronous AdException as "threw", then idles
 * the main looper so posted callbacks run before the Recorder is read. valueOf unwraps each
 * network's result type to check that an ad was handed over. The second test wraps each
 * full-screen result in its network's holder, shows it and compares the recorded show events.
 * AdStandIn.failingIds is shared static state, cleared after every test.
 */
package ad.listener

import ad.admob.AdMobResultBean
import ad.applovin.AdResult
import ad.error.AdException
import ad.facebook.FacebookResultBean
import ad.load.AdEventCallback
import ad.load.AdSession
import ad.mintegral.AdLoadedData
import ad.model.AdConfig
import ad.model.AdSource
import ad.model.AdType
import ad.model.CampaignInfo
import ad.nativead.AdSizeSpec
import ad.result.AdContainer
import ad.splash.NativeAdOptions
import android.app.Activity
import android.os.Looper
import app.ads.unity2.AdMobHolder
import app.ads.unity2.AppLovinHolder
import app.ads.unity2.FacebookHolder
import app.ads.unity2.IronSourceHolder
import app.ads.unity2.MintegralHolder
import app.ads.unity2.UnityHolder
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.mbridge.msdk.out.BannerSize
import model.CallbackHolder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AdStandIn

/**
 * Every network loader the waterfall can pick calls back exactly once (the waterfall has no
 * timeout), hands over a result its holder can show, and attaches the show listener, so a
 * full-screen ad reports shown, then (rewarded) the reward, then the close.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkLoadersTest {

    /** Records load results and show events; show events are named by meaning (see B0). */
    private class Recorder : AdEventCallback {
        /**
         * One entry per load callback, so a loader that reports twice leaves two entries and fails
         * the equality check.
         */
        val loads = ArrayList<String>()
        val shows = ArrayList<String>()
        /**
         * onReport's first argument, despite its parameter name, is the loaded ad object that
         * valueOf and the holder constructors take.
         */
        var result: Any? = null
        /**
         * The show test reads this with !!, so a loader that reported a failure makes that test
         * throw here instead of showing.
         */
        var info: CampaignInfo? = null
        override fun onReport(error: Any, adConfig: AdConfig, campaignInfo: CampaignInfo) {
            loads.add("ok")
            result = error
            info = campaignInfo
        }
        override fun onEventReport(reportAction: String?, code: Int, message: String?, adConfig: AdConfig, data: HashMap<String, String>?) {
            loads.add("fail")
        }
        override fun onCustomEvent(reportAction: String?, adConfig: AdConfig, extras: HashMap<String, String>?) {}
        override fun onAdClicked(adConfig: AdConfig, campaignInfo: CampaignInfo) { shows.add("click") }
        override fun onAdShown(adConfig: AdConfig, campaignInfo: CampaignInfo) { shows.add("shown") }
        override fun onRewardVerified(verified: Boolean, adConfig: AdConfig) { shows.add("reward") }
        override fun onAdShowFailed(adConfig: AdConfig) { shows.add("show failed") }
        override fun onAdClosed(adConfig: AdConfig, campaignInfo: CampaignInfo) { shows.add("close") }
        override fun onRevenuePaid(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onVideoFinished(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
    }

    /**
     * JUnit makes a new test instance per test method, so each test gets its own activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * failingIds is static, so without this "unit_fail" would keep failing loads in later tests.
     */
    @After
    fun clearNoFill() = AdStandIn.failingIds.clear()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Cross product of every AdSource and AdType, keeping only pairs whose platform exists and
     * whose createLoader returns non-null; a source without a platform adds no entries.
     */
    private fun loaders(): List<Triple<AdSource, AdType, AdLoader>> =
        AdSource.values().flatMap { source ->
            AdType.values().mapNotNull { type ->
                AdPlatform.getPlatform(source)?.createLoader(type)?.let { Triple(source, type, it) }
            }
        }

    private fun load(source: AdSource, type: AdType, loader: AdLoader, adId: String): Pair<Recorder, AdConfig> {
        val recorder = Recorder()
        // ad_id and unit_id carry the same id, so a failing id in failingIds matches whichever of
        // the two keys a loader reads.
        val config = AdConfig(
            "ad_test",
            JSONObject().put("online", 1).put("ad_source", source.value).put("ad_type", type.value)
                .put("ad_id", adId).put("unit_id", adId)
        )
        // The native binder and the sizes are set for every load, so native, MREC (300x250) and
        // banner (320x50) loaders all find what they need.
        val session = AdSession(activity, "ad_test", recorder).apply {
            nativeAdOptions = NativeAdOptions().apply {
                nativeBinder =
                    MaxNativeAdViewBinder.Builder(android.R.layout.simple_list_item_2)
                        .setTitleTextViewId(android.R.id.text1).setBodyTextViewId(android.R.id.text2).build()
            }
            adSize = AdSizeSpec().apply {
                width = 300
                height = 250
                bannerSize = BannerSize(320, 50)
            }
        }
        // A loader that throws instead of calling back is recorded as "threw", so the loop's
        // assertion names the source and type rather than aborting.
        try {
            loader.load(AdSourceConfig(session, config), recorder)
        } catch (e: AdException) {
            recorder.loads.add("threw")
        }
        // Callbacks posted to the main looper only run once it is idled, so reading the Recorder
        // before this would find no entries.
        idle()
        return recorder to config
    }

    /**
     * Each network wraps its ad in a different type, AdContainer through result(); an unknown type
     * gives null and fails assertNotNull.
     */
    private fun valueOf(result: Any?): Any? = when (result) {
        is AdResult -> result.value
        is AdMobResultBean -> result.value
        is FacebookResultBean -> result.value
        is AdLoadedData -> result.value
        is AdContainer -> result.result()
        is CallbackHolder -> result.value
        else -> null
    }

    @Test
    fun everyLoaderCallsBackOnceWithAnAdOrAFailure() {
        for ((source, type, loader) in loaders()) {
            val (ok, _) = load(source, type, loader, "unit_ok")
            assertEquals("$source $type", listOf("ok"), ok.loads)
            assertNotNull("$source $type hands over the loaded ad", valueOf(ok.result))

            // Added before the failing load, so only "unit_fail" gets no fill while "unit_ok" in
            // the next iteration still loads.
            AdStandIn.failingIds.add("unit_fail")
            val (fail, _) = load(source, type, loader, "unit_fail")
            assertEquals("$source $type", listOf("fail"), fail.loads)
        }
    }

    @Test
    fun fullScreenAdsReportShownRewardThenClose() {
        // Only interstitial and rewarded ads have a show flow that reports shown, reward and
        // close.
        for ((source, type, loader) in loaders().filter { it.second == AdType.INTERSTITIAL || it.second == AdType.REWARD }) {
            val (recorder, config) = load(source, type, loader, "unit_ok")
            val rewarded = type == AdType.REWARD
            val info = recorder.info!!
            // The result's class picks the holder; AdMob and Unity take the activity when showing,
            // and Mintegral takes the application when constructed.
            when (val result = recorder.result) {
                is AdResult -> AppLovinHolder(result, config, info, recorder).run { if (rewarded) showRewarded() else showInterstitial() }
                is AdMobResultBean -> AdMobHolder(result, config, info, recorder).run { if (rewarded) showRewarded(activity) else showInterstitial(activity) }
                is FacebookResultBean -> FacebookHolder(result, config, info, recorder).run { if (rewarded) showRewarded() else showInterstitial() }
                is CallbackHolder -> IronSourceHolder(result, config, info, recorder).run { if (rewarded) showRewarded() else showInterstitial() }
                is AdLoadedData -> MintegralHolder(activity.application, result, config, info, recorder).run { if (rewarded) showRewarded() else showInterstitial() }
                is AdContainer -> UnityHolder(result, config, info, recorder).run { if (rewarded) showRewardedAd(activity) else showAd(activity) }
                else -> throw AssertionError("$source $type: unknown result $result")
            }
            idle()
            // A click or a show failure recorded in between would also break the equality, so the
            // order and the count of events are both checked.
            val expected = if (rewarded) listOf("shown", "reward", "close") else listOf("shown", "close")
            assertEquals("$source $type", expected, recorder.shows)
        }
    }
}
