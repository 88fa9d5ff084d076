/*
 * Walks the drink page from the home. It opens the page through the home row whose button reads
 * home_item_to_drink, drinks the guided cup, and collects the coin cup through its dialog and
 * video. It then leaves, clears the view-model store and reopens the page to check that the day's
 * drinks are read back. Cell indexes come from state: todaysDrinks counts today's database rows,
 * so cell before is the next cup to drink, and key_drink_coin_finish_count picks the cup whose
 * coin is due.
 */
package vu.opl.ys.wn.vx.drink

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ad.key.RemoteRewardConfig
import app.drink.state.DrinkState
import app.drink.ui.DrinkCoinLayout
import app.home.SharedHome
import app.startup.RemoteConfigManager
import app.ui.widget.DrinkGridItem
import app.viewmodel.AppViewModelProvider
import app.walker.ui.main.home.widget.item.HomeItemView
import msd.hplh.ab.rgj.hwp.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import step.counter.smart.walk.android.R
import userdata.UserPrefs
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DrinkFragmentTest {

    @Test
    fun homeDrinkEntryRecordsTheGuidedCupAndTheCoinCupPaysAndTheCountSurvivesARestart() {
        val app = sharedHome()
        val before = todaysDrinks()
        var page = openFromHome(app)
        var cells = cells(page)
        // With 2 cups drunk today, cells 0 and 1 are drunk and cell 2 is the one guided to.
        assertTrue(idleUntil { cells[before].drinkState == DrinkState.GUIDE_TO_DRINK })

        cells[before].performClick()
        assertTrue(idleUntil { todaysDrinks() == before + 1 })
        assertEquals(DrinkState.HAD_DRUNK, cells[before].drinkState)
        assertEquals(DrinkState.GUIDE_TO_DRINK, cells[before + 1].drinkState)
        val collected = UserPrefs.store.get("key_drink_coin_finish_count", 0)
        // The coin cup is indexed by coins collected, not by drinks: with 1 coin collected it is
        // cell 1 even after 3 drinks.
        val coinCup = cells[collected]
        assertEquals(CoinState.COIN_SHAKING, coinCup.coinState)

        // The coin cup opens the coin dialog; its rewarded video credits the drink reward.
        val reward = (RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig).drinkWaterCoinReward
        coinCup.performClick()
        SharedHome.idle(500)
        val receive = app.top(R.id.tv_receive)
        assertNotNull(receive)
        val coins = app.coins
        receive!!.performClick()
        SharedHome.idle(3000)
        assertEquals(coins + reward, app.coins, 0.5f)
        assertEquals(collected + 1, UserPrefs.store.get("key_drink_coin_finish_count", 0))
        assertEquals(CoinState.COIN_HIDE, coinCup.coinState)
        assertEquals(
            page.getString(R.string.drink_num_cup, collected + 1),
            page.requireView().findViewById<TextView>(R.id.tv_every_drink_amount).text.toString()
        )

        // A restart: the page and its view model are built again and read the day's drinks back.
        page.requireView().findViewById<View>(R.id.tv_back_drink).performClick()
        SharedHome.idle(500)
        // Clearing the store forces a new view model, so the reopened page must read the counts
        // back rather than reuse ones held in memory.
        AppViewModelProvider.viewModelStore.clear()
        page = openFromHome(app)
        cells = cells(page)
        assertTrue(idleUntil { cells[before + 1].drinkState == DrinkState.GUIDE_TO_DRINK })
        for (i in 0..before) assertEquals(DrinkState.HAD_DRUNK, cells[i].drinkState)
    }

    private fun openFromHome(app: SharedHome): DrinkFragment {
        val text = app.home.getString(R.string.home_item_to_drink)
        val row = find(app.home.requireView()) {
            it is HomeItemView && it.findViewById<TextView>(R.id.tv_btn)?.text?.toString() == text
        }
        checkNotNull(row) { "no drink row on the home" }.performClick()
        var page: DrinkFragment? = null
        idleUntil {
            // The page is looked for as the first child fragment of the activity's first fragment,
            // and the loop ends once that fragment has a view.
            page = app.controller.get().supportFragmentManager.fragments.first()
                .childFragmentManager.fragments.firstOrNull() as? DrinkFragment
            page?.view != null
        }
        return checkNotNull(page) { "the drink page did not open" }
    }

    private fun cells(page: DrinkFragment): List<DrinkGridItem> {
        val grid = page.requireView().findViewById<DrinkCoinLayout>(R.id.drink_coin_layout)
        return (0 until grid.childCount).map { grid.getChildAt(it) as DrinkGridItem }
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        // The search is depth-first, parent before children, and gives the first match or null.
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    companion object {
        /** Today's rows in drink_record, read off the main thread as Room requires. */
        fun todaysDrinks(): Int = Executors.newSingleThreadExecutor()
            .submit(Callable { AppDatabase.getInstance().drinkRecordDao().getDataCount() }).get()

        /**
         * Polls with 50 ms of idle and a 10 ms sleep for up to 10 seconds of real time, then
         * returns one last check.
         */
        fun idleUntil(done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < end) {
                SharedHome.idle(50)
                if (done()) return true
                Thread.sleep(10)
            }
            return done()
        }
    }

    /** The first start in a test JVM can outlast SharedHome's wait; a second start finds the home. */
    private fun sharedHome(): SharedHome = runCatching { SharedHome() }.getOrElse { SharedHome() }
}
