package app.util.random

import java.util.Random

/** Abstract implementation of [RandomBase] backed by a [Random]. */
abstract class AbstractRandom : RandomBase() {
    abstract val impl: Random

    /**
     * Goes through RandomUtil.takeBits on one nextInt value rather than a bounded draw.
     */
    override fun nextIntBelow(n: Int): Int = RandomUtil.takeBits(impl.nextInt(), n)

    override fun nextDouble2() = impl.nextDouble()

    override fun nextInt2() = impl.nextInt()
}
