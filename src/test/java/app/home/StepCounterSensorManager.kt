/*
 * Returns a step counter sensor for TYPE_STEP_COUNTER whenever the default shadow has none, and
 * passes every other type through unchanged.
 */
package app.home

import android.hardware.Sensor
import android.hardware.SensorManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager

/**
 * A device with a hardware step counter from the moment the app starts (the step engine picks its
 * sensor while the application is created, before a test could add one).
 */
@Implements(SensorManager::class)
class StepCounterSensorManager : ShadowSensorManager() {

    /**
     * A sensor registered with the shadow takes precedence, so only a missing step counter falls
     * back to the shared instance.
     */
    @Implementation
    override fun getDefaultSensor(type: Int): Sensor? =
        super.getDefaultSensor(type) ?: if (type == Sensor.TYPE_STEP_COUNTER) stepSensor else null

    companion object {
        /**
         * Created lazily once, so every lookup returns the same Sensor object.
         */
        private val stepSensor: Sensor by lazy { ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER) }
    }
}
