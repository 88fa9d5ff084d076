package app.util.random

import java.util.Random

/** Abstract implementation of [RandomBase] backed by a [Random]. */
abstract class AbstractRandom : RandomBase() {
    abstract val impl: Random

    /**
     * Goes through RandomUtil.takeBits on one nextInt value rather than a bounded draw.
     */
    override fun nextBits(bitCount: Int): Int = RandomUtil.takeBits(impl.nextInt(), bitCount)

    override fun nextDouble() = impl.nextDouble()

    override fun nextInt() = impl.nextInt()
}
