package app.startup

import app.viewmodel.AppViewModelProvider as SharedViewModelProvider
import ko.ijxz.steps.StepRecordViewModel

/**
 * Resolves the view model from the shared provider on every call instead of caching it here.
 */
object ServiceProviderFunction : () -> StepRecordViewModel {
    override fun invoke(): StepRecordViewModel {
        return SharedViewModelProvider.getInstance().get(StepRecordViewModel::class.java)
    }

}
