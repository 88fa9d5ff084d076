/*
 * Wraps an AppLovin MAX load result. Each method checks the stored value's type, casts it, and
 * then either returns it as a view or shows it. Unlike the AdMob holder, the show methods take no
 * activity. Only getView reports display state to the listener.
 */
package app.ads.unity2

import android.view.View
import ad.listener.AdEventListener
import ad.model.AdConfig
import ad.model.CampaignInfo
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import ad.applovin.AdResult

class AppLovinHolder(
    val resultBean: AdResult,
    adCtrlInfo: AdConfig,
    adReturnInfo: CampaignInfo,
    listener: AdEventListener
) : AdHolder(resultBean, adCtrlInfo, adReturnInfo, listener) {


    /**
     * Returns the view without the shown and closed reporting that getView adds.
     */
    fun getMaxAdView(): MaxAdView {
        check(resultBean.value is MaxAdView)
        return resultBean.value as MaxAdView
    }

    /**
     * Each call adds another attach-state listener. Calling it twice on the same view therefore
     * reports every attach as two onAdShown events and every detach as two onAdClosed events.
     */
    fun getView(): View {
        check(resultBean.value is View)
        val resultView = resultBean.value as View
        resultView.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    listener.onAdShown(adCtrlInfo, adReturnInfo)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    listener.onAdClosed(adCtrlInfo, adReturnInfo)
                }

            }
        )
        return resultView
    }

    fun showInterstitial() {
        check(resultBean.value is MaxInterstitialAd)
        val maxInterstitialAd = resultBean.value as MaxInterstitialAd
        maxInterstitialAd.showAd()
    }

    fun showRewarded() {
        check(resultBean.value is MaxRewardedAd)
        val rewardedAd = resultBean.value as MaxRewardedAd
        rewardedAd.showAd()
    }

    fun showAppOpen() {
        check(resultBean.value is MaxAppOpenAd)
        val appOpenAd = resultBean.value as MaxAppOpenAd
        appOpenAd.showAd()
    }
}
