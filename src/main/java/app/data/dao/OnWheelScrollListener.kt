/*
 * A pair of callbacks for the start and the end of a ListHostView wheel's scrolling; each one
 * receives the wheel.
 */
package app.data.dao

import app.widget.wheel.ListHostView

/**
 * Scrolling listener of a ListHostView wheel.
 */
interface OnWheelScrollListener {
    fun onScrollingStarted(wheel: ListHostView)

    fun onScrollingFinished(wheel: ListHostView)
}
