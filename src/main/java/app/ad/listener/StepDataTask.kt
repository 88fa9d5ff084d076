package app.ad.listener

import app.AppSteps
import app.throttle.ThrottleCounter

class StepDataTask : ThrottleCounter(AppSteps.getApp()) {
    /**
     * Limit used by ThrottleCounter, which is bound to the application from AppSteps.
     */
    override fun threshold(): Int {
        return 2
    }
}
