/*
 * Base class for fragments that show live step data. It takes three view models from
 * AppViewModelProvider.getInstance() and resolves each one lazily on first use.
 * requestSportPermission checks ACTIVITY_RECOGNITION. If the permission is already held, or the
 * device is below Android Q where it is not a runtime permission, it starts observing steps at
 * once. On Q and later it asks the user through PermissionX and reports the outcome as an
 * analytics event. Only on a fresh grant does it start the sensor and step-counter listeners
 * before observing.
 */
package msd.hplh.ab.rgj.hwp

import app.analytics.StatisticsReporter
import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import app.viewmodel.AppViewModelProvider
import app.dailyreward.DailyRewardViewModel
import ko.ijxz.steps.StepRecordViewModel
import app.module.steps.data.sensor.counter.StepCounter
import kaye.anz.bi.qd.fe.BaseFragment
import app.user.coins.UserCoinViewModel
import com.permissionx.guolindev.PermissionX
import app.sensor.SensorListenerBase

abstract class BaseStepFragment : BaseFragment() {
    val stepViewModel by lazy {
        AppViewModelProvider.getInstance().get(StepRecordViewModel::class.java)
    }
    val userViewModel by lazy {
        AppViewModelProvider.getInstance()
            .get(UserCoinViewModel::class.java)
    }

    val homeViewModel by lazy {
        AppViewModelProvider.getInstance()
            .get(DailyRewardViewModel::class.java)
    }


    /**
     * Asks the step view model to load today's records, then forwards each non-null record from
     * StepCounter.todayRecord to homeViewModel.onStepChanged. Because it uses viewLifecycleOwner,
     * it may only be called while the fragment's view exists.
     */
    fun observerStepRecord() {
        stepViewModel.loadTodayRecords()
        StepCounter.todayRecord.observe(
            viewLifecycleOwner
        ) { record ->
            if (record != null) {
                homeViewModel.onStepChanged(record)
            }
        } // 只在当前fragment 可见的情况下实时监听步数
    }

    var isPermissionGranted: Boolean? = null




    @Suppress("KotlinConstantConditions")

    fun requestSportPermission() {
        if (PermissionX.isGranted(
                requireContext(),
                Manifest.permission.ACTIVITY_RECOGNITION
            )
        ) {
            observerStepRecord()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The request is asynchronous, so the callback runs later, after the user answers
                // the system dialog.
                PermissionX
                    .init(this)
                    .permissions(Manifest.permission.ACTIVITY_RECOGNITION)
                    .request { _, grantedList, _ ->
                        if (grantedList.contains(Manifest.permission.ACTIVITY_RECOGNITION)) {
                            Log.d("MlmWYySulZwgWP", "requestSportPermission: 获取运动权限成功")
                            // The grant is reported as "1" and the denial as "2", both under the
                            // event name sport_permission_select.
                            StatisticsReporter.report(
                                "1",
                                "sport_permission_select"
                            )
                            // 开始监听步数
                            SensorListenerBase.startListening(false)
                            //开始注册计步信息
                            StepCounter.registerListener()
                            observerStepRecord()
                        } else {
                            Log.d("MlmWYySulZwgWP", "requestSportPermission: 获取运动权限失败")
                            StatisticsReporter.report(
                                "2",
                                "sport_permission_select"
                            )
                        }
                    }
                // Logged as soon as the request is issued, before the user's answer arrives, so it
                // counts prompts rather than outcomes.
                StatisticsReporter.report(
                    eventName = "sport_permission_show"
                )
            } else observerStepRecord()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPermissionGranted = null
    }
}
