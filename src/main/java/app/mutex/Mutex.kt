/*
 * Owner-keyed lock contract, where lock may suspend the caller.
 */
package app.mutex

interface Mutex {
    fun unlock(owner: Any?)
    suspend fun lock(owner: Any?)
}
