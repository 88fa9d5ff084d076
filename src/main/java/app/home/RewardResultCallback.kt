package app.home

import app.dialog.base.BaseDialog

class RewardResultCallback(
    private val homeFragment: HomeFragment,
    private val steps: Long,
    private val coins: Long
): (BaseDialog<*>, Boolean) -> Unit {
    /**
     * Runs the count-down of steps and coins. Which dialog closed and isEvent are
     * ignored.
     */
    override fun invoke(dialog: BaseDialog<*>, isEvent: Boolean) {
        homeFragment.startNumAnimation(this.steps, this.coins)
    }
}
