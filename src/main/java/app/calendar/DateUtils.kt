/*
 * Date helpers for day and week boundaries, formatting and comparisons, built on Calendar and
 * SimpleDateFormat in the default time zone and locale, except formatTime, which uses UTC.
 * DateUtils holds a single DateHelper. When the object is first used, it fills weekStartMillis
 * with seven timestamps, Sunday through Saturday of the current week at the current time of day.
 * DateHelper.weekStartMillis reads that same list back. The list is built once at initialization
 * and is not rebuilt later.
 */
package app.calendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    val dateHelper = DateHelper()
    /**
     * dateHelper must stay declared above this line: object properties initialize top to bottom,
     * and this call needs it already set.
     */
    val weekStartMillis = dateHelper.buildWeekStartList()

    class DateHelper {
        val weekStartMillis: ArrayList<Long>
            get() = DateUtils.weekStartMillis

        /** Formats a duration (not a date), e.g. 65000 ms with "mm:ss" gives "01:05". */
        fun formatTime(durationMillis: Long, pattern: String): String {
            return SimpleDateFormat(pattern, Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Date(durationMillis))
        }

        // Saturday maps to 7, the other days keep their Calendar.DAY_OF_WEEK value
        fun getDayOfWeekIndex(): Int {
            return when (Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }[Calendar.DAY_OF_WEEK] % 7) {
                0 -> 7
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                6 -> 6
                else -> 0
            }
        }

        fun endOfDay(time: Long): Long {
            return Calendar.getInstance().apply {
                timeInMillis = time
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }.timeInMillis
        }

        fun startOfDay(time: Long): Long {
            return Calendar.getInstance().apply {
                timeInMillis = time
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }

        fun formatDayOfMonth(time: Long): String {
            return SimpleDateFormat("dd", Locale.getDefault()).format(time)
        }

        fun formatDateWithPattern(time: Long, pattern: String): String {
            return SimpleDateFormat(pattern, Locale.getDefault()).format(time)
        }

        fun getWeekDayMillis(index: Int): Long {
            return Calendar.getInstance().apply {
                // startOfWeek keeps the time of day, so every value shares the current clock time;
                // adding index to DAY_OF_YEAR rolls across month and year ends, e.g. index 6 from
                // Sunday December 28 lands on January 3.
                timeInMillis = startOfWeek(getCurrentTimeMillis())
                set(Calendar.DAY_OF_YEAR, get(Calendar.DAY_OF_YEAR) + index)
            }.timeInMillis
        }

        fun buildWeekStartList(): ArrayList<Long> {
            val list = ArrayList<Long>()
            for (i in 0..6) {
                list.add(getWeekDayMillis(i))
            }
            return list
        }

        fun nextDayStart(time: Long): Long {
            // Formatting to yyyyMMdd and parsing back drops the time of day, giving local midnight
            // of the input's date; a fixed 86,400,000 ms is then added.
            return SimpleDateFormat("yyyyMMdd").let { format ->
                format.parse(format.format(Date(time))).time
            } + 24 * 60 * 60 * 1000
        }

        fun getCurrentTimeMillis(): Long {
            return System.currentTimeMillis()
        }

        fun startOfWeek(time: Long): Long {
            return Calendar.getInstance().run {
                timeInMillis = time
                firstDayOfWeek = Calendar.SUNDAY
                set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
                // Only the day moves; hours, minutes and seconds are kept, so the result is Sunday
                // at the input's time of day, not midnight.
                timeInMillis
            }
        }

        fun isSameDay(time: Long, other: Long): Boolean {
            val d0 = Date(time)
            val d1 = Date(other)
            val c0 = Calendar.getInstance()
            c0.time = d0
            val c1 = Calendar.getInstance()
            c1.time = d1
            // Fields are read in the default time zone, so two instants count as the same day
            // whenever their local dates match, whatever their hours.
            return c0[Calendar.YEAR] == c1[Calendar.YEAR] && c0[Calendar.MONTH] == c1[Calendar.MONTH] && c0[Calendar.DAY_OF_MONTH] == c1[Calendar.DAY_OF_MONTH]
        }

        fun isSameWeek(time: Long, other: Long): Boolean {
            val c0 = Calendar.getInstance()
            val c1 = Calendar.getInstance()
            c0.timeInMillis = time
            c1.timeInMillis = other
            // WEEK_OF_YEAR follows the default locale's Calendar week rules; a week across New Year belongs
            // to one week year.
            return c0.weekYear == c1.weekYear && c0[Calendar.WEEK_OF_YEAR] == c1[Calendar.WEEK_OF_YEAR]
        }
    }
}
