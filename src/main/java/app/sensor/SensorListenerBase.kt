/*
 * Base class for step sources. A subclass implements onSensorChanged and reports counted steps
 * through addSteps, which forwards them to the single listener. register and unregister attach
 * this object to a SensorManager, guarded by the registered flag, and the companion holds one
 * process-wide started flag.
 */
package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * A step source over one sensor type: subclasses turn sensor events into steps and report them
 * through [addSteps] to the one [Listener] set on them.
 *
 * @param sensorType the sensor this source listens to
 * @param stepSensorType kept as given (19, TYPE_STEP_COUNTER, for the step sensors; 1 for the
 * accelerometer)
 */
abstract class SensorListenerBase(val sensorType: Int, stepSensorType: Int) : SensorEventListener {

    interface Listener {
        fun onNewStep(steps: Int)
    }

    private var listener: Listener? = null
    private var registered = false

    fun setListener(l: Listener) {
        listener = l
    }

    abstract override fun onSensorChanged(event: SensorEvent)

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    protected fun addSteps(n: Int) {
        // Steps reported before any setListener call are dropped.
        listener?.onNewStep(n)
    }

    /** Listens to the default sensor of [sensorType]; a second call while registered does nothing. */
    fun register(sensorManager: SensorManager): Boolean {
        if (registered) return true
        val sensor = sensorManager.getDefaultSensor(sensorType) ?: return false
        // registered takes the result of registerListener, so a failed attempt, like a missing
        // sensor, leaves it false and a later call tries again.
        registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        return registered
    }

    fun unregister(sensorManager: SensorManager) {
        sensorManager.unregisterListener(this)
        registered = false
    }

    companion object {
        /** True once step listening was started (after the activity-recognition permission). */
        @Volatile
        var isListening = false
            private set

        fun startListening(b: Boolean) {
            // Only this sets the flag and nothing here clears it, so it stays true for the rest of
            // the process.
            isListening = true
        }
    }
}
