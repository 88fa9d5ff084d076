package app.data.dao

import app.viewmodel.AppViewModelProvider
import app.hydration.record.ui.viewmodel.DrinkRecordViewModel

/**
 * Supplies the [DrinkRecordViewModel] from the app's view model provider.
 */
object ServiceHolder : () -> DrinkRecordViewModel {
    /**
     * Each call asks the provider again instead of keeping the view model here.
     */
    override fun invoke(): DrinkRecordViewModel {
        return AppViewModelProvider.getInstance().get(DrinkRecordViewModel::class.java)
    }
}
