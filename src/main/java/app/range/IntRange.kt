/*
 * An Int range with step 1 built on IntProgression that exposes first and last as its ClosedRange
 * bounds.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    override val start: Int
        get() = first

    override val endInclusive: Int
        get() = last

    override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges are equal, so 1..0 equals 5..2, and hashCode returns -1 for each to stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * first + last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    override fun contains(value: Int): Boolean = first <= value && value <= last

}
