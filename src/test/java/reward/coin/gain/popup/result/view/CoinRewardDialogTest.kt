/*
 * Shows the new-user envelope for 800 coins on a shared home and taps receive. It checks the
 * balance, the cleared show flag and the +800 coin card that follows. It then taps that card's
 * gain-more button and checks that the extra amount printed on the card is credited. The home is
 * kept in started so that tearDown finishes it even when an assertion fails.
 */
package reward.coin.gain.popup.result.view

import android.widget.TextView
import app.ad.scene.BoostType
import app.home.SharedHome
import app.reward.dialog2.EnvelopeRewardDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import step.counter.smart.walk.android.R
import userdata.UserPrefs

@RunWith(RobolectricTestRunner::class)
class CoinRewardDialogTest {

    private var started: SharedHome? = null

    @After
    fun tearDown() {
        started?.finish()
    }

    @Test
    fun envelopeCreditsItsCoinsThenTheCoinDialogGetsMoreFromAVideo() {
        val app = SharedHome().also { started = it }
        val before = app.coins
        val envelope = EnvelopeRewardDialog(app.home, 800, BoostType.NEW_USER_ENVELOPE, app.home.fragmentTag)
        envelope.show()
        SharedHome.idle(500)
        envelope.contentView.findViewById<android.view.View>(R.id.tv_receive).performClick()
        app.settle()
        assertEquals("toast: ${app.lastToast}", before + 800, app.coins, 0.5f)
        assertFalse(UserPrefs.store.get("key_need_show_new_user_envelope", true))

        val gainMore = checkNotNull(app.top(R.id.tv_gain_more_coins))
        val card = gainMore.parent as android.view.View
        assertEquals("+800", card.findViewById<TextView>(R.id.tv_coin).text.toString())
        val user = app.home.userViewModel.userLiveData.value!!
        val leftBefore = user.leftVideoRewardCoin
        val beforeMore = app.coins
        gainMore.performClick()
        app.settle()
        val more = card.findViewById<TextView>(R.id.tv_coin).text.toString().removePrefix("+").toLong()
        assertEquals(beforeMore + more, app.coins, 0.5f)
        // This is checked only when the user has a video reward budget: the amount left falls by
        // the credited coins and stops at 0. For example, 300 left and 500 credited gives 0.
        if (user.totalVideoRewardCoin > 0) assertEquals(maxOf(0L, leftBefore - more), user.leftVideoRewardCoin)
    }
}
