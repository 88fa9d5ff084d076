/*
 * Wraps the attribution SDK: preInit hands it an EventReporter that forwards SDK events to
 * ThinkingTracker. initSdk then starts the SDK and registers a BuyUserCallback. When a source
 * record arrives, that callback writes user properties and reports how long the check took and
 * what it decided. Buy-user status combines the SDK's record with a locally stored share flag.
 */
package tracking

import android.content.Context
import app.analytics.StatisticsReporter
import app.context.AppContextHolder
import source.SourceRecord
import com.cs.bd.buychannel.SdkInitParams
import com.cs.bd.buychannel.SourceTrack
import core.SourceListener
import listener.EventCallback
import org.json.JSONObject
import userdata.UserPrefs
import step.counter.smart.walk.android.R
import thinking.tracking.ThinkingTracker

/**
 * Every member delegates to the shared SourceTrack.get instance, so all of them see the same
 * attribution state.
 */
object SourceTracker {

    /**
     * 是否已经完成来源识别
     */
    fun isSourceIdentified() = SourceTrack.get.isIdentified()

    /**
     * 判断当前用戶是否为买量用户，或者是来自分享的用戶
     */
    fun isBuyUserOrShare(): Boolean {
        // The share flag defaults to false, so a missing preference relies on the SDK result
        // alone.
        return SourceTrack.get.sourceBean.isBuyUser() || UserPrefs.store.get("key_is_app_from_share", false)
    }

    /**
     * 获取用戶来源的code
     */
    fun getSourceCode(): Int {
        return SourceTrack.get.sourceBean.sourceCode()
    }

    /**
     * 注册来源回调
     */
    fun registerCallback(listener: SourceListener) {
        SourceTrack.get.registerSourceListener(listener)
    }

    fun preInit(context: Context) {
        SourceTrack.get.preInit(
            context,
            false,
            context.getString(R.string.af_id),
            EventReporter()
        )
    }

    fun initSdk(context: Context) {
        val initParams = SdkInitParams.Builder()
            .funId(context.getString(R.string.key_45_id).toInt())
        // The distinct id is added only when ThinkingTracker has one.
        ThinkingTracker.getDistinctId()?.also {
            initParams.taDistinctId(it)
        }

        // Taken before init, so the elapsed time covers initialisation plus the wait for the
        // callback.
        val startTime = System.currentTimeMillis()
        // Uses the current activity when one is held, otherwise the application context.
        SourceTrack.get.init(AppContextHolder.activity ?: AppContextHolder.appContext, initParams.build())
        registerCallback(BuyUserCallback(startTime))
    }

    class BuyUserCallback(private val startTime: Long) : SourceListener {

        /**
         * Errors are dropped: no user properties or events are sent.
         */
        override fun onSourceError(errorMessage: String) {
        }

        override fun onSourceBean(bean: SourceRecord) {
            val userSet = JSONObject().apply {
                put("site_id", bean.siteId())
                put("buy_user", bean.isBuyUser())
                // A null channel becomes "unknown" and a null campaign becomes an empty string.
                put("utm_channel", bean.utmChannel() ?: "unknown")
                put("utm_campaign", bean.utmCampaign() ?: "")
            }
            ThinkingTracker.userSet(userSet)

            // Elapsed seconds as text, e.g. 2500 ms gives "2.5".
            val onceTimeConsuming = ((System.currentTimeMillis() - startTime) / 1000f).toString()
            if (bean.isTimeout()) {
                StatisticsReporter.report("2", "buyuser_judge_request", extraMsg = "AF Timeout!")
            } else {
                StatisticsReporter.report("1", "buyuser_judge_request")
            }
            // Timeout is tested first, so a timed-out record reports "3" even when isBuyUser is
            // true.
            StatisticsReporter.report(
                when {
                    bean.isTimeout() -> "3"
                    bean.isBuyUser() -> "1"
                    else -> "2"
                },
                "buyuser_judge_result", appReportValue = onceTimeConsuming
            )
        }
    }


    class EventReporter : EventCallback {
        override fun trackEvent(eventName: String, properties: JSONObject) {
            ThinkingTracker.trackEvent(eventName, properties)
        }
    }
}
