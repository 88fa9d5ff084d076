package app.data.dao

import app.widget.wheel.ListHostView

/**
 * Scrolling listener of a ListHostView wheel.
 */
interface AdIdProvider {
    fun onScrollingStarted(wheel: ListHostView)

    fun onScrollingFinished(wheel: ListHostView)
}
