/*
 * Shows a loaded Unity ad and forwards Unity's show callbacks to the AdEventListener, with the
 * request's AdConfig and CampaignInfo. The AdContainer result decides the use: a BannerView is
 * read through getBannerView, and a placement id String is passed to UnityAds.show. Each show call
 * registers a fresh IUnityAdsShowListener.
 */
package app.ads.unity2

import ad.listener.AdEventListener
import ad.model.AdConfig
import ad.model.CampaignInfo
import ad.result.AdContainer
import android.app.Activity
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView

/**
 * Wraps one Unity result; which accessor is valid depends on the result type: BannerView for
 * banners, a placement id String for full-screen shows.
 */
class UnityHolder(resultBean: AdContainer, adCtrlInfo: AdConfig, adReturnInfo: CampaignInfo, listener: AdEventListener) : AdHolder(resultBean, adCtrlInfo, adReturnInfo, listener) {

    /**
     * A typed reference to the same container that is passed to AdHolder.
     */
    val bean: AdContainer

    init {
        bean = resultBean
    }

    fun getBannerView(): BannerView {
        // Fails with IllegalStateException when the result is not a BannerView, such as a
        // placement id.
        check(bean.result() is BannerView)
        return bean.result() as BannerView
    }

    fun showAd(activity: Activity) {
        // Only a placement id String can be shown; a banner result fails here with
        // IllegalStateException.
        check(bean.result() is String)
        UnityAds.show(activity, bean.result() as String, object : IUnityAdsShowListener {
            // A failed show reports only onAdShowFailed, and no close follows.
            override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
                listener.onAdShowFailed(adCtrlInfo)
            }

            override fun onUnityAdsShowStart(placementId: String) {
                listener.onAdShown(adCtrlInfo, adReturnInfo)
            }

            override fun onUnityAdsShowClick(placementId: String) {
                listener.onAdClicked(adCtrlInfo, adReturnInfo)
            }

            override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
                // Finish is reported before close for every completion state, because the state is
                // not read.
                listener.onVideoFinished(adCtrlInfo, adReturnInfo)
                listener.onAdClosed(adCtrlInfo, adReturnInfo)
            }
        })
    }

    /**
     * Same show flow as showAd, plus a verified reward once the show completes, before
     * the close.
     */
    fun showRewardedAd(activity: Activity) {
        check(bean.result() is String)
        UnityAds.show(activity, bean.result() as String, object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
                listener.onAdShowFailed(adCtrlInfo)
            }

            override fun onUnityAdsShowStart(placementId: String) {
                listener.onAdShown(adCtrlInfo, adReturnInfo)
            }

            override fun onUnityAdsShowClick(placementId: String) {
                listener.onAdClicked(adCtrlInfo, adReturnInfo)
            }

            override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
                listener.onVideoFinished(adCtrlInfo, adReturnInfo)
                // Completion reports finish, then reward, then close, in that order, for any
                // completion state.
                listener.onRewardVerified(true, adCtrlInfo)
                listener.onAdClosed(adCtrlInfo, adReturnInfo)
            }
        })
    }
}
