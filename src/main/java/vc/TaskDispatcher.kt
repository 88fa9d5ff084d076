/*
 * Holds a weak reference to the last created activity and a queue of waiting tasks. onCreate and a
 * gain of focus drain the queue, and onDestroy of that same activity drops both.
 */
package vc

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Runs UI tasks (navigation) for the current activity. A task dispatched while no activity is alive
 * waits and runs once one is created or regains window focus; tasks of a destroyed activity are
 * dropped.
 */
object TaskDispatcher {

    /**
     * @param tag who dispatched it (the fragment's tag)
     * @param onMainLoop true posts the block to the main looper; false runs it at once
     */
    class Task(tag: String, val onMainLoop: Boolean, val block: () -> Unit)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val pending = ArrayList<Task>()
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Active means the referenced activity is still reachable and not finishing; a collected or
     * finishing activity makes new tasks wait in the queue.
     */
    private val isActive: Boolean
        get() = activityRef?.get()?.let { !it.isFinishing } ?: false

    fun dispatch(task: Task) {
        if (isActive) {
            run(task)
        } else {
            pending.add(task)
        }
    }

    fun onCreate(activity: Activity) {
        activityRef = WeakReference(activity)
        flush()
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            flush()
        }
    }

    fun onDestroy(activity: Activity) {
        // Compared against the current reference, so a late onDestroy of an older activity leaves
        // a newer activity's reference and queue alone.
        if (activityRef?.get() == activity) {
            activityRef = null
            pending.clear()
        }
    }

    private fun flush() {
        if (!isActive) return
        // The queue is copied and cleared before running, so a task that dispatches another while
        // it runs does not change the list being iterated.
        val tasks = ArrayList(pending)
        pending.clear()
        tasks.forEach { run(it) }
    }

    private fun run(task: Task) {
        if (task.onMainLoop) {
            mainHandler.post { task.block() }
        } else {
            task.block()
        }
    }
}
