/*
 * The waterfall in AdLoadManager.loadAd runs either over an explicit list of AdConfigs or, with a
 * null list, over the entry that remote config holds for the key, and the ordered callback trace
 * is compared. Recorder turns onCustomEvent into "request", onReport into "ok", and onEventReport
 * into "fail" with the waterfall's negative code or "network". load() advances the main looper by
 * ten seconds in total so that delayed steps run. Ids in AdStandIn.failingIds get no fill, and the
 * set is cleared after each test.
 */
package ad.load

import ad.model.AdConfig
import ad.model.AdConfigRepository
import ad.model.CampaignInfo
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import android.app.Activity
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdStandIn
import java.time.Duration

/**
 * The waterfall: sources are tried in order, a source that fails moves the request on to the next,
 * the first success ends it, and when every source fails the request ends with -10001.
 */
@RunWith(RobolectricTestRunner::class)
class AdLoadManagerTest {

    /** Records the requests, failures and the success the waterfall reports, in order. */
    private class Recorder : AdEventCallback {
        val events = ArrayList<String>()
        override fun onReport(error: Any, adConfig: AdConfig, campaignInfo: CampaignInfo) {
            // adConfig.adId tells which source of the waterfall produced the event.
            events.add("ok ${adConfig.adId}")
        }
        override fun onEventReport(reportAction: String?, code: Int, message: String?, adConfig: AdConfig, data: HashMap<String, String>?) {
            // Network failures carry the network's own code; the waterfall's codes are negative.
            events.add("fail ${if (code < 0) code.toString() else "network"} ${adConfig.adId}")
        }
        override fun onCustomEvent(reportAction: String?, adConfig: AdConfig, extras: HashMap<String, String>?) {
            // Each source logs a request before it is tried, so "request" entries show the order
            // the waterfall walked.
            events.add("request ${adConfig.adId}")
        }
        override fun onAdClicked(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onAdShown(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onRewardVerified(verified: Boolean, adConfig: AdConfig) {}
        override fun onAdShowFailed(adConfig: AdConfig) {}
        override fun onAdClosed(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onRevenuePaid(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onVideoFinished(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
    }

    @After
    fun tearDown() {
        AdStandIn.failingIds.clear()
    }

    /**
     * index defaults to 0 and online to 1; ad_source and ad_type are the integer codes the
     * waterfall reads.
     */
    private fun json(source: Int, type: Int, adId: String, index: Int = 0, online: Int = 1) = JSONObject()
        .put("online", online).put("index", index).put("ad_source", source).put("ad_type", type).put("ad_id", adId)

    private fun load(configs: List<AdConfig>?): List<String> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recorder = Recorder()
        val session = AdSession(activity, "ad_watchad_reward", recorder)
        // With null, the manager reads the waterfall by key, as the remote config test relies on.
        session.ctrlInfoList = configs
        AdLoadManager.loadAd(session)
        // Five idles of two seconds move looper time ten seconds forward, so work posted with a
        // delay still runs before events are read.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
        return recorder.events
    }

    @Test
    fun failureMovesOnAndFirstSuccessWins() {
        // AppLovin finds no fill, AdMob's rewarded ad loads, and the Unity source after it is never asked.
        AdStandIn.failingIds.add("max_reward")
        // No "request unity_reward" follows the AdMob success, which is what proves the first
        // success ends the walk.
        val events = load(listOf(json(2, 2, "max_reward"), json(1, 2, "admob_reward"), json(-2, 2, "unity_reward"))
            .map { AdConfig("ad_watchad_reward", it) })
        assertEquals(
            listOf("request max_reward", "fail network max_reward", "request admob_reward", "ok admob_reward"),
            events
        )
    }

    @Test
    fun everySourceFailingEndsWithMinus10001() {
        // Facebook has no splash loader (-10003); AppLovin finds no fill.
        AdStandIn.failingIds.add("max_reward")
        val events = load(listOf(json(-1, 5, "fb_splash"), json(2, 2, "max_reward")).map { AdConfig("ad_watchad_reward", it) })
        assertEquals(
            listOf("request fb_splash", "fail -10003 fb_splash", "request max_reward", "fail network max_reward",
                "fail -10001 null"),
            events
        )
    }

    @Test
    fun remoteConfigWaterfallRunsByIndexAndSkipsOfflineSources() {
        // The remote entry lists AdMob at index 1 before AppLovin at index 0, and an offline Unity
        // source first; AppLovin finds no fill, so AdMob is asked next.
        AdStandIn.failingIds.add("max_reward")
        // The offline Unity entry is dropped, and AppLovin at index 0 is asked before AdMob at
        // index 1 even though it is listed after it.
        val entry = JSONObject().put("online", 1).put(
            "ad_configs", JSONArray()
                .put(json(-2, 2, "unity_reward", index = 0, online = 0))
                .put(json(1, 2, "admob_reward", index = 1))
                .put(json(2, 2, "max_reward", index = 0))
        )
        // The defaults must be set before AdSdk.reset, and the assertion checks that the
        // repository finished loading before load(null) reads it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("ad_watchad_reward" to entry.toString()))
        AdSdk.reset()
        assertEquals(true, AdConfigRepository.loadedLiveData.value)
        val events = load(null)
        assertEquals(
            listOf("request max_reward", "fail network max_reward", "request admob_reward", "ok admob_reward"),
            events
        )
    }

    // --- Loader helpers ---

    @Test
    fun placementOfAnAdWithoutNetworkPlacementIsNull() {
        // A MaxAd with a null placement gives a null placement instead of an empty or default one.
        assertNull(adloader.BannerLoader().resolvePlacement(MaxAd(null, MaxAdFormat.BANNER)))
    }
}
