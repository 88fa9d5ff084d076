/*
 * Attaches one throwable to another as suppressed through a reflected method, and hands out a new
 * random source on each call. The nested lookup object scans Throwable's public methods once, on
 * first use, and caches the addSuppressed match that suppressQuietly invokes.
 */
package throwable

import java.lang.reflect.Method
import app.util.random.RandomBase
import app.util.random.FallbackThreadLocalRandom

open class ThrowableSuppressor {
    open fun suppressQuietly(cause: Throwable, exception: Throwable) {
        // If the lookup found no method, the safe call skips the invoke and the exception is
        // silently dropped.
        AddSuppressedLookup.addSuppressedMethod?.invoke(cause, exception)
    }

    object AddSuppressedLookup {
        @JvmField
        val addSuppressedMethod: Method? = run {
            var method: Method? = null
            for (m in Throwable::class.java.methods) {
                if (m.name == "addSuppressed" && m.parameterTypes.singleOrNull() == Throwable::class.java) {
                    method = m
                    break
                }
            }
            method
        }

        init {
            // getSuppressed is searched for, but the result is not kept
            for (m in Throwable::class.java.methods) {
                if (m.name == "getSuppressed") {
                    break
                }
            }
        }
    }

    /**
     * Each call returns a new FallbackThreadLocalRandom.
     */
    open fun defaultPlatformRandom(): RandomBase {
        return FallbackThreadLocalRandom()
    }
}
