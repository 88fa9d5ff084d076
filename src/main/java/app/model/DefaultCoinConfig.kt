/*
 * A ThrottleCounter over the base window whose threshold is fixed at 8.
 */
package app.model

import app.throttle.ThrottleCounter
import app.settings.ThrottleSettings

class DefaultCoinConfig : ThrottleCounter(ThrottleSettings.baseWindow) {
    override fun threshold(): Int = 8
}
