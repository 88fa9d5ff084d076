package app.calendar

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class DateUtilsTest {

    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() {
        TimeZone.setDefault(zone)
    }

    @Test
    fun formatTimeFormatsADurationWhateverTheDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        assertEquals("01:05", DateUtils.dateHelper.formatTime(65_000L, "mm:ss"))
        assertEquals("00:00", DateUtils.dateHelper.formatTime(0L, "mm:ss"))
    }
}
