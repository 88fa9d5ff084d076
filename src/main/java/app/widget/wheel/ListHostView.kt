/*
 * Lays out a vertical LinearLayout whose children are the adapter views for a window of
 * visibleItems positions around currentItem, each view getting an equal share of the height.
 * scroll moves currentItem with a ValueAnimator, re-laying out the children on every change, and
 * tells the OnWheelScrollListeners when it starts and ends. Setting the adapter, visibleItems or
 * cyclic rebuilds the layout at once. Gradient shadows are drawn over the top and bottom sixths of
 * the view.
 */
package app.widget.wheel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import app.data.dao.OnWheelScrollListener
import app.widget.adapter.WheelViewAdapter
import ui.recycle.ViewRecycler

/**
 * A vertical wheel of adapter items. It shows visibleItems items around currentItem, and
 * scroll(items, ms) turns it by a number of items, wrapping around when cyclic.
 */
class ListHostView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Null until setViewAdapter is called; while it is null, layoutItems and setCurrentItem do
     * nothing.
     */
    private var viewAdapter: WheelViewAdapter? = null
    private val recycler = ViewRecycler(this)
    private val scrollingListeners = mutableListOf<OnWheelScrollListener>()
    /**
     * The running scroll animation, or null; stopScrolling cancels it and scroll's end listener
     * clears it.
     */
    private var animator: ValueAnimator? = null
    /**
     * Adapter position of the first laid-out child, before wrapping; it may be negative, for
     * example -1 for currentItem 0 with visibleItems 3.
     */
    private var firstItem = 0
    private var drawShadows = true
    /**
     * Both gradients run from a partly transparent black at the edge to fully transparent toward
     * the centre.
     */
    private val topShadow = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x88000000.toInt(), 0x00000000)
    )
    private val bottomShadow = GradientDrawable(
        GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(0x88000000.toInt(), 0x00000000)
    )

    /**
     * Setting it re-lays out at once; an even value puts currentItem below the middle, so 4 shows
     * positions currentItem-2 through currentItem+1.
     */
    var visibleItems = 1
        set(value) {
            field = value
            layoutItems()
        }

    @get:JvmName("isCyclic")
    var cyclic = false
        set(value) {
            field = value
            layoutItems()
        }

    /**
     * Changed only by setCurrentItem, so only through scroll; it stays 0 until a scroll moves it.
     */
    var currentItem = 0
        private set

    init {
        orientation = VERTICAL
        setWillNotDraw(false)
    }

    fun setViewAdapter(adapter: WheelViewAdapter) {
        viewAdapter = adapter
        // Clearing the recycler and removing all children keeps views made by a previous adapter
        // from being reused.
        recycler.clear()
        removeAllViews()
        layoutItems()
    }

    fun getViewAdapter(): WheelViewAdapter? = viewAdapter

    fun setDrawShadows(drawShadows: Boolean) {
        this.drawShadows = drawShadows
        invalidate()
    }

    fun addScrollingListener(listener: OnWheelScrollListener) {
        scrollingListeners.add(listener)
    }

    fun removeScrollingListener(listener: OnWheelScrollListener) {
        scrollingListeners.remove(listener)
    }

    /**
     * Turns the wheel by itemsToScroll items in time ms; the listeners hear the start and the end.
     */
    fun scroll(itemsToScroll: Int, time: Int) {
        // Any earlier scroll is cancelled first, so its end callback and its finished
        // notifications never fire.
        stopScrolling()
        // The start is fixed now; animated values are offsets from it, not from the currentItem
        // values reached during the scroll.
        val start = currentItem
        val anim = ValueAnimator.ofInt(0, itemsToScroll)
        anim.duration = time.toLong()
        anim.interpolator = DecelerateInterpolator()
        // Each frame sets start plus the animated offset, so start 2 with itemsToScroll 7 passes
        // through 2 to 9, and setCurrentItem wraps or clamps each value.
        anim.addUpdateListener { setCurrentItem(start + it.animatedValue as Int) }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setCurrentItem(start + itemsToScroll)
                animator = null
                // The loop runs over a copy, so a listener may add or remove listeners from inside
                // its callback.
                for (listener in scrollingListeners.toList()) {
                    listener.onScrollingFinished(this@ListHostView)
                }
            }
        })
        animator = anim
        for (listener in scrollingListeners.toList()) {
            listener.onScrollingStarted(this)
        }
        anim.start()
    }

    /**
     * Stops a running scroll where it is, without telling the listeners it finished.
     */
    fun stopScrolling() {
        // Returns at once when no scroll is running.
        val anim = animator ?: return
        animator = null
        // Listeners are removed before cancel, because cancel would otherwise trigger
        // onAnimationEnd, with its final jump and finished callbacks.
        anim.removeAllListeners()
        anim.removeAllUpdateListeners()
        anim.cancel()
    }

    private fun setCurrentItem(index: Int) {
        // With no adapter or zero items nothing changes, which also avoids a modulo by zero below.
        val count = viewAdapter?.getItemsCount() ?: 0
        if (count == 0) return
        // Cyclic mode wraps both ways, so index -3 with 10 items gives ((-3 % 10) + 10) % 10 = 7;
        // otherwise the index is clamped, so 12 gives 9.
        val item = if (cyclic) ((index % count) + count) % count else index.coerceIn(0, count - 1)
        // The layout is redone only when the item actually changes.
        if (item != currentItem) {
            currentItem = item
            layoutItems()
        }
    }

    /**
     * Puts the views of the visible items around currentItem into this layout, reusing the old ones.
     */
    private fun layoutItems() {
        val adapter = viewAdapter ?: return
        val count = adapter.getItemsCount()
        firstItem = recycler.recycleRejectedViews(this, firstItem) { false }
        // The window starts visibleItems / 2 before currentItem, so currentItem 5 with
        // visibleItems 3 covers positions 4, 5 and 6.
        firstItem = currentItem - visibleItems / 2
        for (position in firstItem until firstItem + visibleItems) {
            // In cyclic mode positions wrap, so currentItem 0, visibleItems 3 and 10 items give
            // indexes 9, 0 and 1.
            val index = if (cyclic && count > 0) ((position % count) + count) % count else position
            // Outside cyclic mode, positions past either end are skipped, so fewer than
            // visibleItems views are added near the ends; with zero items, every position is
            // skipped.
            if (index < 0 || index >= count) continue
            // The recycler's cached view is passed as convertView, which the adapter may reuse.
            val view = adapter.getItemView(index, recycler.getCachedView(), this)
            // Height 0 with weight 1 splits the layout's height equally among the added views.
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The shadows are drawn after the children so they lie over them; each covers a sixth of
        // the height, for example 100px of a 600px wheel.
        super.dispatchDraw(canvas)
        if (drawShadows) {
            val shadowHeight = height / 6
            topShadow.setBounds(0, 0, width, shadowHeight)
            topShadow.draw(canvas)
            bottomShadow.setBounds(0, height - shadowHeight, width, height)
            bottomShadow.draw(canvas)
        }
    }
}
