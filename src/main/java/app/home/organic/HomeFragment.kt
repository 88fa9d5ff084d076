/*
 * Shows today's step count for organic users. It inflates its own layout, and once the view exists
 * it observes StepCounter's todayRecord for the view's lifetime. Each non-null record's stepCount
 * is written into tv_today_steps.
 */
package app.home.organic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.module.steps.data.sensor.counter.StepCounter
import msd.hplh.ab.rgj.hwp.BaseStepFragment
import step.counter.smart.walk.android.R

/**
 * Home tab for organic users: today's steps from the live step record (new steps and the midnight
 * rollover), no coins.
 */
class HomeFragment : BaseStepFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_fragment_organic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null record (no row for today yet) leaves the text at its initial 0.
        StepCounter.todayRecord.observe(viewLifecycleOwner) {
            it ?: return@observe
            view.findViewById<TextView>(R.id.tv_today_steps).text = "${it.stepCount}"
        }
    }
}
