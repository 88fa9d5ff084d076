/*
 * Queues activity dialogs so that this manager shows only one at a time. A non-null currentDialog
 * marks the slot as busy, and every further show call goes into pendingDialogs, which is kept
 * sorted by the dialogs' own ordering. dismiss must clear the slot before a later show or
 * showNextPending can display a dialog directly.
 */
package app.dialog.manager

import android.app.Activity
import app.descriptor.NamedElement
import app.dialog.base.BaseDialog as ActivityDialog

object DialogManager {
    val emptyArray: Array<NamedElement<*>> = arrayOf()
    var currentDialog: ActivityDialog<*>? = null
    var pendingDialogs = ArrayList<ActivityDialog<*>>()

    fun show(dialog: ActivityDialog<*>) {
        if (isShowing) {
            pendingDialogs.add(dialog)
            pendingDialogs.sort()
        } else if (!dialog.activity.isFinishing) {
            dialog.doShow()
            currentDialog = dialog
        } else {
            if (pendingDialogs.isNotEmpty()) {
                showNextPending()
            }
        }
    }

    fun resumePending() {
        showNextPending()
    }

    fun showNextPending() {
        if (pendingDialogs.isNotEmpty()) {
            val nextDialog = pendingDialogs.first()
            pendingDialogs.removeFirst()
            show(nextDialog)
        }
    }

    val isShowing: Boolean
        get() = currentDialog != null

    fun dismiss(dialog: ActivityDialog<*>) {
        if (dialog.isShowing) {
            dialog.doDismiss()
        }

        if (currentDialog == dialog) {
            currentDialog = null
        }

        pendingDialogs.remove(dialog)
    }

    fun dismissForActivity(activity: Activity) {
        // Errors from doDismiss are swallowed so that currentDialog is still cleared. The iterator
        // then removes this activity's queued dialogs without a concurrent modification error.
        if (currentDialog != null && currentDialog!!.activity == activity) {
            try {
                currentDialog?.doDismiss()
            } catch (e: Exception) {
            }
            currentDialog = null
        }

        val it = pendingDialogs.iterator()
        while (it.hasNext()) {
            if (it.next().activity == activity) {
                it.remove()
            }
        }
    }
}
