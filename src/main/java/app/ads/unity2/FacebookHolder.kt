/*
 * Wraps a Facebook Audience Network load result and exposes it as a banner view, an interstitial
 * or a rewarded video. Each is guarded by a type check that throws IllegalStateException on a
 * mismatch, and no listener events are sent from here.
 */
package app.ads.unity2

import ad.listener.AdEventListener
import ad.model.AdConfig
import ad.model.CampaignInfo
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import ad.facebook.FacebookResultBean

class FacebookHolder(
    val resultBean: FacebookResultBean,
    adCtrlInfo: AdConfig,
    adReturnInfo: CampaignInfo,
    listener: AdEventListener
) : AdHolder(resultBean, adCtrlInfo, adReturnInfo, listener) {

    fun getAdView(): AdView {
        check(resultBean.value is AdView)
        return resultBean.value as AdView
    }

    fun showInterstitial() {
        check(resultBean.value is InterstitialAd)
        (resultBean.value as InterstitialAd).show()
    }

    fun showRewarded() {
        check(resultBean.value is RewardedVideoAd)
        (resultBean.value as RewardedVideoAd).show()
    }
}
