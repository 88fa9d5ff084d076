/*
 * Counts events against a threshold that each subclass defines, and time-based counters restart
 * their count when a new day begins.
 */
package app.throttle

import app.calendar.DateUtils

abstract class ThrottleCounter(val level: Int, private val timeBased: Boolean = true) {

    var count = 0

    var windowStart = 0L

    val isThresholdReached : Boolean
        get() = count >= threshold()

    abstract fun threshold(): Int

    fun tick(){
        if (timeBased){
            if (DateUtils.dateHelper.isSameDay(windowStart, DateUtils.dateHelper.getCurrentTimeMillis())){
                count ++
            }else{
                // The first tick on a new day restarts the count at 1 and moves the window start
                // to now.
                count = 1
                windowStart = System.currentTimeMillis()
            }
        }else{
            count++
        }
    }

    /**
     * This only clears a time-based count whose window is from an earlier day, and it never clears
     * a counter that is not time-based.
     */
    fun reset() {
        if (timeBased){
            if (!DateUtils.dateHelper.isSameDay(windowStart, DateUtils.dateHelper.getCurrentTimeMillis())){
                count = 0
            }
        }
    }

}
