/*
 * Week strip of NavigationItemView children that keeps one day highlighted. On a tap it stores
 * that day's position, reports it and loads that day's step records. Inflation binds children by
 * view id, labels each with its day of month and clicks the one for today. That first click only
 * records the position, because the initialized flag makes it skip reporting and loading. Later
 * taps pass through setSelectedId, which swaps selected state and backgrounds and notifies
 * onDaySelected.
 */
package app.ad.scene

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import app.startup.StepRecordViewModelProvider
import app.analytics.StatisticsReporter
import app.calendar.DateUtils
import app.context.AppContextHolder
import userdata.UserPrefs as PrefHelper
import app.core.main.ui.vm.NavigationItemView
import step.counter.smart.walk.android.R

/**
 * 周导航
 */
@RequiresApi(Build.VERSION_CODES.O)
class WeekNavigationView(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs), View.OnClickListener {
    private val stepViewModel by lazy { StepRecordViewModelProvider() }

    /**
     * View id of the highlighted child; 0 until a child is selected.
     */
    private var selectedId = 0
    /**
     * 1-based position of the last tapped child among all children.
     */
    private var selectedIndex = 0
    private var initialized = false

    private val dayViews = SparseArray<NavigationItemView>()
    private var selectable = true

    var onDaySelected : ((Int) -> Unit)? = null

    /**
     * Does nothing for the current id or when selectable is false; a missing id just skips its
     * view but still updates selectedId and fires the callback.
     */
    private fun setSelectedId(id: Int) {
        if (selectedId != id) {
            if (selectable) {
                dayViews.get(selectedId)?.also {
                    it.isSelected = false
                }
                dayViews.get(selectedId)?.also {
                    it.background = ContextCompat.getDrawable(AppContextHolder.appContext, R.drawable.bg_week_nav_unselected)
                }
                dayViews.get(id)?.also {
                    it.background = ContextCompat.getDrawable(AppContextHolder.appContext, R.drawable.bg_week_nav_selected)
                }
                dayViews.get(id)?.also {
                    it.isSelected = true
                }
                selectedId = id
                onDaySelected?.invoke(id)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.bindDayViews()
        refreshDayLabels()
    }

    fun bindDayViews() {
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt is NavigationItemView) {
                childAt.setOnClickListener(this)
                dayViews.put(childAt.id, childAt)
            }
        }
        // With selectedId unchanged, this call changes nothing.
        setSelectedId(selectedId)
    }

    fun refreshDayLabels() {
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt is NavigationItemView) {
                // weekStartMillis is indexed by child position, so children must line up with the
                // days of the week.
                childAt.setItemSubText(
                    DateUtils.dateHelper.formatDayOfMonth(DateUtils.dateHelper.weekStartMillis[i]))
                //需要加上今日 那天
                if (i + 1 == DateUtils.dateHelper.getDayOfWeekIndex()) {
                    childAt.performClick()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v != null && v is NavigationItemView) {
            this.setSelectedId(v.id)
        }

        // If the tapped view is not a child, selectedIndex keeps its previous value.
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt is NavigationItemView) {
                if (v?.id == childAt.id) {
                    selectedIndex = i + 1
                }
            }
        }

        PrefHelper.store.put("key_selected_index", selectedIndex).applyChanges()

        val weekDayMillis = DateUtils.dateHelper.getWeekDayMillis(index = selectedIndex - 1)

        if (!initialized) {
            initialized = true
            return
        }

        // Example: the first child gives selectedIndex 1 and day 0, which is reported as 7; the
        // seventh child gives day 6.
        var day = selectedIndex - 1  // 返回 0..6

        if (day == 0) day = 7
        StatisticsReporter.report(day.toString(), "report_weekly")
        Log.d("BaseSeq103", "onClick: report_weekly"+day)

        stepViewModel.loadDateRecords(weekDayMillis)

    }
}
