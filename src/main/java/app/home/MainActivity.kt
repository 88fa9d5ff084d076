/*
 * Hosts the main layout and routes app-wide UI events to its overlay layers. Event-bus dialog
 * events show or dismiss dialogs in the dialog container, and splash events show or hide the
 * splash ad layer. The back key is offered in turn to blocking overlays, the dialog container and
 * the current nav fragment. Lifecycle callbacks register and release the event bus, the task
 * dispatcher, the step counter listener and the ad SDK. onStop saves the current step count and
 * time.
 */
package app.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import base.screen.window.immersive.status.bar.activity.BaseActivity
import kaye.anz.bi.qd.fe.BaseFragment
import app.calendar.DateUtils
import app.context.AppContextHolder
import app.dialog.DialogOverlayLayout
import app.dialog.base.BaseDialog
import app.dialog.manager.DialogManager
import vc.TaskDispatcher
import app.language.LanguageUtils
import logging.Logger
import userdata.UserPrefs
import core.ui.screen.home.tab.mine.fragment.SplashView
import app.module.steps.data.sensor.counter.StepCounter
import app.step.StepListener
import app.task.SplashEvent
import app.ui.getNavChildFragment
import app.ui.widget.overlay.block.BlockView
import app.ui.widget.CoinFountainView
import com.cyc.walker.R.id
import com.ironsource.mediationsdk.IronSource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import step.counter.smart.walk.android.R
import thinking.tracking.DialogInfo

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log("OIcalGBV", "getLanguage : " + LanguageUtils.getLanguage(this))
        // The @Subscribe methods below receive events only while this registration lasts, and
        // onDestroy undoes it.
        EventBus.getDefault().register(this)
        AppContextHolder.attachActivity(this)
        TaskDispatcher.onCreate(this)
        // The dialog container, splash layer and animation layer looked up later all come from
        // this layout.
        setContentView(R.layout.activity_main)
        // This pairs with unregisterListener in onDestroy, so the listener lives exactly as long as
        // this activity.
        StepCounter.registerListener();
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        DialogManager.dismissForActivity(this)
        TaskDispatcher.onDestroy(this)
        StepCounter.unregisterListener();
    }

    override fun onBackPressed() {
        // Back is swallowed while a blocking overlay or the splash is visible, so nothing
        // underneath can be dismissed or navigated.
        if (BlockView.hasVisibleInstance() || SplashView.isSplashVisible()) {
            return
        }

        // Back is also ignored while the coin animation layer is on screen.
        if (findViewById<CoinFountainView>(id.animation_layer).visibility == View.VISIBLE) {
            return
        }

        var consume = false
        // The dialog container gets the first chance only when it is visible, and its return value
        // tells whether it handled the key.
        if (findViewById<DialogOverlayLayout>(id.dialog_container).visibility == View.VISIBLE) {
            consume = findViewById<DialogOverlayLayout>(id.dialog_container).dispatchBackPress()
        }

        if (!consume) {
            val navHost = getNavChildFragment()
            // Only a BaseFragment nav child can consume back; any other fragment falls through to
            // default handling.
            if (navHost is BaseFragment) {
                consume = navHost.onBackPressed()
            }
        }

        if (!consume) {
            // Default back handling runs only when no layer above took the key.
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDialogEvent(event: DialogInfo) {
        when (event.dialogType) {
            BaseDialog.TYPE_SHOW -> {
                // The container is made visible before the dialog is added, and that visibility is
                // what lets onBackPressed route back presses to it.
                findViewById<DialogOverlayLayout>(id.dialog_container).visibility = View.VISIBLE
                findViewById<DialogOverlayLayout>(id.dialog_container).showDialog(event.dialog)
            }

            BaseDialog.TYPE_DISMISS -> {
                // Dismissing does not hide the container here; its visibility is left as it is.
                findViewById<DialogOverlayLayout>(id.dialog_container).dismissDialog(event.dialog)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSplashEvent(event: SplashEvent) {
        // Id 1 shows the splash layer with the event's running flag and callback, and id 2 hides
        // it; any other id is ignored.
        when (event.id) {
            1 -> {
                findViewById<SplashView>(id.splash_ad_layer).show(event.running, event.callback)
            }
            2 -> {
                findViewById<SplashView>(id.splash_ad_layer).hide(event.running, true)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        TaskDispatcher.onWindowFocusChanged(hasFocus)
    }

    override fun onResume() {
        super.onResume()
        // The splash layer gets the activity's start, resume and stop callbacks passed on to it.
        findViewById<SplashView>(id.splash_ad_layer).onResume()
        IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onStart() {
        super.onStart()
        findViewById<SplashView>(id.splash_ad_layer).onStart()
    }

    override fun onStop() {
        super.onStop()
        findViewById<SplashView>(id.splash_ad_layer).onStop()

        // The step count comes from a new StepListener, and the count and the time are each
        // written and applied separately.
        UserPrefs.store
            .put("key_lsat_step_count_on_stop", StepListener().getStepCount())
            .applyChanges()

        UserPrefs.store
            .put("key_lsat_record_time", DateUtils.dateHelper.getCurrentTimeMillis())
            .applyChanges()
    }
}
