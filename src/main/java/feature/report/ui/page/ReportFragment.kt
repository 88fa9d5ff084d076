/*
 * Shows a step report with two areas: a card for today's steps, coins, calories and distance, and
 * a panel for a chosen day of the week. Every figure comes from a single step count through
 * coinsToPoints, formatCalories and formatDistance. onViewCreated runs initView and then
 * subscribes to StepCounter.todayRecord, while onResume switches between the walking view and the
 * permission prompt and shows or hides the coin views. Three sources write into the same
 * TextViews: stepViewModel.todayRecord, stepViewModel.dateRecord and StepCounter.todayRecord.
 * Today's data reaches the chosen-day panel only when the index stored under "key_selected_index"
 * equals today's day-of-week index.
 */
package feature.report.ui.page

import android.Manifest
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import app.analytics.StatisticsReporter
import app.calendar.DateUtils
import app.ui.coinsToPoints
import app.ui.formatCalories
import app.ui.formatDistance

import com.cyc.walker.R

import com.permissionx.guolindev.PermissionX

import msd.hplh.ab.rgj.hwp.BaseStepFragment

import userdata.UserPrefs

import ui.shadow.ShadowBackgroundDrawable

import step.data.StepData

import tracking.SourceTracker

import app.module.steps.data.sensor.counter.StepCounter

import step.counter.smart.walk.android.R as AppR

/**
 * isBuyer is read once, when the instance is built, so the coin views keep that result until the
 * fragment is recreated.
 */
class ReportFragment : BaseStepFragment() {
    companion object {
        const val TAG = "QEEMNgKnJpQfFragment"
    }

    // 购买标识
    private var isBuyer = SourceTracker.isBuyUserOrShare()

    // 保存日期标识
    private var selectIndex = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AppR.layout.report_fragment, container, false)
    }

    /**
     * Runs on every return to the screen, so each visit reports "report_show" and checks the
     * permission again, which picks up a grant made while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        StatisticsReporter.report(eventName = "report_show")
        // Activity recognition is a runtime permission only from Android 10 (API 29), so older
        // devices always take the granted branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionX.isGranted(
                requireContext(), Manifest.permission.ACTIVITY_RECOGNITION
            )
        ) {
            // isPermissionGranted acts as a three-state latch (null before the first check, then
            // true or false), and the layouts are swapped only when that state changes. For
            // example, a first resume while denied moves null to false and shows the prompt. A
            // later denied resume leaves it false and does nothing. Once the permission is
            // granted, false is not true, so the walking view comes back and its animation starts.
            if (isPermissionGranted == null || isPermissionGranted == true) {
                requireView().findViewById<View>(R.id.walking_layout).visibility = View.GONE
                requireView().findViewById<View>(R.id.sport_permission_layout).visibility =
                    View.VISIBLE
                isPermissionGranted = false
            }
        } else {
            if (isPermissionGranted != true) {
                requireView().findViewById<View>(R.id.walking_layout).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.sport_permission_layout).visibility =
                    View.GONE
                // The drawable is cast to AnimationDrawable and started only on the switch into
                // the granted state, not on every resume.
                val drawable = requireView().findViewById<ImageView>(R.id.iv_walking).drawable
                (drawable as AnimationDrawable).start()
                isPermissionGranted = true
            }
        }
        // 动态收益显示隐藏
        if (isBuyer) {
            // The two isBuyer branches set matching visibility on the coin row and then on the
            // coin icon, unit, label and number, so for a non-buyer these views take no layout
            // space.
            requireView().findViewById<LinearLayout>(R.id.ll_report_item_coins).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_report_item_coins).visibility =
                View.GONE
        }
        if (isBuyer) {
            requireView().findViewById<ImageView>(R.id.icon_report_coins).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_unit_coins).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_coins).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_coins_num).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.icon_report_coins).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_unit_coins).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_coins).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_coins_num).visibility = View.GONE
        }
    }

    /** 布局初始化*/
    private fun initView() {
        // Sets the card backgrounds, wires the permission button and registers both stepViewModel
        // observers. It calls requireView, so it must run after onCreateView has returned a view,
        // which onViewCreated ensures.
        val llTodayData = requireView().findViewById<ConstraintLayout>(R.id.ll_today_data)
        // Both cards get the same shadowed background built from the rounded card drawable. The !!
        // throws if the drawable lookup returns null.
        llTodayData.background = ShadowBackgroundDrawable(
            ResourcesCompat.getDrawable(resources, AppR.drawable.card_bg_round46, null)!!,
            resources.getColor(AppR.color.shadow_color),
            resources.getDimensionPixelSize(AppR.dimen.sw_72dp)
        )
        val clWeeklyData = requireView().findViewById<ConstraintLayout>(R.id.cl_weekly_data)
        clWeeklyData.background = ShadowBackgroundDrawable(
            ResourcesCompat.getDrawable(resources, AppR.drawable.card_bg_round46, null)!!,
            resources.getColor(AppR.color.shadow_color),
            resources.getDimensionPixelSize(AppR.dimen.sw_72dp)
        )
        requireView().findViewById<TextView>(R.id.btn_request_permission).setOnClickListener {
            requestSportPermission()
            // A click calls requestSportPermission and reports "step_sport_off_turn" with source
            // "2".
            StatisticsReporter.report(eventName = "step_sport_off_turn", source = "2")
        }

        //触发的是计步数据监听
        stepViewModel.todayRecord.observe(viewLifecycleOwner) {
            // Null or zero-step records are skipped, so the previous text stays. Otherwise the
            // today card is always refreshed first, and selectIndex is then re-read so that a day
            // picked elsewhere takes effect.
            if (it != null && it.stepCount > 0) {
                selectIndex = UserPrefs.store.get("key_selected_index", 0)
                requireView().findViewById<TextView>(R.id.tv_today_coins_num).text =
                    coinsToPoints(it.stepCount).toLong().toString()
                requireView().findViewById<TextView>(R.id.tv_kcal_num).text =
                    formatCalories(it.stepCount).first
                requireView().findViewById<TextView>(R.id.tv_kcal_unit).text =
                    formatCalories(it.stepCount).second
                requireView().findViewById<TextView>(R.id.tv_km_num).text =
                    formatDistance(it.stepCount).first
                requireView().findViewById<TextView>(R.id.tv_km_unit).text =
                    formatDistance(it.stepCount).second
                requireView().findViewById<TextView>(R.id.tv_today_step_num).text =
                    "${it.stepCount}"

                // 仅在记录和今天这天具备监听触发的能力
                if (DateUtils.dateHelper.getDayOfWeekIndex() != selectIndex) return@observe
                // Reached only when the selected day is today. For example, if today's index is 3
                // and the stored index is 3, the lower panel gets the same figures as the today
                // card. If the stored index is 1, the panel keeps that day's numbers from
                // dateRecord.
                requireView().findViewById<TextView>(R.id.tv_step_count_num).text =
                    "${it.stepCount}"
                requireView().findViewById<TextView>(R.id.tv_coins_num).text =
                    coinsToPoints(it.stepCount).toLong().toString()
                requireView().findViewById<TextView>(R.id.tv_calories_num).text =
                    formatCalories(it.stepCount).first
                requireView().findViewById<TextView>(R.id.tv_unit_calories).text =
                    formatCalories(it.stepCount).second
                requireView().findViewById<TextView>(R.id.tv_mileage_num).text =
                    formatDistance(it.stepCount).first
                requireView().findViewById<TextView>(R.id.tv_unit_mileage).text =
                    formatDistance(it.stepCount).second

                Log.d(TAG, "todayRecord:   start:${it.dayStart} count:${it.stepCount}")
            }
        }
        //触发的切换日期后读库到的计步数据监听
        stepViewModel.dateRecord.observe(viewLifecycleOwner) {
            // Fills the lower panel for the chosen day. Unlike the todayRecord observer, a null or
            // zero record here resets the panel.
            if (it != null && it.stepCount > 0) {
                requireView().findViewById<TextView>(R.id.tv_step_count_num).text =
                    "${it.stepCount}"
                requireView().findViewById<TextView>(R.id.tv_coins_num).text =
                    coinsToPoints(it.stepCount).toLong().toString()
                requireView().findViewById<TextView>(R.id.tv_calories_num).text =
                    formatCalories(it.stepCount).first
                requireView().findViewById<TextView>(R.id.tv_unit_calories).text =
                    formatCalories(it.stepCount).second
                requireView().findViewById<TextView>(R.id.tv_mileage_num).text =
                    formatDistance(it.stepCount).first
                requireView().findViewById<TextView>(R.id.tv_unit_mileage).text =
                    formatDistance(it.stepCount).second
            } else {
                // Only the four numbers are reset to "0"; the unit TextViews keep the last units
                // they were given.
                requireView().findViewById<TextView>(R.id.tv_step_count_num).text = "0"
                requireView().findViewById<TextView>(R.id.tv_coins_num).text = "0"
                requireView().findViewById<TextView>(R.id.tv_calories_num).text = "0"
                requireView().findViewById<TextView>(R.id.tv_mileage_num).text = "0"
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before the StepCounter subscription, so the stepViewModel observers
        // register first. Every observer is bound to viewLifecycleOwner, so updates stop when the
        // view is destroyed and are registered again for a new view.
        initView()

        StepCounter.todayRecord.observe(viewLifecycleOwner) {
            // Only null records are dropped here; a zero count is passed on and written to every
            // field.
            if (it == null) return@observe
            onStepChanged(it)
        }

    }

    private fun onStepChanged(data: StepData) {
        // Unlike the todayRecord observer, the day check comes before any write. When another day
        // is selected, this path leaves even the today card untouched.
        selectIndex = UserPrefs.store.get("key_selected_index", 0)
        // 仅在记录日即今日数据进行监听
        if (DateUtils.dateHelper.getDayOfWeekIndex() != selectIndex) return
        // When today is selected, every figure in both panels is rewritten from data.stepCount.
        // Each formatter's first value is the number and its second is the unit text.
        requireView().findViewById<TextView>(R.id.tv_coins_num).text =
            coinsToPoints(data.stepCount).toLong().toString()
        requireView().findViewById<TextView>(R.id.tv_kcal_num).text =
            formatCalories(data.stepCount).first
        requireView().findViewById<TextView>(R.id.tv_kcal_unit).text =
            formatCalories(data.stepCount).second
        requireView().findViewById<TextView>(R.id.tv_km_num).text =
            formatDistance(data.stepCount).first
        requireView().findViewById<TextView>(R.id.tv_km_unit).text =
            formatDistance(data.stepCount).second

        requireView().findViewById<TextView>(R.id.tv_step_count_num).text =
            "${data.stepCount}"
        requireView().findViewById<TextView>(R.id.tv_today_step_num).text =
            "${data.stepCount}"
        requireView().findViewById<TextView>(R.id.tv_today_coins_num).text =
            coinsToPoints(data.stepCount).toLong().toString()
        requireView().findViewById<TextView>(R.id.tv_calories_num).text =
            formatCalories(data.stepCount).first
        requireView().findViewById<TextView>(R.id.tv_unit_calories).text =
            formatCalories(data.stepCount).second
        requireView().findViewById<TextView>(R.id.tv_mileage_num).text =
            formatDistance(data.stepCount).first
        requireView().findViewById<TextView>(R.id.tv_unit_mileage).text =
            formatDistance(data.stepCount).second
    }
}
