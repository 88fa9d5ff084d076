package app.home

import reward.coin.gain.popup.result.view.CoinRewardDialog

/**
 * Button action that only dismisses the reward dialog it was built with.
 */
class DismissDialogAction4(private val dialog: CoinRewardDialog): () -> Unit {
    override fun invoke() {
        this.dialog.dismiss()
    }
}
