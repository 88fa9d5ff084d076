/*
 * Checks the daily reward view model's limits: the expand offer's multiple and size against the
 * amount and the daily cap, the hot-boot envelope cap, and how claimed steps and coins move from
 * pending to received. Each test builds a new view model and calls dailyRefresh first, so every
 * test starts from a reset day.
 */
package app.dailyreward

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailyRewardViewModelTest {

    private lateinit var vm: DailyRewardViewModel

    @Before
    fun setUp() {
        vm = DailyRewardViewModel()
        // dailyRefresh clears the day's counters, and the tests call it again mid-test to show the
        // caps lifting on a new day.
        vm.dailyRefresh()
    }

    @Test
    fun expandTiersFollowTheAmountAndStopAtTheDailyCap() {
        // 501..2000 pays five times, above that twice, as a whole multiple of the base
        assertEquals(5, vm.obtainNextExpandCoins(1000).multiple)
        // 1000 falls in the 501..2000 tier, so the offer is 1000 × 5 = 5000.
        assertEquals(5000L, vm.obtainNextExpandCoins(1000).totalCoins)
        // 3000 is above 2000, so the multiple drops to 2 and the offer is 3000 × 2 = 6000.
        assertEquals(6000L, vm.obtainNextExpandCoins(3000).totalCoins)
        // near the cap the offer shrinks to what is left: 2000 of 100000
        vm.addExpandCoins(98_000L)
        assertEquals(2000L, vm.obtainNextExpandCoins(1000).totalCoins)
        vm.addExpandCoins(2_000L)
        assertEquals(0L, vm.obtainNextExpandCoins(1000).totalCoins)
        // a new day lifts the cap again
        vm.dailyRefresh()
        assertEquals(5000L, vm.obtainNextExpandCoins(1000).totalCoins)
    }

    @Test
    fun hotBootEnvelopesStopWhenTheDailyCapCannotCoverTheBiggestReward() {
        // After 26000 coins the rest of the cap still covers the biggest envelope, and one more
        // coin tips it, so the boundary lies between 26000 and 26001.
        vm.addHotBootCoins(26_000f)
        assertTrue(vm.canEarnMoreHotBootCoins())
        vm.addHotBootCoins(1f)
        assertFalse(vm.canEarnMoreHotBootCoins())
        vm.dailyRefresh()
        assertTrue(vm.canEarnMoreHotBootCoins())
    }

    @Test
    fun claimedCoinsMoveFromPendingToReceived() {
        vm.onStepChanged(step.data.StepData().apply { stepCount = 1200 })
        val pending = vm.dailyPendingCoinLiveData.value!!
        assertTrue(pending > 0)
        // Claiming 3000 coins for the pending 1200 steps moves both into the received values and
        // leaves no steps pending.
        vm.updateStepAndCoinLiveData(3000L)
        assertEquals(1200L, vm.dailyReceivedStepLiveData.value)
        assertEquals(3000f, vm.dailyReceivedCoinLiveData.value!!, 0.01f)
        assertEquals(0L, vm.dailyPendingStepLiveData.value)
        // later steps are pending on top of what was received
        vm.onStepChanged(step.data.StepData().apply { stepCount = 1500 })
        // 1500 reported steps minus the 1200 already received leaves 300 pending.
        assertEquals(300L, vm.dailyPendingStepLiveData.value)
    }
}
