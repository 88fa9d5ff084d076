/*
 * Shows the count stored under key_drink_coin_finish_count and a back button that navigates up.
 * After the layout is inflated, initView registers with the default EventBus, fills the count text
 * and wires the button, and onDestroyView unregisters. Each DrinkCupChangeEvent makes the fragment
 * re-read the stored count and redraw the text. Pressing back first reports the view model's
 * record count and then does the normal back handling.
 */
package vu.opl.ys.wn.vx.drink

import app.analytics.StatisticsReporter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import kaye.anz.bi.qd.fe.BaseFragment
import app.viewmodel.AppViewModelProvider
import app.hydration.record.ui.viewmodel.DrinkRecordViewModel
import events.DrinkCupChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import userdata.UserPrefs
import step.counter.smart.walk.android.R

class DrinkFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_drink, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Created only on first access, which in this class happens in onBackPressed.
     */
    private val drinkViewModel by lazy {
        AppViewModelProvider.getInstance().get(DrinkRecordViewModel::class.java)
    }

    private fun initView() {
        // Stays registered until onDestroyView, so cup change events keep reaching onDrinkCupChange.
        EventBus.getDefault().register(this)
        // Falls back to 0 when the key is absent, and the number fills the drink_num_cup format
        // string.
        val drinkCount = UserPrefs.store.get("key_drink_coin_finish_count", 0)
        val tvCount = view!!.findViewById<TextView>(R.id.tv_every_drink_amount)
        tvCount.text = context?.resources!!.getString(R.string.drink_num_cup, drinkCount)
        view!!.findViewById<ImageView>(R.id.tv_back_drink).setOnClickListener {
            navigateUp()
        }

    }

    override fun onBackPressed(): Boolean {
        StatisticsReporter.report(drinkViewModel.drinkRecordCount.value.toString(), "task_drink_back")
        return super.onBackPressed()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDrinkCupChange(event: DrinkCupChangeEvent) {
        // The event payload is unused: the count is re-read from preferences and rendered exactly
        // as in initView.
        val drinkCount = UserPrefs.store.get("key_drink_coin_finish_count", 0)
        val tvCount = view!!.findViewById<TextView>(R.id.tv_every_drink_amount)
        tvCount.text = context?.resources!!.getString(R.string.drink_num_cup, drinkCount)
    }


}
