/*
 * Each callback reports one stage of an ad's life, from loading through display, clicks, rewards,
 * closing and revenue.
 */
package ad.load

import ads.AdBean

/**
 * App-wide listener of every ad's state.
 */
interface AdStateListener {
    fun onAdClicked(adBean: AdBean)
    fun onAdShowFailed(adBean: AdBean)
    fun onAdLoaded(adBean: AdBean)
    fun onVideoFinished(adBean: AdBean)
    fun onRewardVerified(adBean: AdBean)
    fun onAdShown(adBean: AdBean)
    fun onAdClosed(adBean: AdBean)
    fun onRevenuePaid(adBean: AdBean)
}
