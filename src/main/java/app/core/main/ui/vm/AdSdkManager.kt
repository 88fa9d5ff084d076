/*
 * Starts each ad network SDK the app uses and wires the in-house AdSdk and AdController to this
 * package's callback, ad creator and revenue tracker. Creating the object registers it as a
 * remote-config listener, and every config delivery resets AdSdk. AdRevenueTracker logs its reward
 * events through this object. NativeAdCreator loads bundled default ad configs through it until
 * remote config has been fetched.
 */
package app.core.main.ui.vm

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.applovin.sdk.AppLovinSdk
import com.appsflyer.AppsFlyerLib
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.poc.ad.sdk.extend.AdController
import ad.load.AdSdk
import ad.load.AdSession
import ad.model.AdConfig
import app.ads2.OkSpinManager
import app.config2.RemoteConfigManager
import app.context.AppContextHolder
import logging.Logger
import org.json.JSONObject
import store.AdConfigStore
import step.counter.smart.walk.android.R

object AdSdkManager : LifecycleOwner, RemoteConfigManager.ConfigListener {

    /**
     * Only init changes this state, and it sets STARTED; observers of this owner see no other
     * transition.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        RemoteConfigManager.getInstance().addListener(this)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Sets the lifecycle to STARTED and the Inneractive GDPR consent flag, then starts MBridge,
     * AdMob, AppLovin, the in-house ad SDK and OkSpinManager, in that order.
     */
    fun init(context: Context) {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        InneractiveAdManager.setGdprConsent(true)
        initMBridgeSdk(context)
        initAdmobSdk(context)
        initApplovin(context)
        initCommerceAdSdk(context)
        OkSpinManager.init(context)
    }

    private fun initApplovin(context: Context) {
        AppLovinSdk.getInstance(context).mediationProvider = "max"
        AppLovinSdk.initializeSdk(context) { }
    }

    private fun initMBridgeSdk(context: Context) {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val appId = context.getString(R.string.mb_app_id)
        val appKey = context.getString(R.string.mb_app_key)
        // MBridge starts only when both resource strings are non-empty; otherwise it is skipped.
        if (appId.isNotEmpty() && appKey.isNotEmpty()) {
            sdk.init(sdk.getMBConfigurationMap(appId, appKey), AppContextHolder.app)
        }
    }

    private fun initAdmobSdk(context: Context) {
        MobileAds.initialize(context)
    }

    private fun initCommerceAdSdk(context: Context) {
        AdSdk.setEnabledFlag(true)
        AdSdk.init(context, SdkSetupCallback(context))
        // AdController builds sessions with NativeAdCreator and reports ad states to a new
        // AdRevenueTracker.
        AdController.getInstance().init(NativeAdCreator(), AdRevenueTracker(context))
    }

    override fun onConfigInfo(remoteConfig: FirebaseRemoteConfig) {
        // Every successful config delivery resets AdSdk; a failed fetch changes nothing.
        AdSdk.reset()
    }

    override fun onConfigFetchFailed() {}

    internal fun logRewardGainEvent(context: Context, event: String) {
        AppsFlyerLib.getInstance().logEvent(context, event, null)
        FirebaseAnalytics.getInstance(context).logEvent(event, null)
    }

    // Falls back to ad configs bundled as string resources named "default_<adKey>"
    internal fun useDefaultAdConfigs(adSession: AdSession) {
        Logger.info(TAG, "useDefaultAdConfigs, adKey: ${adSession.adKey}")
        val packageName = AppContextHolder.appContext.packageName
        val defaultJsonStrKey = "$DEFAULT_AD_PREFIX${adSession.adKey}"
        AppContextHolder.appContext.resources.getIdentifier(
            defaultJsonStrKey,
            "string",
            packageName
        ).run {
            // Example: adKey x looks up the string resource default_x. getIdentifier gives 0 when
            // that resource is missing, so the session stays untouched.
            if (this <= 0) return@run
            try {
                val jsonString = AppContextHolder.appContext.resources.getString(this)
                val jsonObject = JSONObject(jsonString)
                val online = jsonObject.optInt("online")
                // Only JSON with online equal to 1 is applied, and each ad_configs element becomes
                // an AdConfig tagged with the session's key. Malformed JSON throws before
                // storeConfigs runs; the exception is printed and the session keeps its list.
                if (online == 1) {
                    val adConfigs = jsonObject.optJSONArray("ad_configs")
                    if (adConfigs != null) {
                        val list = ArrayList<AdConfig>()
                        for (i in 0 until adConfigs.length()) {
                            val adConfig = adConfigs.getJSONObject(i)
                            list.add(AdConfig(adSession.adKey, adConfig))
                        }
                        AdConfigStore.storeConfigs(list)
                        adSession.ctrlInfoList = list
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    const val TAG = "UyvNFU"

    private const val DEFAULT_AD_PREFIX = "default_"
}
