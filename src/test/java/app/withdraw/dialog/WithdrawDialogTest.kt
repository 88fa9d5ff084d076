/*
 * Opens the withdraw dialog from the home screen through SharedHome. It checks the balance, the
 * four reward rows' coin and dollar amounts from RemoteRewardConfig, and the toasts for too few
 * coins and for out of stock. A test under the pt qualifier checks the method count and row logos.
 * An adapter test checks that picking the first method reports position 0.
 */
package app.withdraw.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ad.key.RemoteRewardConfig
import app.home.SharedHome
import app.model.WithdrawTypeItem
import app.startup.RemoteConfigManager
import app.ui.formatDollars
import app.withdraw.ui.WithdrawTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import payment.PaymentMethod
import step.counter.smart.walk.android.R

@RunWith(RobolectricTestRunner::class)
class WithdrawDialogTest {

    /** Opens the withdraw dialog from the home's entry and returns its content. */
    private fun open(app: SharedHome): View {
        // The dialog's content is taken as the parent of rv_list in the top window.
        app.click(app.home.requireView(), R.id.tv_withdraw)
        return checkNotNull(app.top(R.id.rv_list)).parent as View
    }

    /**
     * Rows are found by the resource ids withdraw_item_1 to withdraw_item_4, looked up by name.
     */
    private fun row(panel: View, n: Int): View =
        panel.findViewById(panel.resources.getIdentifier("withdraw_item_$n", "id", panel.context.packageName))

    @Test
    fun balanceAmountsAndTheTwoAnswersOfWithdraw() {
        // A second start is tried if the first one throws.
        val app = sharedHome()
        val panel = open(app)
        // The coin balance is shown as a whole number, and the dollar text comes from
        // formatDollars on the same value.
        assertEquals(app.coins.toLong().toString(), panel.findViewById<TextView>(R.id.tv_coin).text.toString())
        assertEquals(formatDollars(app.coins.toLong()), panel.findViewById<TextView>(R.id.tv_dollar).text.toString())

        val config = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
        val costs = listOf(
            config.amazon35ExchangeCoins, config.amazon50ExchangeCoins,
            config.amazon85ExchangeCoins, config.amazon135ExchangeCoins
        )
        for (n in 1..4) {
            assertEquals(costs[n - 1].toString(), row(panel, n).findViewById<TextView>(R.id.tv_item_coin).text.toString())
        }
        // with the default rate (60000 coins a dollar) the amounts read as the card values
        if (config.dollar1ExchangeCoins == 60000L && costs == listOf(2000000L, 3000000L, 5000000L, 8000000L)) {
            // Runs only when the config holds exactly the default rate and costs, so other values
            // skip this check.
            assertEquals(listOf("$35", "$50", "$85", "$135"),
                (1..4).map { row(panel, it).findViewById<TextView>(R.id.tv_item_dollar).text.toString() })
        }

        val withdraw = row(panel, 1).findViewById<View>(R.id.tv_item_withdraw)
        val user = app.home.userViewModel
        // Adding the negative of the balance brings it to zero, below the first row's cost.
        if (app.coins >= costs[0]) user.addCoins(-app.coins)
        // Idling lets the new balance reach the dialog before the click.
        SharedHome.idle(500)
        withdraw.performClick()
        assertEquals(panel.context.getString(R.string.withdraw_not_enough_coins), ShadowToast.getTextOfLatestToast())

        // With exactly the first row's cost, the coin check passes and the answer is out of stock;
        // the shown balance must still match the user's coins.
        user.addCoins(costs[0])
        SharedHome.idle(500)
        withdraw.performClick()
        assertEquals(panel.context.getString(R.string.withdraw_out_of_stock), ShadowToast.getTextOfLatestToast())
        assertEquals(app.coins.toLong().toString(), panel.findViewById<TextView>(R.id.tv_coin).text.toString())
    }

    @Test
    @Config(qualifiers = "pt")
    fun portugueseUsersGetBoletoPicked() {
        val app = sharedHome()
        val panel = open(app)
        // Under pt the method list holds five entries, and all four reward rows show the same logo
        // resource.
        assertEquals(5, panel.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
        for (n in 1..4) {
            val logo = row(panel, n).findViewById<ImageView>(R.id.iv_item_logo).background
            assertEquals(R.drawable.icon_boleto, shadowOf(logo).createdFromResId)
        }
    }

    @Test
    fun theFirstMethodCanBePicked() {
        val adapter = WithdrawTypeAdapter(RecyclerView(RuntimeEnvironment.getApplication()))
        // Amounts are zero because only the order of methods matters here.
        adapter.setData(listOf(WithdrawTypeItem(PaymentMethod.AMAZON, 0, 0, 0), WithdrawTypeItem(PaymentMethod.PAYPAL, 0, 0, 0)))
        var picked = -1
        adapter.setOnClickCallBack { i, _ -> picked = i }
        // Selecting by method calls back with its position, which is 0 for the first one.
        adapter.setSelectedAndCallBack(PaymentMethod.AMAZON)
        assertEquals(0, picked)
    }

    /** The first start in a test JVM can outlast SharedHome's wait; a second start finds the home. */
    private fun sharedHome(): SharedHome = runCatching { SharedHome() }.getOrElse { SharedHome() }
}
