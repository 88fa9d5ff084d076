/*
 * Forwards lock and unlock to one kotlinx Mutex, and replaces the owner with null unless
 * checkOwner is true.
 */
package app.mutex

import kotlinx.coroutines.sync.Mutex as CoroutineMutex

/**
 * A Mutex over kotlinx's; with checkOwner the owner is passed on, so unlock by another owner fails.
 */
class MutexImpl(private val checkOwner: Boolean) : Mutex {
    private val mutex: CoroutineMutex = CoroutineMutex()

    override fun unlock(owner: Any?) {
        // When given an owner, kotlinx's unlock throws IllegalStateException if a different owner
        // holds the mutex.
        mutex.unlock(if (checkOwner) owner else null)
    }

    override suspend fun lock(owner: Any?) {
        mutex.lock(if (checkOwner) owner else null)
    }
}
