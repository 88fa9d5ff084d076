/*
 * Sends a Firebase Analytics ad_impression event for a shown AppLovin MAX ad, copying its unit id,
 * format name, network and revenue into the event parameters with a fixed USD currency.
 */
package ad.listener

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

// 广告展示时
fun MaxAd.logAdImpression() {
    val firebaseAnalytics = Firebase.analytics
    val params = Bundle()

    params.putString("ad_platform", "appLovin")
    params.putString("ad_unit_name", adUnitId)
    params.putString("ad_format", format.displayName)
    params.putString("ad_source", networkName) // 广告源名称
    params.putDouble("value", revenue)
    params.putString("currency", "USD")

    firebaseAnalytics.logEvent("ad_impression", params)
}
