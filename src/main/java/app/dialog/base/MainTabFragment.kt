/*
 * Hosts the main screen: a ViewPager of child fragments driven by a bottom tab layout, plus a
 * floating button that opens a web page. The tab list arrives from the fragmentBeans LiveData of
 * MainTabsViewModel once the view exists. initView then fills the pager, links tab clicks to pages
 * and page swipes back to tab highlighting, and reports a show event. EventBus registration lasts
 * from onCreate to onDestroy, so SelectMineEvent can switch to the mine tab while the fragment
 * lives.
 */
package app.dialog.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.ads2.OkSpinManager
import app.analytics.StatisticsReporter
import app.base.AdvertisingIdProvider
import kaye.anz.bi.qd.fe.BaseFragment
import app.viewmodel.AppViewModelProvider
import app.home.HomeFragment
import userdata.UserPrefs
import core.ui.screen.home.tab.mine.fragment.SplashView
import app.ui.setGone
import app.ui.setInvisible
import app.user.TabHomeEvent
import app.user.coins.UserCoinViewModel
import app.main.ui.view.widget.floating.FloatingMoveView as MoveView
import app.withdraw.dialog.MainTabsViewModel
import app.web.WebViewFragment
import kotlinx.android.synthetic.main.main_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import step.counter.smart.walk.android.R
import tracking.SourceTracker
import ui.recycle.SelectMineEvent

class MainTabFragment : BaseFragment() {

    private val viewModel: MainTabsViewModel by lazy {
        ViewModelProvider(this).get(MainTabsViewModel::class.java)
    }

    private fun initView(data: ArrayList<MainTabsViewModel.TabItem>) {
        // Returns early when the view is gone or the list is empty, which also keeps data[0]
        // further down from throwing.
        if (view == null || data.isEmpty()) {
            return
        }


        // The okspin tab never changes the page and only triggers OkSpinManager. The home tab also
        // posts TabHomeEvent, but only when SourceTracker.isBuyUserOrShare() is true.
        tab_layout.selectedListener = {
            if (it == R.id.tab_item_home) {
                if (SourceTracker.isBuyUserOrShare()) {
                    EventBus.getDefault().post(
                        TabHomeEvent()
                    )
                }
            }
            if (it == R.id.tab_item_okspin) {
                OkSpinManager.onTaskClick()
            } else {
                // Maps a tab id to its list index. With ids [home, mine], tapping mine calls
                // setCurrentItem(1, false) with no animation. An id with no match leaves the page
                // unchanged.
                for ((index, tab) in data.withIndex()) {
                    if (tab.tabId == it) {
                        vp_fragment?.setCurrentItem(index, false)
                    }
                }
            }
        }

        vp_fragment.let {
            // Sets the offscreen limit to the tab count, so with 3 tabs every page stays created
            // when switching.
            it.setOffscreenPageLimit(data.size);
            // Each emission of fragmentBeans builds a fresh adapter that replaces the previous
            // one.
            val adapter  = FragmentAdapter(this)
            adapter.fragments.addAll(data.map { item -> item.fragment })
            vp_fragment.adapter = adapter
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps the highlighted tab in step when the user swipes; position indexes the
                // same list the adapter was filled from.
                override fun onPageSelected(position: Int) {
                    val item = data[position]
                    tab_layout?.updateSelection(item.tabId)
                }
            })
            tab_layout.selectTab(R.id.tab_item_home)
            // coldBoot is "1" only when the argument is true, and "2" when it is false or
            // arguments are missing. cwit is "1" only when the first tab's fragment is a
            // HomeFragment.
            StatisticsReporter.report(
                moduleName = "home_show",
                coldBoot = if (arguments?.getBoolean(KEY_FIRST_COLD_BOOST) == true) "1" else "2",
                cwit = if (data[0].fragment !is HomeFragment) "2" else "1"
            )
        }
    }

    /**
     * getItem returns the prebuilt instances from fragments rather than creating new ones. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
     */
    class FragmentAdapter(fragment: Fragment) :
        FragmentStatePagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        val fragments: MutableList<Fragment> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Always returns true, so back is consumed; the activity is finished only when the splash is
     * not showing.
     */
    override fun onBackPressed(): Boolean {
        if (!SplashView.isSplashVisible()) {
            requireActivity().finish()
        }
        // 闪屏显示的情况下，不需要直接调用finish
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check prevents registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedMine(data: SelectMineEvent) {
        // Selection runs 10 ms later on the main looper, and the ?. skips it if the view has been
        // destroyed by then.
        Handler(Looper.getMainLooper()).postDelayed({
            tab_layout?.selectTab(R.id.tab_item_mine)
        }, 10)
    }

    private val floatAdUrl: String
        get() {
            val gaid = AdvertisingIdProvider.getAdvertisingId()
            // Brazil locales get the BR link and all others the US link. When an advertising id
            // exists, it is appended with "&", so it joins a query the link already carries.
            val url = if (resources.configuration.locale.country == "BR") {
                requireContext().getString(R.string.ad_web_link_float_br)
            } else {
                requireContext().getString(R.string.ad_web_link_float_us)
            }
            return if (gaid != null) {
                "${url}&lzdid=${gaid}"
            } else {
                url
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts hidden, and nothing in this class makes it visible.
        move_view.visibility = View.GONE
        move_view.setOnClickListener {
            val args = Bundle()
            // The URL is built at click time, so it reflects the current locale and advertising
            // id.
            args.putString(WebViewFragment.KEY_URL, floatAdUrl)
            args.putBoolean(WebViewFragment.KEY_IS_FROM_MINE, false)
            this.navigate(
                R.id.action_main_to_web,
                args
            )

            StatisticsReporter.report(
                moduleName = "float_click",
            )

        }
        // 恢复悬浮按钮保存的位置，默认放在右下角、底部标签栏之上
        view.addOnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            val padding = resources.getDimensionPixelSize(R.dimen.sw_10dp)
            // Runs on every layout change of the root. The defaults put the button at the right
            // edge and above the tab bar. For example, with a width of 1080, a button of 150 and
            // padding of 30, left is 900.
            val l = UserPrefs.store.get(
                MoveView.KEY_MOVE_VIEW_LEFT,
                view.width - move_view.width - padding
            )
            val t = UserPrefs.store.get(
                MoveView.KEY_MOVE_VIEW_TOP,
                view.height - tab_layout.height - move_view.height - padding * 2
            )
            move_view.layout(l, t, l + move_view.width, t + move_view.height)
        }

        // Observing with viewLifecycleOwner re-delivers the list to a recreated view, so initView
        // runs again for it.
        viewModel.fragmentBeans.observe(viewLifecycleOwner) {
            initView(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // INVISIBLE keeps the okspin tab's space in the bar, while GONE removes it entirely.
        if (SourceTracker.isBuyUserOrShare() && OkSpinManager.isAdShowable) {
            tab_item_okspin.setInvisible(true)
        } else {
            tab_item_okspin.setGone(true)
        }
    }

    companion object {
        const val KEY_FIRST_COLD_BOOST = "key_first_cold_boost"
    }

    private val userViewModel: UserCoinViewModel = AppViewModelProvider.getInstance().get(
        UserCoinViewModel::class.java
    )


}
