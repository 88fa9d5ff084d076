package app.steps

import android.hardware.Sensor
import android.hardware.SensorEvent
import app.sensor.SensorListenerBase

/**
 * Adds one step per step-detector event; its step sensor type is TYPE_STEP_COUNTER, as for the
 * step counter.
 */
class StepCounter : SensorListenerBase(
    Sensor.TYPE_STEP_DETECTOR,
    Sensor.TYPE_STEP_COUNTER
) {

    override fun onSensorChanged(event: SensorEvent) {
        val step = event.values[0]
        // The step detector reports 1.0 for each step; other values are ignored.
        if (step == 1f) {
            addSteps(1)
        }
    }
}
