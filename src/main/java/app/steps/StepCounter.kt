package app.steps

import android.hardware.Sensor
import android.hardware.SensorEvent
import app.sensor.SensorListenerBase

/**
 * Adds one step per step-detector event; 19 goes to the base class unchanged.
 */
class StepCounter : SensorListenerBase(
    Sensor.TYPE_STEP_DETECTOR,
    19
) {

    companion object {
        
    }

    override fun onSensorChanged(event: SensorEvent) {
        val step = event.values[0]
        // The step detector reports 1.0 for each step; other values are ignored.
        if (step == 1f) {
            addSteps(1)
        }
    }
}
