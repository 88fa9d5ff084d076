/*
 * Checks the one-at-a-time dialog queue: a second dialog waits in pendingDialogs while the first
 * sits in the activity's overlay, the queued one is attached when the first is dismissed, and the
 * overlay hides once nothing shows. It also covers handing a dismiss callback to a following
 * dialog and back presses handled by the overlay. DialogManager is a shared object, so its current
 * dialog and queue are cleared before each test builds MainActivity.
 */
package app.dialog.manager

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.dialog.DialogOverlayLayout
import app.dialog.base.BaseDialog
import app.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import step.counter.smart.walk.android.R

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {

    /**
     * A minimal dialog whose content is a lazily built FrameLayout, so contentView.parent tells
     * whether the dialog is attached to the overlay.
     */
    private class PlainDialog(activity: Activity, tag: String) : BaseDialog<PlainDialog>(activity, tag) {
        private val view by lazy { FrameLayout(activity) }
        override fun getContentLayout(): Int = 0
        override fun getContentView(): View = view
    }

    private lateinit var activity: MainActivity
    private lateinit var overlay: DialogOverlayLayout

    @Before
    fun startApp() {
        // DialogManager state outlives a test, and a dialog left over from an earlier test would
        // otherwise stay current and hold the new ones in the queue.
        DialogManager.currentDialog = null
        DialogManager.pendingDialogs.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the queued main-looper work so the activity's layout, overlay included, is in place
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        overlay = activity.findViewById(R.id.dialog_container)
    }

    @Test
    fun dialogsShowOneAtATimeInTheOverlayAndTheNextFollowsADismiss() {
        val first = PlainDialog(activity, "first")
        val second = PlainDialog(activity, "second")
        val closed = ArrayList<Pair<BaseDialog<*>, Boolean>>()
        // The callback records each close together with its confirm flag, so the test can check
        // both which dialog closed and how.
        first.onDismiss { dialog, confirmed -> closed.add(dialog to confirmed) }

        first.show()
        second.show()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertSame(overlay, first.contentView.parent)
        assertNull(second.contentView.parent)
        assertTrue(DialogManager.pendingDialogs.contains(second))

        first.dismiss()
        // A plain dismiss reports confirmed as false.
        assertEquals(listOf<Pair<BaseDialog<*>, Boolean>>(first to false), closed)
        assertNull(first.contentView.parent)
        assertSame(overlay, second.contentView.parent)
        assertTrue(second.isShowing)

        second.dismiss()
        assertEquals(View.GONE, overlay.visibility)
        assertFalse(DialogManager.isShowing)
    }

    @Test
    fun transferredDismissCallbackFiresWithTheConfirmWhenTheFollowingDialogCloses() {
        val coin = PlainDialog(activity, "coin")
        val result = PlainDialog(activity, "result")
        val closed = ArrayList<Pair<BaseDialog<*>, Boolean>>()
        coin.onDismiss { dialog, confirmed -> closed.add(dialog to confirmed) }
        coin.show()

        // The confirm flag set on coin travels with the transferred callback: nothing fires when
        // coin closes, and it fires once, with result and true, when result closes.
        coin.setConfirmClicked(true)
        coin.transferDismissCallbackTo(result)
        coin.dismiss()
        result.show()
        assertTrue(closed.isEmpty())

        result.dismiss()
        assertEquals(listOf<Pair<BaseDialog<*>, Boolean>>(result to true), closed)
    }

    @Test
    fun backClosesTheTopDialogOnlyWhenItAllowsBack() {
        val dialog = PlainDialog(activity, "dialog")
        dialog.show()

        // Back is consumed (true) while a dialog shows, even when that dialog does not allow back
        // to close it.
        assertTrue(overlay.dispatchBackPress())
        assertTrue(dialog.isShowing)

        dialog.setBackPressEnable(true)
        assertTrue(overlay.dispatchBackPress())
        assertFalse(dialog.isShowing)
        assertEquals(View.GONE, overlay.visibility)
        // With no dialog left, the overlay no longer consumes back.
        assertFalse(overlay.dispatchBackPress())
    }
}
