/*
 * Drives AdController through one reward key under Robolectric. It clears the key's cache entry
 * and wraps the SDK client callback to record tracked events. It then installs a one-source
 * waterfall as the remote-config default and idles the main looper until a request completes. It
 * reads the controller's private pendingAds map by reflection and backdates the cached bean's
 * createTime by an hour. Finally it checks both controller lookups against that bean before a
 * second load.
 */
package com.poc.ad.sdk.extend

import ad.load.AdSdk
import ads.AdBean
import org.json.JSONObject
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.ad.AdLauncher
import app.ads.entry.ActivityAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The ad cache: a loaded ad is handed out once, and one older than an hour is dropped and loaded
 * anew.
 */
@RunWith(RobolectricTestRunner::class)
class AdControllerTest {

    /**
     * Five two-second steps of the main looper give ten seconds of Robolectric clock, so posted
     * and delayed load callbacks run without real waiting.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }

    /**
     * Entries in pendingAds are keyed as the ad key plus _0, so for key k this reads k_0. It gives
     * null when no such entry exists.
     */
    private fun cachedBean(controller: AdController, adKey: String): AdBean? {
        val field = AdController::class.java.getDeclaredField("pendingAds").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(controller) as Map<String, AdBean>)["${adKey}_0"]
    }

    @Test
    fun cachedAdIsTakenOnceAndExpiresAfterAnHour() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val controller = AdController.getInstance()
        val adKey = AdLauncher.getWatchRewardKey()
        // Drop what earlier tests left of this key: a cached or unfinished ad.
        (AdController::class.java.getDeclaredField("pendingAds").apply { isAccessible = true }
            .get(controller) as MutableMap<*, *>).remove("${adKey}_0")
        val events = ArrayList<String>()
        val callback = AdSdk.clientCallback
        // Every ClientCallback method is delegated to the previous callback and only trackEvent is
        // intercepted, so events are recorded without changing what the SDK receives.
        AdSdk.init(AdSdk.context, object : AdSdk.ClientCallback by callback {
            override fun trackEvent(k: String, config: JSONObject) {
                events.add("$k $config")
                callback.trackEvent(k, config)
            }
        })
        // The key's waterfall, from remote config (or the bundled one before the fetch): AppLovin.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(adKey to
            """{"online":1,"ad_configs":[{"online":1,"index":0,"ad_source":2,"ad_type":2,"ad_id":"max_reward_unit"}]}"""))
        AdSdk.reset()
        val results = ArrayList<Boolean>()
        controller.createLifecycleLoader(activity).requestAd(ActivityAdRequest(activity, adKey)) { _, ok -> results.add(ok) }
        idle()
        // The recorded events are the failure message, so a failed load shows what the SDK
        // tracked.
        assertEquals(events.toString(), listOf(true), results)
        assertTrue(controller.hasPendingAdBean(adKey))

        // An hour later the cached ad counts as expired: it is neither offered nor handed out.
        val first = cachedBean(controller, adKey)!!
        // This backdates the bean by 60 * 60 * 1000 = 3,600,000 ms, and the checks below expect
        // that age to count as expired.
        AdBean::class.java.getDeclaredField("createTime").apply { isAccessible = true }
            .set(first, System.currentTimeMillis() - 60 * 60 * 1000)
        assertFalse(controller.hasPendingAdBean(adKey))
        assertNull(controller.getPendingAdBean(adKey))

        // A new request loads a fresh ad, which is handed out exactly once.
        controller.createLifecycleLoader(activity).requestAd(ActivityAdRequest(activity, adKey)) { _, ok -> results.add(ok) }
        idle()
        assertEquals(listOf(true, true), results)
        val second = controller.getPendingAdBean(adKey)
        assertNotNull(second)
        // assertNotSame shows the second request built a new bean rather than reviving the expired
        // one.
        assertNotSame(first, second)
        assertNull(controller.getPendingAdBean(adKey))
    }
}
