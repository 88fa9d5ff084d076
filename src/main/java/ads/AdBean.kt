package ads

import app.ads.unity2.AdHolder
import androidx.lifecycle.MutableLiveData
import ad.load.AdLogger

/**
 * Holds one ad for a key, with its load state, listener and expiry clock.
 */
class AdBean(
    val adKey: String
) {
    interface AdListener {
        fun onAdShowFailed(adBean: AdBean)
        fun onAdClicked(adBean: AdBean)
        fun onAdShowed(adBean: AdBean)
        fun onVideoPlayFinished()
        fun onRewardVerify(verified: Boolean)
        fun onAdClosed()
    }

    /**
     * Every callback only logs (onRewardVerify also keeps isRewarded), so subclasses override just the
     * events they need.
     */
    open class AdListenerAdapter : AdListener {
        /** True once the ad granted its reward, so a close before it credits nothing. */
        var isRewarded = false
            private set

        override fun onAdShowFailed(adBean: AdBean) {
            AdLogger.logInfo("AdBean","onAdShowFail")
        }

        override fun onAdClicked(adBean: AdBean) {
            AdLogger.logInfo("AdBean","onAdClicked")
        }

        override fun onAdShowed(adBean: AdBean) {
            AdLogger.logInfo("AdBean","onAdShowed")
        }

        override fun onVideoPlayFinished() {
            AdLogger.logInfo("AdBean","onVideoPlayFinished")
        }

        override fun onRewardVerify(verified: Boolean) {
            isRewarded = verified
            AdLogger.logInfo("AdBean","onRewardVerify: $verified")
        }

        override fun onAdClosed() {
            AdLogger.logInfo("AdBean","onAdClosed")
        }
    }
    var adData: AdHolder? = null
    var listener: AdListener? = null
    var isLoaded = false
    /**
     * Time in ms. With 1000 * 60 * 60 = 3,600,000, a bean created at t reads as expired from t +
     * 3,600,000 on.
     */
    val createTime = System.currentTimeMillis()
    // an ad counts as expired one hour after creation
    val isExpired: Boolean
        get() = System.currentTimeMillis() - createTime >= 1000 * 60 * 60
    /**
     * Starts as false and is a separate value from the plain isLoaded field.
     */
    val loadState = MutableLiveData(false)

    companion object {

    }
    val extras = HashMap<String, Any>()
}
