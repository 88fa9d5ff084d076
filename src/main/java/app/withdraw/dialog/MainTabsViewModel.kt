/*
 * Builds the main screen's three tabs (home, report and mine) once, when the ViewModel is created,
 * and publishes them through fragmentBeans. The home tab's fragment and a tracked user property
 * both depend on SourceTracker.isBuyUserOrShare, so they always agree.
 */
package app.withdraw.dialog

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.home.HomeFragment as AppHomeFragment
import app.home.organic.HomeFragment
import core.ui.screen.home.tab.mine.fragment.MineFragment
import feature.report.ui.page.ReportFragment
import org.json.JSONObject
import step.counter.smart.walk.android.R
import thinking.tracking.ThinkingTracker
import tracking.SourceTracker

class MainTabsViewModel : ViewModel() {

    /**
     * Set only once, in init, through value, so the ViewModel must be created on the main thread.
     * Observers receive the list as soon as they subscribe.
     */
    val fragmentBeans: MutableLiveData<ArrayList<TabItem>> = MutableLiveData()


    init {
        val list = arrayListOf<TabItem>().apply {
            // Buy or share users get app.home.HomeFragment, and everyone else gets the organic
            // HomeFragment.
            add(
                TabItem(
                    R.id.tab_item_home, R.string.tab_home,
                    R.drawable.selector_tab_home,
                    if (!SourceTracker.isBuyUserOrShare()) HomeFragment() else AppHomeFragment()
                )
            )
            add(
                TabItem(
                    R.id.tab_item_report, R.string.tab_report,
                    R.drawable.selector_tab_report, ReportFragment()
                )
            )
            add(
                TabItem(
                    R.id.tab_item_mine, R.string.tab_mine,
                    R.drawable.selector_tab_mine, MineFragment()
                )
            )
        }
        fragmentBeans.value = list

        ThinkingTracker.userSet(JSONObject().apply {
            put("mode", if (SourceTracker.isBuyUserOrShare()) "网赚" else "非网赚")
        })
    }

    class TabItem(
        var tabId: Int,
        @StringRes
        titleRes: Int,
        @DrawableRes
        iconRes: Int,
        val fragment: Fragment
    )
}
