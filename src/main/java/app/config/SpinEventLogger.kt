/*
 * Listens to OkSpin lifecycle events and writes each one to the log under a single tag, except the
 * icon callbacks, which are left empty. The class is open so a subclass can override single
 * callbacks and keep the logging for the rest. Closing the interactive placement is the only event
 * that does more than log: it starts a GSpace rewards query whose answer goes to
 * RewardsQueryCallback.
 */
package app.config

import com.spin.ok.gp.OkSpin
import com.spin.ok.gp.utils.Error
import logging.Logger

open class SpinEventLogger : OkSpin.SpinListener {
    override fun onIconClick(placement: String) {

    }

    override fun onGSpaceClose(placementId: String) {
        Logger.log("UyvNFU", "onGSpaceClose: ")
    }

    override fun onGSpaceOpen(placementId: String) {
        Logger.log("UyvNFU", "onGSpaceOpen: $placementId")
    }

    override fun onUserInteraction(placementId: String, interaction: String) {
        Logger.log("UyvNFU", "onUserInteraction: placementId $placementId interaction$interaction")
    }

    /**
     * Both error fields are read with safe calls, so a null error is logged as null instead of
     * throwing.
     */
    override fun onOfferWallOpenFailed(placementId: String?, error: Error?) {
        Logger.log("UyvNFU", "onOfferWallOpenFailed: $placementId  ${error?.code} ${error?.msg}")
    }

    override fun onOfferWallOpen(placementId: String) {
        Logger.log("UyvNFU", "onOfferWallOpen: ")
    }

    override fun onOfferWallClose(placementId: String) {
        Logger.log("UyvNFU", "onOfferWallClose: $placementId")
    }

    override fun onInteractiveOpenFailed(placementId: String?, error: Error?) {
        Logger.log("UyvNFU", "onInteractiveOpenFailed: $placementId  ${error?.code} ${error?.msg}")
    }

    override fun onInteractiveOpen(placement: String) {
        Logger.log("UyvNFU", "onInteractiveOpen: ")
    }

    override fun onInteractiveClose(placement: String) {
        Logger.log("UyvNFU", "onInteractiveClose: ")
        // Each close issues its own query with a new callback object, so repeated closes produce
        // one query each.
        OkSpin.queryGSpaceRewards(RewardsQueryCallback())
    }

    override fun onInitSuccess() {
        Logger.log("UyvNFU", "onInitSuccess: ")
    }

    override fun onInitFailed(error: Error?) {
        Logger.log("UyvNFU", "onInitFailed: ")
    }

    override fun onIconLoadFailed(placementId: String?, error: Error?) {

    }

    override fun onIconReady(placement: String) {

    }

    override fun onIconShowFailed(placementId: String?, error: Error?) {

    }

    override fun onGSpaceOpenFailed(placementId: String?, error: Error?) {
        Logger.log("UyvNFU", "onGSpaceOpenFailed: $placementId code ${error?.code} msg ${error?.msg}")
    }
}
