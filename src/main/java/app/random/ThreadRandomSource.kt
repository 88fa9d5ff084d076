/*
 * Supplies AbstractRandom with the calling thread's ThreadLocalRandom, fetched again on each call.
 */
package app.random

import app.util.random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * 使用当前线程的 ThreadLocalRandom
 */
class ThreadRandomSource : AbstractRandom() {

    /**
     * until is exclusive, and ThreadLocalRandom throws IllegalArgumentException unless from is
     * less than until.
     */
    override fun nextIntRange(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override val impl: Random
        get() = ThreadLocalRandom.current()

}
