/*
 * Builds a debug dialog whose buttons open the AppLovin mediation debugger or add a fixed or typed
 * number of test steps through StepCounter. Each step button shows a toast naming the count it
 * added.
 */
package debug.ui

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.dialog.base.BaseDialog
import com.applovin.sdk.AppLovinSdk
import com.cyc.walker.R
import kaye.anz.bi.qd.fe.BaseFragment
import app.module.steps.data.sensor.counter.StepCounter
import app.ui.showToastText as showToast

/**
 * requireActivity() throws if the fragment is not attached, so the dialog must be built while it
 * is.
 */
class DebugDialog(fragment: BaseFragment, tag:String):BaseDialog<DebugDialog>(fragment.requireActivity(),tag) {
    private fun initView(){
        contentView.findViewById<ImageView>(R.id.btn_dialog_close).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.debug_btn_show_ad_max_debug).setOnClickListener {
            // The creative debugger setting is switched on before the mediation debugger opens.
            AppLovinSdk.getInstance(activity.applicationContext).settings.isCreativeDebuggerEnabled = true
            AppLovinSdk.getInstance(activity.applicationContext).showMediationDebugger()
        }
        // The four fixed buttons differ only in the step count, which is 1, 10, 100 or 1000.
        contentView.findViewById<TextView>(R.id.debug_btn_add_one).setOnClickListener {
            StepCounter.testAddStep(1)
            showToast("添加了1步")
        }
        contentView.findViewById<TextView>(R.id.debug_btn_add_ten).setOnClickListener {
            StepCounter.testAddStep(10)
            showToast("添加了10步")
        }
        contentView.findViewById<TextView>(R.id.debug_btn_add_hundred).setOnClickListener {
            StepCounter.testAddStep(100)
            showToast("添加了100步")
        }
        contentView.findViewById<TextView>(R.id.debug_btn_add_thousand).setOnClickListener {
            StepCounter.testAddStep(1000)
            showToast("添加了1000步")
        }
        contentView.findViewById<TextView>(R.id.debug_btn_add).setOnClickListener {
            // Empty or non-numeric text adds nothing; the toast parses the field again.
            StepCounter.testAddStep(contentView.findViewById<EditText>(R.id.debug_btn_add_input).text.toString().toIntOrNull() ?: return@setOnClickListener)
            showToast("添加了${Integer.parseInt(contentView.findViewById<EditText>(R.id.debug_btn_add_input).text.toString())}步")
        }
    }
    override fun getContentLayout(): Int {
        // The layout comes from step.counter.smart.walk.android.R, while the view ids come from
        // the imported com.cyc.walker.R.
        return step.counter.smart.walk.android.R.layout.dialog_debug
    }

    override fun onCreate() {
        super.onCreate()
        // Listeners are wired only after super.onCreate() has run.
        initView()
    }
}
