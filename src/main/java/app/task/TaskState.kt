package app.task

/**
 * The id is fixed at construction; running and callback change later, and callback may be absent.
 */
class TaskState(val id: Int) {
    var running: Boolean = false
    var callback: (() -> Unit)? = null

    companion object
}
