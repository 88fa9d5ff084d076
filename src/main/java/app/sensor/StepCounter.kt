/*
 * Turns the step counter sensor's running total into per-event increments and passes only positive
 * differences from the previous reading to addSteps.
 */
package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import app.sensor.SensorListenerBase

class StepCounter : SensorListenerBase(Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_STEP_COUNTER) {


    /** 上一次传感器返回的累计步数，-1 表示还没有收到过数据*/
    var lastStepCount = -1
        private set
    /**
     * Called when sensor values have changed.
     *
     * @param event the [SensorEvent].
     */
    override fun onSensorChanged(event: SensorEvent) {

        val count = event.values[0].toInt()

        // 只上报与上一次相比增加的步数
        if (lastStepCount >= 0) {
            val steps = count - lastStepCount
            if (steps > 0) {
                addSteps(steps)
            }
        }

        lastStepCount = count
    }

}
