package app.mutex

/**
 * Wraps the lock's current owner or state marker.
 */
class LockState(owner: Any)
