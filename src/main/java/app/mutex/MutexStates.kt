/*
 * Holds shared named mutex states and wraps locked and unlocked in LockState values. createMutex
 * builds a MutexImpl with owner checking off by default.
 */
package app.mutex

import app.sync.MutexState

object MutexStates {
    private val lockFail = MutexState("LOCK_FAIL")
    val unlockFail = MutexState("UNLOCK_FAIL")
    val locked = MutexState("LOCKED")
    val unlocked = MutexState("UNLOCKED")
    val lockedState = LockState(locked)
    val unlockedState = LockState(unlocked)
    fun createMutex(checkOwner: Boolean = false): Mutex {
        return MutexImpl(checkOwner)
    }
}
