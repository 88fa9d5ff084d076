/*
 * Overlay that swallows every touch it receives, while a companion weak reference remembers the
 * most recently attached instance. Attaching registers with the default EventBus and records the
 * instance; detaching unregisters and clears the record only if it still points here.
 * hasVisibleInstance answers whether that remembered view exists and is VISIBLE.
 */
package app.ui.widget.overlay.block

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

/**
 * A view that blocks user interaction by consuming every touch event.
 */
open class BlockView(context: Context, attributeSet: AttributeSet): FrameLayout(context, attributeSet) {
    companion object {
        /**
         * Weak so a detached or collected view is not kept alive; a cleared reference counts as no
         * instance.
         */
        private var currentInstance: WeakReference<BlockView>? = null

        fun hasVisibleInstance(): Boolean {
            val instance = currentInstance?.get() ?: return false

            return instance.visibility == View.VISIBLE
        }
    }

    class BlockViewEvent

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        EventBus.getDefault().register(this)
        currentInstance = WeakReference<BlockView>(this)
    }

    @Subscribe
    fun onBlockViewEvent(event: BlockViewEvent) {
        throw NullPointerException()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        // A BlockView attached later may have replaced the reference, so it is cleared only while
        // it still points at this view.
        if (currentInstance != null && currentInstance?.get() == this) {
            currentInstance = null
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // always consume touch events
        return true
    }
}
