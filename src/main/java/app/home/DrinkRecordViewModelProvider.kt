/*
 * Supplies the DrinkRecordViewModel from the app-wide view model provider, so callers share
 * whatever instance that provider holds.
 */
package app.home

import app.hydration.record.ui.viewmodel.DrinkRecordViewModel
import app.viewmodel.AppViewModelProvider

object DrinkRecordViewModelProvider: () -> DrinkRecordViewModel {
    override fun invoke(): DrinkRecordViewModel {
        return AppViewModelProvider.getInstance().get(DrinkRecordViewModel::class.java)
    }
}
