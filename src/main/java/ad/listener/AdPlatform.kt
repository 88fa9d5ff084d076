/*
 * Picks an ad network from an AdSource and builds a loader for a requested ad format, but only
 * after checking that the network's SDK is on the classpath. getPlatform returns a platform only
 * when its isSdkAvailable passes, and callers then ask createLoader for a type, getting null when
 * that network has no loader for it. Each platform probes one SDK class by name through the shared
 * isClassAvailable helper. Every call builds new platform and loader objects, and no state is
 * shared between them.
 */
package ad.listener

import ad.model.AdSource
import ad.model.AdType
import android.text.TextUtils
import app.ads.AdmobBannerLoader
import app.ads.AdmobInterstitialLoader
import app.ads.AdmobNativeLoader
import app.ads.AdmobRewardLoader
import app.ads.AdmobSplashLoader
import adloader.AppLovinSplashLoader
import adloader.BannerLoader
import adloader.InterstitialLoader
import adloader.MrecLoader
import adloader.NativeManualLoader
import adloader.NativeTemplateLoader
import adloader.RewardLoader
import com.poc.ad.sdk.adsrc.facebook.loader.FacebookBannerLoader
import com.poc.ad.sdk.adsrc.facebook.loader.FacebookInterstitialLoader
import com.poc.ad.sdk.adsrc.facebook.loader.FacebookNativeLoader
import com.poc.ad.sdk.adsrc.facebook.loader.FacebookRewardedVideoLoader
import com.poc.ad.sdk.adsrc.mintegral.loader.MintegralInterstitialLoader
import ad.mbridge.MBridgeBannerAdapter
import ad.mbridge.MBridgeNativeAdapter
import adapter.mbridge.MBridgeNativeManualAdapter
import adapter.mbridge.MBridgeRewardAdapter
import adapter.mbridge.MBridgeSplashAdapter

/**
 * 广告平台工厂
 * 根据广告类型创建对应平台的加载器。
 */
abstract class AdPlatform {
    
    /**
     * 检查该广告平台的依赖库是否可用。
     * (检查SDK类是否在类路径中)
     */
    abstract fun isSdkAvailable(): Boolean
    
    /**
     * 根据请求的广告类型创建加载器。
     * @return 如果该平台支持该类型：返回 AdLoader；如果不支持：返回 null。
     */
    abstract fun createLoader(type: AdType): AdLoader?
    
    // --- 具体平台实现 ---
    
    class AdmobPlatform : AdPlatform() {
        // Probing MobileAds by name rather than referencing it directly lets this code compile and
        // run when the AdMob SDK is absent.
        override fun isSdkAvailable() = isClassAvailable("com.google.android.gms.ads.MobileAds")
        // Types with no branch here, such as NATIVE_TEMPLATE and MREC, fall to else and give null.
        override fun createLoader(type: AdType): AdLoader? = when (type) {
            AdType.NATIVE_MANUAL -> AdmobNativeLoader()
            AdType.BANNER -> AdmobBannerLoader()
            AdType.INTERSTITIAL -> AdmobInterstitialLoader()
            AdType.REWARD -> AdmobRewardLoader()
            AdType.SPLASH -> AdmobSplashLoader()
            else -> null
        }
    }
    
    class FacebookPlatform : AdPlatform() {
        override fun isSdkAvailable() = isClassAvailable("com.facebook.ads.AudienceNetworkAds")
        /**
         * Facebook offers four formats; SPLASH, NATIVE_TEMPLATE and MREC requests return null.
         */
        override fun createLoader(type: AdType): AdLoader? = when (type) {
            AdType.NATIVE_MANUAL -> FacebookNativeLoader()
            AdType.BANNER -> FacebookBannerLoader()
            AdType.INTERSTITIAL -> FacebookInterstitialLoader()
            AdType.REWARD -> FacebookRewardedVideoLoader()
            else -> null
        }
    }
    
    class MintegralPlatform : AdPlatform() {
        override fun isSdkAvailable() = isClassAvailable("com.mbridge.msdk.out.MBridgeSDKFactory")
        /**
         * Mintegral covers every format named in this file except MREC, returning adapter and
         * loader classes alike as AdLoader.
         */
        override fun createLoader(type: AdType): AdLoader? = when (type) {
            AdType.NATIVE_MANUAL -> MBridgeNativeManualAdapter()
            AdType.NATIVE_TEMPLATE -> MBridgeNativeAdapter()
            AdType.BANNER -> MBridgeBannerAdapter()
            AdType.INTERSTITIAL -> MintegralInterstitialLoader()
            AdType.REWARD -> MBridgeRewardAdapter()
            AdType.SPLASH -> MBridgeSplashAdapter()
            else -> null
        }
    }
    
    class AppLovinPlatform : AdPlatform() {
        override fun isSdkAvailable() = isClassAvailable("com.applovin.sdk.AppLovinSdk")
        /**
         * AppLovin is the only platform here that returns a loader for MREC.
         */
        override fun createLoader(type: AdType): AdLoader? = when (type) {
            AdType.NATIVE_MANUAL -> NativeManualLoader()
            AdType.NATIVE_TEMPLATE -> NativeTemplateLoader()
            AdType.BANNER -> BannerLoader()
            AdType.INTERSTITIAL -> InterstitialLoader()
            AdType.REWARD -> RewardLoader()
            AdType.MREC -> MrecLoader()
            AdType.SPLASH -> AppLovinSplashLoader()
            else -> null
        }
    }

    class UnityPlatform : AdPlatform() {
        override fun isSdkAvailable() = isClassAvailable("com.unity3d.ads.UnityAds")
        override fun createLoader(type: AdType): AdLoader? = when (type) {
            // Fully qualified names are needed because these class names clash with the imported
            // AppLovin BannerLoader, InterstitialLoader and RewardLoader.
            AdType.BANNER -> app.ads.unity.BannerLoader()
            AdType.INTERSTITIAL -> app.ads.unity.InterstitialLoader()
            AdType.REWARD -> app.ads.unity.RewardLoader()
            else -> null
        }
    }

    class IronSourcePlatform : AdPlatform() {
        override fun isSdkAvailable() = isClassAvailable("com.ironsource.mediationsdk.IronSource")
        override fun createLoader(type: AdType): AdLoader? = when (type) {
            // Same disambiguation as Unity; ironSource's rewarded format maps to
            // RewardedVideoLoader.
            AdType.BANNER -> adapter.ironsource.BannerLoader()
            AdType.INTERSTITIAL -> adapter.ironsource.InterstitialLoader()
            AdType.REWARD -> adapter.ironsource.RewardedVideoLoader()
            else -> null
        }
    }

    companion object {
        /**
         * 获取广告平台实例，SDK 不可用时返回 null
         */
        fun getPlatform(source: AdSource) : AdPlatform? {
            // This when has no else branch, so it must cover every AdSource; adding a source
            // without a branch here stops compilation.
            val platform: AdPlatform = when (source) {
                AdSource.ADMOB -> AdmobPlatform()
                AdSource.FACEBOOK -> FacebookPlatform()
                AdSource.MINTEGRAL -> MintegralPlatform()
                AdSource.APPLOVIN -> AppLovinPlatform()
                AdSource.UNITY -> UnityPlatform()
                AdSource.IRON_SOURCE -> IronSourcePlatform()
            }
            // The platform is built first and dropped if its SDK class is missing, e.g. UNITY
            // without com.unity3d.ads.UnityAds on the classpath yields null.
            return platform.takeIf { it.isSdkAvailable() }
        }
    }
    
    // --- 辅助方法 ---
    fun isClassAvailable(className: String): Boolean {
        // Empty or null names count as unavailable; the callers in this file all pass non-empty
        // literals.
        if (TextUtils.isEmpty(className)) {
            return false
        }
        return try {
            // Class.forName with one argument also initializes the class, so the SDK's static
            // initializers run on the first probe.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
