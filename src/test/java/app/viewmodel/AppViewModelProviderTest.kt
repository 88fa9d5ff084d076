package app.viewmodel

import android.os.Looper
import app.data.dao.ServiceHolder
import app.home.DrinkRecordViewModelProvider
import app.home.MainActivity
import app.startup.ServiceProviderFunction
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppViewModelProviderTest {

    @Test
    fun everyScreenGetsTheSameViewModelsForTheLifeOfTheApp() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val steps = ServiceProviderFunction()
        val drink = DrinkRecordViewModelProvider()
        assertSame(drink, ServiceHolder())

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(steps, ServiceProviderFunction())
        assertSame(drink, ServiceHolder())
    }
}
