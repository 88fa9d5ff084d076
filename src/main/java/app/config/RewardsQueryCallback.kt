/*
 * Receives the result of an OkSpin GSpace rewards query and logs the returned orders; a failed
 * query is ignored.
 */
package app.config

import com.spin.ok.gp.OkSpin
import com.spin.ok.gp.model.GSpaceReward
import com.spin.ok.gp.utils.Error
import logging.Logger

class RewardsQueryCallback : OkSpin.QueryGSpaceRewardsCallback {
    override fun onGetGSRewards(reward: GSpaceReward) {
        val orders = reward.orders as List<GSpaceReward.GSpaceOrder?>
        Logger.log("UyvNFU", "onGetGSRewards $orders")
    }

    override fun onGetGSRewardsError(error: Error?) {

    }
}
