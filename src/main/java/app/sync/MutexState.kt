/*
 * Two instances with the same name are not equal, since equals is not overridden.
 */
package app.sync

/**
 * A named mutex state; the name is what it prints as.
 */
class MutexState(val name: String) {
    override fun toString(): String = name
}
