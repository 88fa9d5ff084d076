/*
 * Hands out one step source per process, chosen by which sensors exist, and builds short labels
 * for a source.
 */
package app.steps.sensor.provider

import android.hardware.Sensor
import android.hardware.SensorManager
import app.ad.StepDetector
import app.sensor.SensorListenerBase

/**
 * Picks the step source the device supports: the step counter, else the step detector, else the
 * accelerometer. The source is made once and the same instance is returned on every later call, so
 * the listener set on it is the one that gets the steps.
 */
object SensorProvider {

    private var source: SensorListenerBase? = null

    @Synchronized
    fun obtain(sensorManager: SensorManager): SensorListenerBase? {
        // Once a source exists, the sensorManager argument is not consulted. A null result is not
        // kept, so each call checks the sensors again.
        source?.let { return it }
        source = when {
            // The checks run in order of preference, so a device with both step sensors gets the
            // counter.
            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null -> app.sensor.StepCounter()
            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null -> app.steps.StepCounter()
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null -> StepDetector()
            else -> null
        }
        return source
    }

    fun describe(s: SensorListenerBase): String {
        return when (s) {
            is app.sensor.StepCounter -> "TYPE_STEP_COUNTER"
            is app.steps.StepCounter -> "TYPE_STEP_DETECTOR"
            is StepDetector -> "TYPE_ACCELEROMETER"
            else -> s.javaClass.simpleName
        } + "(${s.sensorType})"
    }
}
