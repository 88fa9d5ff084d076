/*
 * Checks UserCoinViewModel's coin accounting on a UserEntity placed straight into its live data,
 * with no database. A second test checks that clearing a ViewModelStore ends the background
 * threads the coin and drink view models start for their database loads.
 */
package app.user.coins

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.hydration.record.ui.viewmodel.DrinkRecordViewModel
import app.user.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserCoinViewModelTest {

    @Test
    fun videoRewardsStayWithinTheDailyBudget() {
        val vm = UserCoinViewModel()
        // The daily video budget has 300 coins left out of a total of 100,000.
        val user = UserEntity().apply { totalVideoRewardCoin = 100_000; leftVideoRewardCoin = 300 }
        vm.userLiveData.value = user
        assertTrue(vm.canEarnMoreReward())
        // one video never pays more than what is left today
        assertEquals(300L, vm.obtainVideoRewardCoins(false))
        // All 500 coins are added to coinRate, while the budget left stops at 0 instead of going
        // negative.
        vm.addVideoRewardCoins(500L)
        assertEquals(500f, user.coinRate, 0.01f)
        assertEquals(0L, user.leftVideoRewardCoin)
        assertFalse(vm.canEarnMoreReward())
        assertEquals(0L, vm.obtainVideoRewardCoins(false))
        // plain coins (sign-in, new-user envelope) do not touch the budget
        vm.addCoins(200L)
        // 500 + 200 = 700, with the budget still at 0.
        assertEquals(700f, user.coinRate, 0.01f)
        assertEquals(0L, user.leftVideoRewardCoin)
    }

    @Test
    fun clearedViewModelsEndTheirDatabaseThreads() {
        // Threads are found by name; those alive before the test are subtracted, so threads left
        // by other tests are not counted.
        fun threads(name: String) = Thread.getAllStackTraces().keys.filter { it.name == name }.toSet()
        val before = threads("user_load_thread") + threads("drink_task_thread")
        val store = ViewModelStore()
        val provider = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())
        val user = provider.get(UserCoinViewModel::class.java)
        val drink = provider.get(DrinkRecordViewModel::class.java)
        user.loadUser()
        drink.loadRecordsCount()
        // Waits up to 100 rounds of 20 ms until both live data values arrive, by which point both
        // loader threads have started.
        repeat(100) {
            if (user.userLiveData.value == null || drink.drinkRecordCount.value == null) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            }
        }
        val started = threads("user_load_thread") + threads("drink_task_thread") - before
        // Exactly one new thread of each name.
        assertEquals(2, started.size)
        // Clearing the store clears both view models; each thread then has 5 s to end.
        store.clear()
        started.forEach { it.join(5000); assertFalse(it.name, it.isAlive) }
    }
}
