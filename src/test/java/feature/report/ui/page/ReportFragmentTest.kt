/*
 * Two tests of the weekly report page. The first opens the Report tab with activity recognition
 * granted and the StepCounterSensorManager shadow in place, then waits for today's record. It
 * feeds 500 steps and checks that today's and the selected day's counters and coins agree. It then
 * picks another weekday and checks that that card stays at zero while today's count grows. The
 * second builds a NavigationItemView from a synthetic attribute set and checks its two labels.
 */
package feature.report.ui.page

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.calendar.DateUtils
import app.core.main.ui.vm.NavigationItemView
import app.home.MainScreen
import app.home.StepCounterSensorManager
import app.module.steps.data.sensor.counter.StepCounter
import app.ui.coinsToPoints
import com.cyc.walker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import userdata.UserPrefs
import step.counter.smart.walk.android.R as AppR

/** By name: the report runs first in the JVM, as the step counter's start needs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StepCounterSensorManager::class])
class ReportFragmentTest {

    @Test
    fun reportShowsTodayAndKeepsTheChosenDaysCoins() {
        val activity = MainScreen.startToTabs().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        activity.findViewById<View>(AppR.id.tab_item_report).performClick()
        MainScreen.idle()
        // Index 1 of the tab pager is the Report page.
        assertEquals(1, activity.findViewById<ViewPager>(AppR.id.vp_fragment).currentItem)
        val today = DateUtils.dateHelper.getDayOfWeekIndex()
        // The week strip picks today by itself.
        assertEquals(today, UserPrefs.store.get("key_selected_index", 0))

        assertTrue(MainScreen.idleUntil { StepCounter.todayRecord.value != null })
        StepCounter.onNewStep(500)
        // The total is read back instead of assumed to be 500, so the checks hold whatever the
        // record held before.
        val steps = StepCounter.todayRecord.value!!.stepCount
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertTrue(MainScreen.idleUntil { text(R.id.tv_today_step_num) == "$steps" })
        assertEquals("$steps", text(R.id.tv_step_count_num))
        // Both the today and selected-day coin labels are expected to show coinsToPoints of the
        // step total as a whole number.
        val coins = coinsToPoints(steps).toLong().toString()
        assertEquals(coins, text(R.id.tv_today_coins_num))
        assertEquals(coins, text(R.id.tv_coins_num))

        // Another day of the week: its card shows that day's (empty) record and keeps it while
        // today's steps go on.
        val other = activity.findViewById<NavigationItemView>(
            activity.resources.getIdentifier("week_day_${today % 7 + 1}", "id", activity.packageName)
        )
        other.performClick()
        assertTrue(MainScreen.idleUntil { text(R.id.tv_step_count_num) == "0" })
        StepCounter.onNewStep(500)
        val later = StepCounter.todayRecord.value!!.stepCount
        assertTrue(MainScreen.idleUntil { text(R.id.tv_today_step_num) == "$later" })
        assertEquals("0", text(R.id.tv_step_count_num))
        assertEquals("0", text(R.id.tv_coins_num))
    }

    @Test
    fun weekDayTakesItsTextAndSubTextFromItsAttributes() {
        // nav_item_5_text is given the main label and nav_item_4_sub_text the sub label, and the
        // constructor is expected to read both from this set.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.nav_item_5_text, "Mon").addAttribute(R.attr.nav_item_4_sub_text, "12").build()
        val day = NavigationItemView(RuntimeEnvironment.getApplication(), attrs)
        // as the layout inflater does once the view is inflated
        NavigationItemView::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(day)
        assertEquals("Mon", day.findViewById<TextView>(R.id.item_text).text.toString())
        assertEquals("12", day.findViewById<TextView>(R.id.item_sub_text).text.toString())
    }
}
