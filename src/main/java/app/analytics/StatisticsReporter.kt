package app.analytics

import android.text.TextUtils
import msd.hplh.ab.rgj.hwp.AppDatabase
import app.context.AppContextHolder
import step.data.StatisticTempData
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import app.ad.listener.StatisticsLogger
import thinking.tracking.ThinkingTracker

object StatisticsReporter {

    /**
     * One shared thread runs every queue insert and every drain, so they never overlap and run in
     * the order they were launched.
     */
    private val scope: ExecutorCoroutineDispatcher = newSingleThreadContext("statistics_task_thread")

    fun fire() {
        // Replays each queued row through report(). If the tracker is still not initialized,
        // report() queues the row again as a new entry before the old one is deleted.
        GlobalScope.launch(scope, block = {
            val dao = AppDatabase.getInstance().statisticTempDataDao()
            for (temp in dao.getAll()) {
                report(
                    optionCode = temp.optionCode!!,
                    adUnitId = temp.adUnitId,
                    sortOrder = temp.sortOrder,
                    title = temp.title,
                    message = temp.message,
                    description = temp.description,
                    iconUrl = temp.iconUrl,
                    imageUrl = temp.imageUrl,
                    actionText = temp.actionText,
                    visible = temp.visible
                )
                // Deleting only after report() returns keeps the row queued when report() throws.
                // A null optionCode also throws at the `!!` above, which ends the loop and leaves
                // the remaining rows in place.
                dao.delete(temp)
            }
        })
    }

    fun recordData(
        adUnitId: String?,
        optionCode: String?,
        sortOrder: Int,
        title: String?,
        message: String?,
        description: String?,
        iconUrl: String?,
        imageUrl: String?,
        actionText: String?,
        visible: Boolean,
    ) {
        val temp = StatisticTempData(
            placementId = 103,
            adUnitId = adUnitId,
            optionCode = optionCode,
            sortOrder = sortOrder,
            title = title,
            message = message,
            description = description,
            iconUrl = iconUrl,
            imageUrl = imageUrl,
            actionText = actionText,
            visible = visible
        )
        GlobalScope.launch(scope, block = {
            AppDatabase.getInstance().statisticTempDataDao().insert(temp)
        })
    }

    fun report(
        adUnitId: String? = "",
        optionCode: String,
        sortOrder: Int = 1,
        title: String? = "",
        message: String? = "",
        description: String? = "",
        iconUrl: String? = "",
        imageUrl: String? = "",
        actionText: String? = "",
        visible: Boolean = false
    ) {
        val tracker = ThinkingTracker.instance
        // This runs before the optionCode check, so without a valid config even an empty
        // optionCode returns silently and nothing is queued.
        if (!tracker.hasValidConfig(AppContextHolder.getAppContext())) {
            return
        }
        if (TextUtils.isEmpty(optionCode)) {
            throw IllegalArgumentException("optionCode cannot be empty")
        }
        // Events are stored until the tracker initializes, and fire() sends them later.
        if (!tracker.isInitialized()) {
            recordData(
                adUnitId = adUnitId,
                optionCode = optionCode,
                sortOrder = sortOrder,
                title = title,
                message = message,
                description = description,
                iconUrl = iconUrl,
                imageUrl = imageUrl,
                actionText = actionText,
                visible = visible
            )
        } else {
            StatisticsLogger.instance.reportEvent(
                eventName = optionCode,
                placementId = adUnitId,
                title = title,
                message = message,
                description = description,
                iconUrl = iconUrl,
                imageUrl = imageUrl,
                ctaButtonText = actionText
            )
        }
    }
}
