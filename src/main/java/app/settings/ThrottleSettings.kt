/*
 * Both values are compile-time constants, inlined wherever they are read.
 */
package app.settings

/**
 * Levels handed to ThrottleCounter: the base window and the coin window.
 */
object ThrottleSettings {
    const val baseWindow = 0
    const val coinWindow = 1
}
