/*
 * Keeps a list of dialogs in the order they were shown, mirrors it as child views, and hides
 * itself when the list is empty. showDialog moves a dialog to the end, dismissDialog removes it,
 * and dispatchBackPress lets the activity send back presses to the last entry.
 */
package app.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.dialog.base.BaseDialog

/**
 * The activity's dialog layer: holds the content views of the dialogs on screen, the latest on top.
 */
class DialogOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dialogs = ArrayList<BaseDialog<*>>()

    init {
        // While a dialog is on screen, touches outside its content stop here instead of reaching the page.
        isClickable = true
    }

    fun showDialog(dialog: BaseDialog<*>) {
        val view = dialog.contentView
        // A dialog that is listed and already attached is left in place, even when it is not the
        // last entry, so showing it again does not reorder the list.
        if (dialogs.contains(dialog) && view.parent == this) return
        (view.parent as? ViewGroup)?.removeView(view)
        // Removing and then adding moves an existing entry to the end, so the list never holds
        // duplicates.
        dialogs.remove(dialog)
        dialogs.add(dialog)
        addView(view)
        visibility = View.VISIBLE
    }

    fun dismissDialog(dialog: BaseDialog<*>) {
        dialogs.remove(dialog)
        removeView(dialog.contentView)
        if (dialogs.isEmpty()) {
            visibility = View.GONE
        }
    }

    /**
     * Back goes to the top dialog: it closes if its back key is enabled. Returns true when a dialog
     * is on screen, so back never reaches the page under it.
     */
    fun dispatchBackPress(): Boolean {
        val top = dialogs.lastOrNull() ?: return false
        if (top.isBackPressEnable) {
            // Closes through the dialog, and so through DialogManager, rather than removing the
            // view here directly.
            top.dismiss()
        }
        return true
    }
}
