package app.home.organic

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.home.MainScreen
import app.home.StepCounterSensorManager
import app.module.steps.data.sensor.counter.StepCounter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import step.counter.smart.walk.android.R

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StepCounterSensorManager::class])
class HomeFragmentTest {

    @Test
    fun organicHomeShowsTodaysSteps() {
        val activity = MainScreen.startToTabs().get()
        val pager = activity.findViewById<ViewPager>(R.id.vp_fragment)
        val home = (pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(0)
        assertTrue(home is HomeFragment)

        // Steps from the sensor pipeline reach today's row and then the organic home.
        assertTrue(MainScreen.idleUntil { StepCounter.todayRecord.value != null })
        val before = StepCounter.todayRecord.value!!.stepCount
        StepCounter.onNewStep(40)
        val steps = activity.findViewById<TextView>(R.id.tv_today_steps)
        assertTrue(MainScreen.idleUntil { steps.text.toString() == "${before + 40}" })
    }
}
