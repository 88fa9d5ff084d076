/*
 * Lets code that expects a () -> StepRecordViewModel call this object like a function; each call
 * asks AppViewModelProvider.getInstance() for the view model.
 */
package app.startup

import app.viewmodel.AppViewModelProvider
import ko.ijxz.steps.StepRecordViewModel

/**
 * Resolves the view model from the shared provider on every call instead of caching it here.
 */
object StepRecordViewModelProvider : () -> StepRecordViewModel {
    override fun invoke(): StepRecordViewModel {
        return AppViewModelProvider.getInstance().get(StepRecordViewModel::class.java)
    }

}
