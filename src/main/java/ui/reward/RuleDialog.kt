package ui.reward

import app.dialog.base.BaseDialog
import basic.page.nav.host.fragment.BaseFragment
import step.counter.smart.walk.android.R

class RuleDialog(fragment: BaseFragment) : BaseDialog<RuleDialog>(fragment.requireActivity(), RuleDialog::class.java.name) {

    override fun getContentLayout(): Int = R.layout.rule_dialog

    override fun onCreate() {
        super.onCreate()
        // Enables the back key for this dialog; the content comes entirely from the layout.
        setBackPressEnable(true)
    }
}
