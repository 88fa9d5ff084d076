package app.module.steps.data.sensor.counter

import app.ad.key.RemoteRewardConfig
import app.calendar.DateUtils
import app.startup.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import step.data.StepData

/**
 * The daily cap on counted steps. Its own sandbox (the config below), so the singletons it changes
 * stay out of other tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.module.steps"])
class StepCounterRulesTest {

    @Test
    fun stepsStopAtTheDailyCoinExchangeLimit() {
        val config = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
        config.coin1ExchangeSteps = 10
        config.dayStepsExchangeCoinsLimit = 5 // 5 coins = 50 steps a day
        StepCounter.todayRecord.value = StepData().apply {
            dayStart = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())
        }

        StepCounter.testAddStep(30)
        assertEquals(30L, StepCounter.todayRecord.value!!.stepCount)
        // Over the cap: filled up to it, not beyond.
        StepCounter.testAddStep(30)
        assertEquals(50L, StepCounter.todayRecord.value!!.stepCount)
        // At the cap: nothing more is counted.
        StepCounter.testAddStep(5)
        assertEquals(50L, StepCounter.todayRecord.value!!.stepCount)
    }
}
