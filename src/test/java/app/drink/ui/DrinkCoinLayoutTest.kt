/*
 * Checks how the drink grid derives cell states from the stored counts. Cups before the drunk
 * count show as drunk, the next one is guided and the later ones are not drunk, while coins hide
 * once collected, the first uncollected coin shakes and the rest only show. A second test holds
 * the limit of ten cups a day, even for a guided cell tapped past it. The counts and the record
 * LiveData are set after the layout is inflated, so the grid has to react to the change.
 */
package app.drink.ui

import androidx.appcompat.app.AppCompatActivity
import app.drink.state.DrinkState
import app.home.DrinkRecordViewModelProvider
import app.home.SharedHome
import app.ui.widget.DrinkGridItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import step.counter.smart.walk.android.R
import userdata.UserPrefs
import vu.opl.ys.wn.vx.drink.CoinState
import vu.opl.ys.wn.vx.drink.DrinkFragmentTest.Companion.todaysDrinks

@RunWith(RobolectricTestRunner::class)
class DrinkCoinLayoutTest {

    private fun grid(): List<DrinkGridItem> {
        // grid() inflates fragment_drink into a bare activity and returns each child of the coin
        // layout, in order, as a DrinkGridItem.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(R.layout.fragment_drink)
        // lets the page's own load of today's count land first
        repeat(30) { SharedHome.idle(20); Thread.sleep(10) }
        val grid = activity.findViewById<DrinkCoinLayout>(R.id.drink_coin_layout)
        return (0 until grid.childCount).map { grid.getChildAt(it) as DrinkGridItem }
    }

    @Test
    fun theCupAfterTheDrunkOnesIsNextAndTheFirstUncollectedCoinShakes() {
        val cells = grid()
        // Three cups drunk and one coin collected: cell 0 hides its coin, cell 1 is the first
        // uncollected and shakes, and cell 2 only shows.
        UserPrefs.store.put("key_drink_had_drink_count", 3).put("key_drink_coin_finish_count", 1).applyChanges()
        // Posting the count to the record LiveData is what makes the grid refresh.
        DrinkRecordViewModelProvider().drinkRecordCount.value = 3
        assertEquals(
            listOf(DrinkState.HAD_DRUNK, DrinkState.HAD_DRUNK, DrinkState.HAD_DRUNK, DrinkState.GUIDE_TO_DRINK) +
                List(cells.size - 4) { DrinkState.HAD_NOT_DRUNK },
            cells.map { it.drinkState }
        )
        assertEquals(CoinState.COIN_HIDE, cells[0].coinState)
        assertEquals(CoinState.COIN_SHAKING, cells[1].coinState)
        assertEquals(CoinState.COIN_SHOW, cells[2].coinState)
    }

    @Test
    fun noCupIsGuidedOrRecordedPastTheDailyLimit() {
        val cells = grid()
        assertEquals(10, cells.size)
        UserPrefs.store.put("key_drink_had_drink_count", 10).put("key_drink_coin_finish_count", 10).applyChanges()
        DrinkRecordViewModelProvider().drinkRecordCount.value = 10
        // With ten drunk, every cell is at or before the drunk count, so no cell is left to guide.
        assertTrue(cells.none { it.drinkState == DrinkState.GUIDE_TO_DRINK })

        // even a cup left guided does not record an eleventh drink
        val before = todaysDrinks()
        cells[9].setGuideDrunkState()
        cells[9].performClick()
        // Gives any write started by the click time to land before the counts are compared.
        repeat(20) { SharedHome.idle(20); Thread.sleep(10) }
        assertEquals(before, todaysDrinks())
        // The stored drunk count also stays at ten.
        assertEquals(10, UserPrefs.store.get<Int>("key_drink_had_drink_count", 0))
    }
}
