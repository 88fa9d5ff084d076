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
        // Replays each queued row through send(). If the tracker is still not initialized,
        // send() queues the row again as a new entry before the old one is deleted.
        GlobalScope.launch(scope, block = {
            val dao = AppDatabase.getInstance().statisticTempDataDao()
            for (temp in dao.getAll()) {
                send(
                    operationCode = temp.adUnitId!!,
                    statisticsObj = temp.placementId,
                    sortOrder = temp.sortOrder,
                    entId = temp.title,
                    tabId = temp.message,
                    locationId = temp.description,
                    relObj = temp.iconUrl,
                    advId = temp.imageUrl,
                    remark = temp.actionText,
                    visible = temp.visible
                )
                // Deleting only after send() returns keeps the row queued when send() throws.
                // A null event name also throws at the `!!` above, which ends the loop and leaves
                // the remaining rows in place.
                dao.delete(temp)
            }
        })
    }

    fun recordData(
        statisticsObj: String?,
        operationCode: String?,
        sortOrder: Int,
        entId: String?,
        tabId: String?,
        locationId: String?,
        relObj: String?,
        advId: String?,
        remark: String?,
        visible: Boolean,
    ) {
        val temp = StatisticTempData(
            dataType = 103,
            placementId = statisticsObj,
            adUnitId = operationCode,
            sortOrder = sortOrder,
            title = entId,
            message = tabId,
            description = locationId,
            iconUrl = relObj,
            imageUrl = advId,
            actionText = remark,
            visible = visible
        )
        GlobalScope.launch(scope, block = {
            AppDatabase.getInstance().statisticTempDataDao().insert(temp)
        })
    }

    /**
     * The event in the named form its callers use: the event name (eventName, event, moduleName, or
     * page when no name is given) and the fields of the 103 protocol, each under the names the
     * callers give it: statistics_obj (value, modeValue), ent_id (from, label, className, coldBoot,
     * page), tab_id (type, to, cwit), location_id (location), rel_obj (result, status, param,
     * source), adv_id (amount, appReportValue), remark (extra, extraMsg, err).
     */
    fun report(
        value: String? = null,
        eventName: String? = null,
        event: String? = null,
        moduleName: String? = null,
        page: String? = null,
        modeValue: String? = null,
        from: String? = null,
        label: String? = null,
        className: String? = null,
        coldBoot: String? = null,
        type: String? = null,
        to: String? = null,
        cwit: String? = null,
        location: String? = null,
        result: String? = null,
        status: String? = null,
        param: String? = null,
        source: String? = null,
        amount: Float? = null,
        appReportValue: String? = null,
        extra: String? = null,
        extraMsg: String? = null,
        err: String? = null
    ) {
        val name = eventName ?: event ?: moduleName
        send(
            statisticsObj = value ?: modeValue ?: "",
            operationCode = name ?: page ?: "",
            entId = from ?: label ?: className ?: coldBoot ?: (if (name != null) page else null) ?: "",
            tabId = type ?: to ?: cwit ?: "",
            locationId = location ?: "",
            relObj = result ?: status ?: param ?: source ?: "",
            advId = amount?.toString() ?: appReportValue ?: "",
            remark = extra ?: extraMsg ?: err ?: ""
        )
    }

    private fun send(
        statisticsObj: String? = "",
        operationCode: String,
        sortOrder: Int = 1,
        entId: String? = "",
        tabId: String? = "",
        locationId: String? = "",
        relObj: String? = "",
        advId: String? = "",
        remark: String? = "",
        visible: Boolean = false
    ) {
        val tracker = ThinkingTracker
        // This runs before the operationCode check, so without a valid config even an empty
        // operationCode returns silently and nothing is queued.
        if (!tracker.hasValidConfig(AppContextHolder.appContext)) {
            return
        }
        if (TextUtils.isEmpty(operationCode)) {
            throw IllegalArgumentException("optionCode cannot be empty")
        }
        // Events are stored until the tracker initializes, and fire() sends them later.
        if (!tracker.isInitialized) {
            recordData(
                statisticsObj = statisticsObj,
                operationCode = operationCode,
                sortOrder = sortOrder,
                entId = entId,
                tabId = tabId,
                locationId = locationId,
                relObj = relObj,
                advId = advId,
                remark = remark,
                visible = visible
            )
        } else {
            StatisticsLogger.reportEvent(
                operationCode,
                statisticsObj,
                entId,
                tabId,
                locationId,
                relObj,
                advId,
                remark
            )
        }
    }
}
