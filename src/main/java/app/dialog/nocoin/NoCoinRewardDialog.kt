/*
 * Shows a dialog over a fragment's activity with back press enabled and a retry button that only
 * dismisses it; requireActivity throws if the fragment is not attached.
 */
package app.dialog.nocoin

import android.widget.TextView
import app.dialog.base.BaseDialog
import kaye.anz.bi.qd.fe.BaseFragment
import com.cyc.walker.R

class NoCoinRewardDialog(fragment: BaseFragment) : BaseDialog<NoCoinRewardDialog>(fragment.requireActivity(), "javaClass") {

    override fun getContentLayout(): Int = step.counter.smart.walk.android.R.layout.no_coin_reward_dialog

    override fun onCreate() {
        super.onCreate()
        setBackPressEnable(true)

        getContentView().findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            dismiss()
        }
    }

}
