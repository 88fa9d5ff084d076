/*
 * Steps from first toward last by step and stops only after returning the value equal to last.
 */
package app.range

import java.util.NoSuchElementException

/**
 * An [Iterator] over the elements of an [IntProgression].
 */
class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement = last
    /**
     * If the direction disagrees with the step, such as first 5, last 1, step 1, nothing is
     * yielded.
     */
    private var hasRemaining = if (step > 0) first <= last else first >= last
    private var next = if (hasRemaining) first else finalElement

    override fun hasNext(): Boolean = hasRemaining

    override fun nextInt(): Int {
        val value = next
        // The end is found by exact match, so last must lie on the step grid: first 1, last 7,
        // step 3 yields 1, 4, 7.
        if (value == finalElement) {
            if (!hasRemaining) throw NoSuchElementException()
            hasRemaining = false
        } else {
            next += step
        }
        return value
    }
}
