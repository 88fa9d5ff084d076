package app.util.random

import app.compat.ThrowableSuppressionCompat
import java.io.Serializable

/** The common base for all random number generators. */
abstract class RandomBase {
    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextDouble(): Double

    abstract fun nextInt(): Int

    /**
     * Serializable, and every call forwards to defaultRandom, so the platform choice is made once,
     * in the companion.
     */
    class DefaultRandom : RandomBase(), Serializable {
        override fun nextBits(bitCount: Int) = defaultRandom.nextBits(bitCount)

        override fun nextDouble() = defaultRandom.nextDouble()

        override fun nextInt() = defaultRandom.nextInt()

        override fun nextDouble(fromInclusive: Double, untilInclusive: Double) =
            defaultRandom.nextDouble(fromInclusive, untilInclusive)

        override fun nextIntRange(fromInclusive: Int, untilInclusive: Int) = defaultRandom.nextIntRange(fromInclusive, untilInclusive)
    }

    open fun nextDouble(from: Double, until: Double): Double {
        RandomUtil.checkRangeDouble(from, until)

        val size = until - from
        val r =
            if (size.isInfinite() && from.isFinite() && until.isFinite()) {
                // Retain the distribution invariant by independently generating two halves of the interval
                // instead of generating a random value in the [0, size) range.
                // Halving is performed before multiplication to avoid an overflow to infinity.
                val size1 = nextDouble() * (until / 2 - from / 2) // size1 <= (until - from) / 2
                from + size1 + size1
            } else {
                from + nextDouble() * size
            }

        // Keeps the result inside [from, until) even after rounding.
        return if (r >= until) {
            Math.nextAfter(until, Double.NEGATIVE_INFINITY) // 'r' can be rounded up to 'until'
        } else {
            r
        }
    }

    open fun nextIntRange(from: Int, until: Int): Int {
        RandomUtil.checkRangeInt(from, until)

        val size = until - from
        val r =
            if (size > 0 || size == Int.MIN_VALUE) {
                // Possibilities: the size is a power of 2 or not.
                if (size and -size == size) {
                    // Power of two: size and -size keeps only the lowest set bit, which equals
                    // size only when it is the only one.
                    from + nextBits(RandomUtil.log2(size))
                } else {
                    var int1: Int
                    var mod: Int
                    do {
                        // ushr 1 clears the sign bit, giving 0..Int.MAX_VALUE.
                        int1 = nextInt() ushr 1
                        mod = int1 % size
                    } while ((int1 - mod + (size - 1)) < 0)
                    from + mod
                }
            } else {
                // The size >= 2^31 , use rejection sampling.
                var candidate: Int
                do {
                    // More than 2^31 values are in range, so each draw is accepted more than half
                    // the time.
                    candidate = nextInt()
                } while (candidate !in from until until)
                candidate
            }

        return r
    }

    companion object {
        /** The default random number generator for the current platform. */
        val defaultRandom: RandomBase = ThrowableSuppressionCompat().defaultPlatformRandom()

        /** Random number generator that delegates to [defaultRandom]. */
        val Default: RandomBase = DefaultRandom()
    }
}
