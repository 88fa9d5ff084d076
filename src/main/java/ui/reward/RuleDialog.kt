/*
 * Shows the rule layout in a dialog that back press can close, tagged with its class name unless
 * another tag is given.
 */
package ui.reward

import app.dialog.base.BaseDialog
import kaye.anz.bi.qd.fe.BaseFragment
import step.counter.smart.walk.android.R

class RuleDialog(fragment: BaseFragment, tag: String = RuleDialog::class.java.name) : BaseDialog<RuleDialog>(fragment.requireActivity(), tag) {

    override fun getContentLayout(): Int = R.layout.rule_dialog

    override fun onCreate() {
        super.onCreate()
        setBackPressEnable(true)
    }
}
