/*
 * Wraps an AdMob load result and unwraps it by ad format. Each method checks that the stored value
 * has the expected SDK type, then casts it and either returns it or shows it. Calling a method
 * that does not match the loaded format throws IllegalStateException from check.
 */
package app.ads.unity2

import android.app.Activity
import ad.listener.AdEventListener
import ad.model.AdConfig
import ad.model.CampaignInfo
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import ad.admob.AdMobResultBean

class AdMobHolder(
    val resultBean: AdMobResultBean,
    adCtrlInfo: AdConfig,
    adReturnInfo: CampaignInfo,
    listener: AdEventListener
) : AdHolder(resultBean, adCtrlInfo, adReturnInfo, listener) {

    /**
     * Returns the banner view itself; nothing is shown by this call.
     */
    fun getAdView(): AdView {
        check(resultBean.value is AdView)
        return resultBean.value as AdView
    }

    fun showInterstitial(activity: Activity) {
        check(resultBean.value is InterstitialAd)
        val interstitialAd = resultBean.value as InterstitialAd
        interstitialAd.show(activity)
    }

    fun showRewarded(activity: Activity) {
        check(resultBean.value is RewardedAd)
        val rewardedAd = resultBean.value as RewardedAd
        // This lambda runs when the user earns the reward, and reports it as a verified reward
        // with true.
        rewardedAd.show(activity) {
            listener.onRewardVerified(true, adCtrlInfo)
        }
    }

    /**
     * App-open, like interstitial, needs the caller's activity to show.
     */
    fun showAppOpen(activity: Activity) {
        check(resultBean.value is AppOpenAd)
        val appOpenAd = resultBean.value as AppOpenAd
        appOpenAd.show(activity)
    }
}
