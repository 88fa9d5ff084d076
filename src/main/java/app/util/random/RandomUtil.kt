/*
 * Bit and range helpers for random code; both range checks throw IllegalArgumentException unless
 * until exceeds from, so [3, 3) fails.
 */
package app.util.random

object RandomUtil {

    /** The upper bitCount bits of value (0 when bitCount is 0). */
    fun takeBits(value: Int, bitCount: Int): Int = value.ushr(32 - bitCount) and (-bitCount).shr(31)

    fun checkRangeInt(from: Int, until: Int) {
        require(until > from) { "Random range is empty: [$from, $until)." }
    }

    fun checkRangeDouble(from: Double, until: Double) {
        require(until > from) { "Random range is empty: [$from, $until)." }
    }

    /**
     * Floor of the base-2 logarithm: 8 and 10 both give 3.
     */
    fun log2(n: Int): Int = 31 - Integer.numberOfLeadingZeros(n)
}
