/*
 * Checks three rules of step counting against shared singletons. StepCounter clamps each day's
 * count to a cap taken from the reward config. Steps kept in preferences while no record exists
 * wait until today's record is set. The date helper's week test holds across a year boundary. Each
 * test sets StepCounter.todayRecord itself before calling into StepCounter, because the counter
 * works on whatever record that live data holds.
 */
package app.module.steps.data.sensor.counter

import app.ad.key.RemoteRewardConfig
import app.calendar.DateUtils
import app.startup.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import step.data.StepData
import userdata.UserPrefs
import java.util.GregorianCalendar

/**
 * The rules under step counting: the daily cap, background steps, weeks. Its own sandbox (the config below), so the singletons it changes
 * stay out of other tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.module.steps"])
class StepCounterRulesTest {

    @Test
    fun stepsStopAtTheDailyCoinExchangeLimit() {
        // Config index 2 is the reward config; its two fields below set the cap in steps as their
        // product.
        val config = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
        config.coin1ExchangeSteps = 10
        config.dayStepsExchangeCoinsLimit = 5 // 5 coins = 50 steps a day
        // The record's dayStart is today's start, so the counter treats it as the current day's
        // record.
        StepCounter.todayRecord.value = StepData().apply {
            dayStart = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())
        }

        StepCounter.testAddStep(30)
        assertEquals(30L, StepCounter.todayRecord.value!!.stepCount)
        // Over the cap: filled up to it, not beyond.
        StepCounter.testAddStep(30)
        // 30 already counted plus 30 more would make 60, so only 20 are added and the count lands
        // on 50.
        assertEquals(50L, StepCounter.todayRecord.value!!.stepCount)
        // At the cap: nothing more is counted.
        StepCounter.testAddStep(5)
        assertEquals(50L, StepCounter.todayRecord.value!!.stepCount)
    }

    @Test
    fun stepsWalkedInTheBackgroundWaitForTodaysRecord() {
        StepCounter.todayRecord.value = null
        // The last-record time is now, so the 7 pending steps belong to today.
        UserPrefs.store.put("key_step_increase_count", 7)
            .put("key_lsat_record_time", DateUtils.dateHelper.getCurrentTimeMillis()).applyChanges()
        StepCounter.checkIncreaseCount()
        assertEquals(7, UserPrefs.store.get<Int>("key_step_increase_count", 0))

        StepCounter.todayRecord.value = StepData().apply {
            dayStart = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())
        }
        StepCounter.checkIncreaseCount()
        // Once a record exists the 7 pending steps move into it and the stored count drops to 0,
        // so they are not kept waiting twice.
        assertEquals(7L, StepCounter.todayRecord.value!!.stepCount)
        assertEquals(0, UserPrefs.store.get<Int>("key_step_increase_count", 0))
    }

    @Test
    fun aWeekAcrossNewYearIsOneWeek() {
        // GregorianCalendar months are zero-based, hence month - 1; each value is local midnight
        // of that day.
        fun day(year: Int, month: Int, day: Int) = GregorianCalendar(year, month - 1, day).timeInMillis
        // Sunday 28 December 2025 to Saturday 3 January 2026 is one week.
        assertTrue(DateUtils.dateHelper.isSameWeek(day(2025, 12, 29), day(2026, 1, 2)))
        // Both in week 1, a year apart.
        assertFalse(DateUtils.dateHelper.isSameWeek(day(2025, 12, 30), day(2025, 1, 1)))
    }
}
