package app

import app.startup.ServiceProviderFunction
import ko.ijxz.steps.StepRecordViewModel

/**
 * App-wide step access: the one shared [StepRecordViewModel].
 */
object AppSteps {
    @JvmStatic
    fun getLifelongViewModel(): StepRecordViewModel = ServiceProviderFunction()
}
