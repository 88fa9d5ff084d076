/*
 * A dialog-close callback that starts the fragment's number animation. It uses the expand dialog's
 * totalExpandCoins, read when the callback runs rather than when it is built.
 */
package app.home

import app.dialog.base.BaseDialog
import app.ui.coin.ExpandCoinDialog

class ExpandResultCallback(
    private val homeFragment: HomeFragment,
    private val steps: Long,
    private val expandDialog: ExpandCoinDialog
): (BaseDialog<*>, Boolean) -> Unit {
    override fun invoke(dialog: BaseDialog<*>, isEvent: Boolean) {
        this.homeFragment.startNumAnimation(
            this.steps,
            this.expandDialog.totalExpandCoins
        )
    }
}
