package app.ad.listener

import app.settings.ThrottleSettings
import app.throttle.ThrottleCounter

class StepDataTask : ThrottleCounter(ThrottleSettings.baseWindow) {
    /**
     * Limit used by ThrottleCounter, on the base window.
     */
    override fun threshold(): Int {
        return 2
    }
}
