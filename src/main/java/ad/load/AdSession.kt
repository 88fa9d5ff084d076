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

/** The request of one load, also named LoadRequest. */
typealias LoadRequest = AdSession

/**
 * Holds per-key load state. The loader fields and currentCtrlInfo stay null until assigned
 * elsewhere.
 */
class AdSession(
    activity: Activity,
    val adKey: String,
    val listener: AdEventCallback
) {
    var ctrlInfoList: List<AdConfig>? = null
    var currentCtrlInfo: AdConfig? = null
    /**
     * A weak reference, so the session does not keep the Activity alive. get() may return null
     * once it is collected.
     */
    var activityRef: WeakReference<Activity>
    var rewardAdLoader: RewardAdLoader? = null
    var feedAdLoader: FeedAdLoader? = null
    var splashAdLoader: NativeAdOptions? = null
    var videoAdLoader: VideoAdLoader? = null
    var bannerAdLoader: BannerAdLoader? = null
    var nativeAdLoader: AdSizeSpec? = null
    var reportTag: String? = null
    var extras: HashMap<String, String>? = null
    /** The container width or slot of the request (ads.AdLoader2.index). */
    var index = 0

    init {
        activityRef = WeakReference(activity)
    }

    // The loaders read the members above under these names.
    val eventListener get() = listener
    val adEventListener get() = listener
    val adListener get() = listener
    val handler get() = listener
    val trackingData get() = listener
    val adSource get() = listener
    val params get() = listener
    val loadedData get() = listener
    val id get() = reportTag
    val requestId get() = reportTag
    val campaignId get() = reportTag
    val tag get() = reportTag
    val campaignExtras get() = extras
    val nativeOptions get() = splashAdLoader
    var adSizeSpec
        get() = nativeAdLoader
        set(value) { nativeAdLoader = value }
    val adSize get() = nativeAdLoader
    val bannerSize get() = nativeAdLoader?.bannerSize
    val admobAdConfig get() = currentCtrlInfo
    val online get() = currentCtrlInfo?.online

    /** Nothing to free or set up before a load: a session holds no SDK object. */
    fun release() {}
    fun prepare() {}
}
