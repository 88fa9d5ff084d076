/*
 * A mutable carrier: the id is not checked, running starts false, and callback starts null.
 */
package app.task

/**
 * An EventBus event about the splash layer: id 1 shows it and 2 hides it; 3 tells that it was
 * hidden and 4 that a return to the app showed no splash.
 * The id is fixed at construction; running and callback change later, and callback may be absent.
 */
class SplashEvent(val id: Int) {
    var running: Boolean = false
    var callback: (() -> Unit)? = null

    /**
     * Empty, so that companion extensions can be declared on SplashEvent.
     */
    companion object
}
