package app.home

import app.dialog.base.BaseDialog

class CoinAnimationCallback(
    private val homeFragment: HomeFragment,
    private val oldCoins: Long,
    private val newCoins: Long
): (BaseDialog<*>, Boolean) -> Unit {
    /**
     * Animates the coin count from oldCoins to newCoins. Which dialog closed and isEvent are
     * ignored.
     */
    override fun invoke(dialog: BaseDialog<*>, isEvent: Boolean) {
        this.homeFragment.startNumAnimation(this.oldCoins, this.newCoins)
    }
}
