/*
 * Abstract source of wheel item views; getItemsCount, which ListHostView calls for its count, just
 * forwards to getItemCount.
 */
package app.widget.adapter

import android.view.View
import android.view.ViewGroup

/**
 * Supplies the item views of a ListHostView wheel.
 */
abstract class WheelViewAdapter {
    /**
     * Returns the view of item i, reusing convertView when it is not null.
     */
    abstract fun getItemView(i: Int, convertView: View?, parent: ViewGroup): View

    abstract fun getItemCount(): Int

    fun getItemsCount(): Int = getItemCount()
}
