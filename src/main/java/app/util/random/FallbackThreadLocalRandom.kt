/*
 * Supplies AbstractRandom with a per-thread Random from its ImplStorage, so threads never share
 * one generator.
 */
package app.util.random

import java.util.Random

class FallbackThreadLocalRandom : AbstractRandom() {
    /**
     * Read from implStorage on every access, so this class never caches the Random.
     */
    override val impl: Random
        get() = implStorage.get()

    val implStorage = ImplStorage()
}
