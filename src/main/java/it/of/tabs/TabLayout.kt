/*
 * Tracks which NavigationItemView child is selected and reports changes by view id to
 * selectedListener. After inflation, each such child gets this layout as its click listener and is
 * indexed by id. Clicks go through selectTab, while updateSelection moves the highlight without
 * any callback.
 */
package it.of.tabs

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import app.withdraw.dialog.NavigationItemView

class TabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
): LinearLayout(context, attrs), View.OnClickListener{
    private val views: SparseArray<NavigationItemView> = SparseArray<NavigationItemView>()

    /** View id of the currently selected item. */
    private var selectedTabId = 0

    /** When false, selection changes are ignored. */
    var canInvokeClick: Boolean = true

    fun bindViews() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is NavigationItemView) {
                child.setOnClickListener(this)
                // Children are indexed by view id; children that share an id overwrite each other,
                // and the last one is kept.
                views.put(child.getId(), child)
            }
        }
        selectTab(selectedTabId)
    }

    fun updateSelection(tabId: Int){
        if (selectedTabId == tabId) return
        // An id with no registered view returns null from the SparseArray, so the safe calls skip
        // it. Unlike selectTab, this method does not check canInvokeClick and fires no listener.
        views[selectedTabId]?.isSelected = false
        views[tabId]?.isSelected = true
        selectedTabId = tabId
    }

    /** With [listenerOnly] set, only the listener is notified and the selection stays as it is. */
    fun selectTab(tabId: Int, listenerOnly: Boolean = false) {
        // Re-selecting the current tab, for example tapping the item that is already highlighted,
        // returns without a callback.
        if (selectedTabId == tabId || !canInvokeClick) return
        if (listenerOnly) {
            selectedListener?.invoke(tabId)
        } else {
            views[selectedTabId]?.isSelected = false
            views[tabId]?.isSelected = true
            selectedTabId = tabId
            selectedListener?.invoke(tabId)
        }
    }

    override fun onClick(view: View?) {
        if (view is NavigationItemView) {
            selectTab(view.getId(), view.onlyClick)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()
    }

    var selectedListener: ((Int) -> Unit)? = null
}
