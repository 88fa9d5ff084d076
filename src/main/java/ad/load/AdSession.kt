/*
 * Bundles the state of one ad request: its key, listener, candidate configs and optional reward,
 * feed, video and banner loaders, all null at first. The activity is held only through a weak
 * reference, so the session does not by itself keep a finished screen alive, and code reading
 * activityRef must handle a cleared reference.
 */
package ad.load

import ad.model.AdConfig
import android.app.Activity
import ad.video.VideoAdLoader
import model.FeedAdLoader
import ad.reward.RewardAdLoader
import ad.splash.NativeAdOptions
import ad.banner.BannerAdLoader
import ad.nativead.AdSizeSpec
import java.lang.ref.WeakReference

class AdSession(
    activity: Activity,
    val adKey: String,
    val listener: AdEventCallback
) {
    var ctrlInfoList: List<AdConfig>? = null
    var currentCtrlInfo: AdConfig? = null
    var activityRef: WeakReference<Activity>
    var rewardAdLoader: RewardAdLoader? = null
    var feedAdLoader: FeedAdLoader? = null
    var nativeAdOptions: NativeAdOptions? = null
    var videoAdLoader: VideoAdLoader? = null
    var bannerAdLoader: BannerAdLoader? = null
    var adSize: AdSizeSpec? = null
    var reportTag: String? = null
    var extras: HashMap<String, String>? = null
    /** The container width or slot of the request (ads.AdParam.index). */
    var index = 0

    init {
        activityRef = WeakReference(activity)
    }
}
