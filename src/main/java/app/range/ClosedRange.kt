/*
 * A generic closed interval that includes both ends; it is empty when start exceeds endInclusive.
 */
package app.range

interface ClosedRange<T : Comparable<T>> {
    val start: T
    val endInclusive: T
    operator fun contains(value: T): Boolean = value >= start && value <= endInclusive

    fun isEmpty(): Boolean = start > endInclusive
}
