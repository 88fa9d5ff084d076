package app.user.coins

import app.user.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserCoinViewModelTest {

    @Test
    fun videoRewardsStayWithinTheDailyBudget() {
        val vm = UserCoinViewModel()
        val user = UserEntity().apply { totalVideoRewardCoin = 100_000; leftVideoRewardCoin = 300 }
        vm.userLiveData.value = user
        assertTrue(vm.canEarnMoreReward())
        // one video never pays more than what is left today
        assertEquals(300L, vm.obtainVideoRewardCoins(false))
        vm.addVideoRewardCoins(500L)
        assertEquals(500f, user.coinRate, 0.01f)
        assertEquals(0L, user.leftVideoRewardCoin)
        assertFalse(vm.canEarnMoreReward())
        assertEquals(0L, vm.obtainVideoRewardCoins(false))
        // plain coins (sign-in, new-user envelope) do not touch the budget
        vm.addCoins(200L)
        assertEquals(700f, user.coinRate, 0.01f)
        assertEquals(0L, user.leftVideoRewardCoin)
    }
}
