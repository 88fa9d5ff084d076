/*
 * Int and Long helpers for clamping, min and max, and building descending or half-open
 * progressions.
 */
package app.range

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Reversed bounds throw instead of clamping; 15.coerceIn(0, 10) gives 10.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    return when {
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }
}

@Suppress("NOTHING_TO_INLINE")
fun Int.downTo(to: Int): IntProgression = IntProgression.fromClosedRange(this, to, -1)

@Suppress("NOTHING_TO_INLINE")
infix fun Int.until(to: Int): IntRange {
    // to - 1 would overflow at Int.MIN_VALUE, so that case returns the empty range; otherwise 0
    // until 3 is 0..2.
    return if (to <= Int.MIN_VALUE) {
        IntRange.EMPTY
    } else IntRange(this, to - 1)
}

@Suppress("NOTHING_TO_INLINE")
fun max(a: Int, b: Int): Int = if (a >= b) a else b

@Suppress("NOTHING_TO_INLINE")
fun min(a: Int, b: Int): Int = if (a <= b) a else b

@Suppress("NOTHING_TO_INLINE")
fun max(a: Long, b: Long): Long = if (a >= b) a else b

@Suppress("NOTHING_TO_INLINE")
fun min(a: Long, b: Long): Long = if (a <= b) a else b
