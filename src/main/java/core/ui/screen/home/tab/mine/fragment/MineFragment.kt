/*
 * Builds the "mine" tab, using one of two layouts depending on whether the user is a buy or share
 * user. It fills coin and dollar totals from the step and user view models and opens the
 * instructions and withdraw dialogs. It also routes the agreement and privacy rows to the web
 * screen and shows the app version. onViewCreated runs initView only after super, so the view and
 * viewLifecycleOwner exist. Each onResume reports a show event, may load a native ad, and rebuilds
 * the coin card's shadow background.
 */
package core.ui.screen.home.tab.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import app.config.AdConfig
import app.context.AppContextHolder
import app.startup.RemoteConfigManager
import app.ui.coinsToPoints
import app.ui.formatDollars
import app.withdraw.dialog.WithdrawDialog
import app.web.WebViewFragment
import app.instructions.InstructionsDialog
import ui.shadow.ShadowBackgroundDrawable
import msd.hplh.ab.rgj.hwp.BaseStepFragment
import step.counter.smart.walk.android.R
import tracking.SourceTracker
import util.ProcessNameUtils

class MineFragment : BaseStepFragment() {
    /**
     * Read once when the fragment is constructed, and both the layout choice and the ad decision
     * use this value, so attribution that finishes later does not change this instance.
     */
    private val isBuyUser: Boolean = SourceTracker.isBuyUserOrShare()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?
    , savedInstanceState: Bundle?): View = if (isBuyUser) {
        inflater.inflate(R.layout.mine_fragment, container, false)
    } else {
        inflater.inflate(R.layout.mine_fragment_natural, container, false)
    }

    private fun initView() {
        // The coin section is wired only when the inflated layout contains cl_my_coins; otherwise
        // its observers and click handlers are skipped.
        requireView().findViewById<ConstraintLayout>(R.id.cl_my_coins)?.also {
            // Today's coins come from today's steps; a null record leaves the text unchanged.
            stepViewModel.todayRecord.observe(viewLifecycleOwner) {
                it ?: return@observe
                requireView().findViewById<TextView>(R.id.tv_coins_today_num).text = AppContextHolder.appContext.getString(R.string.today_coins, coinsToPoints(it.stepCount).toLong())
            }
            // A null user leaves both totals as they are; the count and the dollar text come from
            // the same coinRate value, so they stay consistent.
            userViewModel.userLiveData.observe(viewLifecycleOwner) {
                it ?: return@observe
                requireView().findViewById<TextView>(R.id.tv_my_total_coins).text = it.coinRate.toLong().toString()
                requireView().findViewById<TextView>(R.id.tv_my_total_dollar).text = formatDollars(it.coinRate.toLong())
            }
            // Both dialogs receive this fragment and its tag; the withdraw dialog is also given
            // the mine withdraw scene.
            requireView().findViewById<ImageView>(R.id.iv_withdraw_instructions).setOnClickListener {
                InstructionsDialog(this, this.fragmentTag).show()
            }
            requireView().findViewById<TextView>(R.id.tv_withdraw).setOnClickListener {
                WithdrawDialog(this, this.fragmentTag,BoostType.WITHDRAW_MINE).show()
            }
        }
        // The agreement and privacy handlers differ only in the event name and the URL resource;
        // KEY_IS_FROM_MINE tells the web screen it was opened from this tab.
        requireView().findViewById<ConstraintLayout>(R.id.tv_user_agree).setOnClickListener {
            StatisticsReporter.report(eventName = "mine_user")
            val bundle = Bundle().apply {
                putString(WebViewFragment.KEY_URL, requireContext().getString(R.string.user_agreement_url))
                putBoolean(WebViewFragment.KEY_IS_FROM_MINE, true)
            }
            navigate(R.id.action_main_to_web, bundle)
        }
        requireView().findViewById<ConstraintLayout>(R.id.tv_privacy_content).setOnClickListener {
            StatisticsReporter.report(eventName = "mine_privacy")
            val bundle = Bundle().apply {
                putString(WebViewFragment.KEY_URL, requireContext().getString(R.string.privacy_policy_url))
                putBoolean(WebViewFragment.KEY_IS_FROM_MINE, true)
            }
            navigate(R.id.action_main_to_web, bundle)
        }


        // Only packageName from this info is used; it is passed to ProcessNameUtils to produce the
        // version text, which is set only if tv_cur_version exists.
        val info = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
        requireView().findViewById<TextView>(R.id.tv_cur_version)?.also {
            it.text = ProcessNameUtils.getVersionName(requireContext(), info.packageName)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        StatisticsReporter.report(eventName = "mine_show")
        // The cast throws ClassCastException if the config held under this key is not an AdConfig.
        val adConfig = RemoteConfigManager.getOrCreateConfig(0) as AdConfig
        if(adConfig.isMineNative() && isBuyUser) {
            // Runs on every resume, with the ad tied to the view lifecycle and placed in
            // ad_container.
            AdLauncher.showContainerAd(
                requireActivity(),viewLifecycleOwner,
                AdLauncher.getNativeAdKey(AdSplashType.OTHER_NATIVE),
                container = requireView().findViewById(R.id.ad_container),location = BoostType.MINE_BOTTOM_INFO
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_my_coins)?.also {
            // The !! throws if the drawable resource cannot be loaded; the shadow is rebuilt and
            // reassigned on each resume.
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.card_bg_round72, null)!!
            val shadowDrawable = ShadowBackgroundDrawable(
                drawable, resources.getColor(R.color.shadow_color),
                resources.getDimensionPixelSize(R.dimen.sw_72dp)
            )
            it.background = shadowDrawable
        }

    }
}
