/*
 * Wraps an IronSource result whose value is either a banner layout or an instance ID string. The
 * ID is passed to the demand-only show calls.
 */
package app.ads.unity2

import ad.listener.AdEventListener
import ad.model.AdConfig
import ad.model.CampaignInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import model.CallbackHolder

class IronSourceHolder(
    val resultBean: CallbackHolder,
    adCtrlInfo: AdConfig,
    adReturnInfo: CampaignInfo,
    listener: AdEventListener
) : AdHolder(resultBean, adCtrlInfo, adReturnInfo, listener) {

    fun getBannerLayout(): IronSourceBannerLayout {
        check(resultBean.value is IronSourceBannerLayout)
        return resultBean.value as IronSourceBannerLayout
    }

    /**
     * Interstitial and rewarded both store a String, so the check cannot tell them apart; the ID
     * is shown with whichever method is called.
     */
    fun showInterstitial() {
        check(resultBean.value is String)
        val instanceId = resultBean.value as String
        IronSource.showISDemandOnlyInterstitial(instanceId)
    }

    fun showRewarded() {
        check(resultBean.value is String)
        val instanceId = resultBean.value as String
        IronSource.showISDemandOnlyRewardedVideo(instanceId)
    }
}
