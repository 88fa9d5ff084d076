/*
 * Chooses, when the fragment is created, whether to wait for the splash screen or go straight to
 * the main tab screen. The first creation in the process posts a splash event and navigates from
 * its callback with a first-cold-start flag. Later creations navigate at once without the flag.
 */
package app.walk.ui.module.launch.splash.page

import android.os.Bundle
import config.FeatureFlags
import kaye.anz.bi.qd.fe.BaseFragment
import core.ui.screen.home.tab.mine.fragment.SplashView
import step.counter.smart.walk.android.R
import app.ui.runOnMain
import app.dialog.base.MainTabFragment

class SplashFragment : BaseFragment() {
    companion object {
        // only the first entry in this process goes through the splash screen
        private var sIsFirstEnter = true
    }
    private fun dispatchToMain(firstColdBoost: Boolean) {
        // The splash callback can run after the fragment is detached, so navigation is skipped
        // then.
        if (isAdded) {
            val argv = Bundle()
            argv.putBoolean(MainTabFragment.KEY_FIRST_COLD_BOOST, FeatureFlags.isEnabled() && firstColdBoost)
            navigate(R.id.action_to_main, argv)
        }
    }
    fun enterHome(firstColdBoost: Boolean){
        dispatchToMain(firstColdBoost)
        SplashView.setSplashDone(true)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runOnMain {
            if (context != null) {
                if (sIsFirstEnter) {
                    SplashView.postSplashEvent(true) {
                        enterHome(true)
                    }
                    // Cleared right after posting, before the callback runs, so any re-creation
                    // skips the splash.
                    sIsFirstEnter = false
                } else {
                    enterHome(false)
                }
            }
        }
    }
}
