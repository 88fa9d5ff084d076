/*
 * Connects the app to the OkSpin SDK. init registers a listener, starts the SDK if needed and
 * passes on the user id once a user is loaded. The listener sets initialized and posts to
 * initializedLiveData when init succeeds, and the availability flags read that flag together with
 * the remote okspinPlan. The click handlers use the plan to choose the interactive or GSpace
 * placement, and each open call hands its readiness to a shared singleton callback that reports
 * statistics. init must run before any open call, since both open calls read the lateinit context.
 */
package app.ads2

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.ad.AdLauncher
import app.analytics.StatisticsReporter
import app.config.SpinEventLogger
import logging.Logger
import app.user.UserEntity
import app.user.coins.UserCoinViewModel
import app.viewmodel.AppViewModelProvider
import com.spin.ok.gp.OkSpin
import com.spin.ok.gp.utils.Error
import step.counter.smart.walk.android.R

@SuppressLint("StaticFieldLeak")
object OkSpinManager {
    /**
     * Set by init. The open calls read placement ids from it and throw if it was never set.
     */
    lateinit var context: Context

    /**
     * Only the listener's onInitSuccess sets this, and nothing here resets it.
     */
    @JvmField
    var initialized = false
    /**
     * Receives true from onInitSuccess, so observers learn when the SDK is ready.
     */
    val initializedLiveData = MutableLiveData<Boolean>()
    /**
     * True only after SDK init succeeds and okspinPlan is 0, 1 or 2. Any other plan value turns
     * OkSpin off.
     */
    val isAdLoadable: Boolean
        get() {
            return initialized && AdLauncher.getConfig().okspinPlan in 0..2
        }
    /**
     * Only plan 2 gives true here; plans 0 and 1 give false.
     */
    val isVipOnly: Boolean
        get() {
            return initialized && AdLauncher.getConfig().okspinPlan == 2
        }
    val isAdShowable: Boolean
        get() {
            return initialized && AdLauncher.getConfig().okspinPlan in 0..2
        }

    fun init(context: Context) {
        this.context = context
        // The listener is registered before initSDK so that it receives the init success callback.
        OkSpin.setListener(OkSpinListener())
        // Init is skipped when the SDK says it has already started. A repeat call then only
        // replaces the listener and context and adds another user observer.
        if (!OkSpin.isInit()) {
            OkSpin.initSDK(context.getString(R.string.ok_spin_app_id))
        }
        // Hands the user id to OkSpin once the first user arrives, then stops observing
        AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java).userLiveData.observeForever(object : Observer<UserEntity?> {
            override fun onChanged(user: UserEntity?) {
                // Null emissions are ignored, so the observer stays attached until a real user
                // arrives.
                if (user != null) {
                    AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java).userLiveData.removeObserver(this)
                    OkSpin.setUserId(user.userId)
                }
            }
        })
        OkSpin.debug(false)
    }

    /**
     * Plans 0 and 2 open the interactive placement and plan 1 opens GSpace. Any other plan opens
     * nothing and reports nothing.
     */
    fun onHomeClick() {
        when (AdLauncher.getConfig().okspinPlan) {
            0, 2 -> openInteractive(InteractiveClick.Companion.instance)
            1 -> openGSpace(GSpaceClick.Companion.instance)
        }
    }

    fun onCoinClick() {
        openInteractive(CoinRewardClick.Companion.instance)
    }

    /**
     * Plan 2 is routed differently from the home entry. With plan 2, home opens the interactive
     * placement but task opens GSpace.
     */
    fun onTaskClick() {
        when (AdLauncher.getConfig().okspinPlan) {
            0 -> openInteractive(InteractiveTaskClick.Companion.instance)
            1, 2 -> openGSpace(GSpaceTaskClick.Companion.instance)
        }
    }

    /**
     * Opens GSpace only when the SDK says it is ready. It still passes that readiness to the
     * callback, so a not-ready attempt is reported too.
     */
    fun openGSpace(callback: (Boolean) -> Unit) {
        val gSpaceId = context.getString(R.string.ok_spin_gspace_id)
        val isGSpaceReady = OkSpin.isGSpaceReady(gSpaceId)
        Logger.log("UyvNFU", "OkSpin.isGSpaceReady $isGSpaceReady gSpaceId:$gSpaceId")
        if (isGSpaceReady) {
            OkSpin.openGSpace(gSpaceId)
        }
        callback.invoke(isGSpaceReady)
    }

    fun openInteractive(callback: (Boolean) -> Unit) {
        val interactiveId = context.getString(R.string.ok_spin_interactive_id)
        val isInteractiveReady = OkSpin.isInteractiveReady(interactiveId)
        Logger.log("UyvNFU", "OkSpin.isInteractiveReady $isInteractiveReady interactiveId:$interactiveId")
        if (isInteractiveReady) {
            OkSpin.openInteractive(interactiveId)
        }
        callback.invoke(isInteractiveReady)
    }

    /**
     * The first report argument marks the entry point: coin reports "1", home "2" and task "3".
     * Type "1" marks the interactive path and type "2" the GSpace path. Only a ready open also
     * reports home_get_coin.
     */
    class CoinRewardClick : (Boolean) -> Unit {
        companion object {
            @JvmField
            val instance = CoinRewardClick()
        }

        override fun invoke(isReady: Boolean) {
            if (isReady) {
                StatisticsReporter.report(event = "home_get_coin", type = "5")
            }
            StatisticsReporter.report("1", "okspin_home_click", type = "1", result = if (isReady) "1" else "0")
        }
    }

    class InteractiveClick : (Boolean) -> Unit {
        companion object {
            @JvmField
            val instance = InteractiveClick()
        }

        override fun invoke(isReady: Boolean) {
            StatisticsReporter.report("2", "okspin_home_click", type = "1", result = if (isReady) "1" else "0")
        }
    }

    class GSpaceClick : (Boolean) -> Unit {
        companion object {
            @JvmField
            val instance = GSpaceClick()
        }

        override fun invoke(isReady: Boolean) {
            StatisticsReporter.report("2", "okspin_home_click", type = "2", result = if (isReady) "1" else "0")
        }
    }

    class InteractiveTaskClick : (Boolean) -> Unit {
        companion object {
            @JvmField
            val instance = InteractiveTaskClick()
        }

        override fun invoke(isReady: Boolean) {
            StatisticsReporter.report("3", "okspin_home_click", type = "1", result = if (isReady) "1" else "0")
        }
    }

    class GSpaceTaskClick : (Boolean) -> Unit {
        companion object {
            @JvmField
            val instance = GSpaceTaskClick()
        }

        override fun invoke(isReady: Boolean) {
            StatisticsReporter.report("3", "okspin_home_click", type = "2", result = if (isReady) "1" else "0")
        }
    }

    /**
     * Each override calls the SpinEventLogger base first and then reports its own statistics
     * event.
     */
    class OkSpinListener : SpinEventLogger() {
        override fun onInitSuccess() {
            super.onInitSuccess()
            initialized = true
            initializedLiveData.value = true
        }

        override fun onInteractiveOpen(placement: String) {
            super.onInteractiveOpen(placement)
            StatisticsReporter.report(event = "okspin_ads_open")
        }

        override fun onInteractiveClose(placement: String) {
            super.onInteractiveClose(placement)
            StatisticsReporter.report(event = "okspin_ads_close")
        }

        override fun onInteractiveOpenFailed(placementId: String?, error: Error?) {
            super.onInteractiveOpenFailed(placementId, error)
            StatisticsReporter.report(event = "okspin_ads_open_fail")
        }

        override fun onUserInteraction(placementId: String, interaction: String) {
            super.onUserInteraction(placementId, interaction)
            // Only play and click interactions are reported. Any other interaction string goes to
            // the base only.
            if ("INTERACTIVE_PLAY" == interaction) {
                StatisticsReporter.report(event = "okspin_ads_play_show")
            } else if ("INTERACTIVE_CLICK" == interaction) {
                StatisticsReporter.report(event = "okspin_ads_play_click")
            }
        }
    }
}
