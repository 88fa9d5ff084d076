package ad.load

import ad.model.AdConfig
import ad.model.CampaignInfo
import android.app.Activity
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The waterfall: sources are tried in list order, a failing source moves the request on, the first
 * success ends it, and when every source fails the request ends with -10001.
 */
@RunWith(RobolectricTestRunner::class)
class AdLoadManagerTest {

    /** Records the requests, failures and the success the waterfall reports, in order. */
    private class Recorder : AdEventCallback {
        val events = ArrayList<String>()
        override fun onReport(error: Any, adConfig: AdConfig, campaignInfo: CampaignInfo) {
            events.add("ok ${adConfig.adId}")
        }
        override fun onEventReport(reportAction: String?, code: Int, message: String?, adConfig: AdConfig, data: HashMap<String, String>?) {
            events.add("fail $code ${adConfig.adId}")
        }
        override fun onCustomEvent(reportAction: String?, adConfig: AdConfig, extras: HashMap<String, String>?) {
            events.add("request ${adConfig.adId}")
        }
        override fun onAdLoaded(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onAdShown(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onAdVisibilityChanged(visible: Boolean, adConfig: AdConfig) {}
        override fun onAdClosed(adConfig: AdConfig) {}
        override fun onAdClicked(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onAdRewarded(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
        override fun onAdFailed(adConfig: AdConfig, campaignInfo: CampaignInfo) {}
    }

    private fun config(source: Int, type: Int, adId: String) = AdConfig(
        "ad_watchad_reward",
        JSONObject().put("online", 1).put("ad_source", source).put("ad_type", type).put("ad_id", adId)
    )

    private fun load(vararg configs: AdConfig): List<String> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recorder = Recorder()
        val session = AdSession(activity, "ad_watchad_reward", recorder)
        session.ctrlInfoList = configs.toList()
        AdLoadManager.loadAd(session)
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
        return recorder.events
    }

    @Test
    fun failureMovesOnAndFirstSuccessWins() {
        // Facebook has no splash loader, so the first source fails with -10003; AppLovin's
        // rewarded ad loads, and the AdMob source after it is never asked.
        val events = load(config(-1, 5, "fb_splash"), config(2, 2, "max_reward"), config(1, 2, "admob_reward"))
        assertEquals(
            listOf("request fb_splash", "fail -10003 fb_splash", "request max_reward", "ok max_reward"),
            events
        )
    }

    @Test
    fun allSourcesFailingEndsWithMinus10001() {
        val events = load(config(-1, 5, "fb_splash"), config(-2, 7, "unity_native"))
        assertEquals(
            listOf("request fb_splash", "fail -10003 fb_splash", "request unity_native", "fail -10003 unity_native",
                "fail -10001 null"),
            events
        )
        assertTrue(events.none { it.startsWith("ok") })
    }
}
