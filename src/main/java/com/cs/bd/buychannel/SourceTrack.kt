/*
 * Serves as the entry point for install-source tracking: it records the app context, starts the
 * session and the SDK task, and exposes what the session has stored. Calls are expected in the
 * order preInit, then init, because only preInit sets the context that Setting's uploads use and
 * only init writes the fun_id pref. The referrer and sourceBean accessors read through
 * ServiceLocator's session and return empty values when nothing is stored.
 */
package com.cs.bd.buychannel

import android.content.Context
import core.SourceListener
import listener.EventCallback
import core.InitFailureHandler
import core.SdkTask
import core.ServiceLocator
import core.SessionInfo
import executor.ThreadHelper
import source.SourceRecord
import upload.BuyTracker
import util.Logger
import util.ProcessNameUtils as ProcessUtil

class SourceTrack {
    /**
     * 是否初始化过
     */
    var hasInit = false

    val referrer: String
        get() {
            val result = ServiceLocator.holder.session().prefs().getString("referrer", null)
            Logger.debug("source_track", "[SourceTrack::getReferrer]：Referrer：" + result)
            // A missing referrer comes back as an empty string, not null.
            return result ?: ""
        }

    val sourceBean: SourceRecord
        get() {
            val sourceRecord = ServiceLocator.holder.session().sourceRecord()
            if (Logger.isDebug()) {
                Logger.info("source_track", "获取buyChannel,[SourceTrack::getSourceBean] SourceBean:$sourceRecord")
            }
            // With no stored record, a new empty SourceRecord is returned, so this value cannot
            // show whether the source is known; isIdentified answers that.
            return sourceRecord ?: SourceRecord()
        }

    lateinit var context: Context
        /**
         * Assigned only in preInit; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private set

    fun registerSourceListener(listener: SourceListener) {
        ServiceLocator.holder.session().addSourceListener(listener)
    }

    fun unregisterSourceListener(listener: SourceListener) {
        ServiceLocator.holder.session().removeSourceListener(listener)
    }

    /**
     * 设置转化跟踪的accountId,目前为AppsFlyer
     */
    fun setupTAAccountIdToAppsFlyer(accountId: String) {
        SessionInfo.manager.get().setAccountId(accountId)
    }

    /**
     * for sdk debugging
     */
    fun setDebugMode() {
        Logger.setDebug(true)
    }

    fun preInit(context: Context, isAdActive: Boolean, afId: String, eventCallback: EventCallback? = null) {
        // The context is stored before the process check, so it is set even in processes that
        // return early below.
        this.context = context

        val currentProcess = ProcessUtil.getCurProcessName(context)
        val packageName = context.packageName
        // Only the process whose name equals the package name goes on to the session preInit; any
        // other process, or a null package name, returns here.
        if (packageName == null || packageName != currentProcess) {
            return
        }
        Logger.debug("source_track", "[SourceTrack::preInit]: currentProcess:$currentProcess")
        SessionInfo.manager.get().preInit(isAdActive, afId, eventCallback)
    }

    fun init(context: Context, params: SdkInitParams) {
        // hasInit turns true before any setup runs, so it stays true even if a later step throws.
        // fun_id is stored next, ahead of everything else, so upload45 reads this value and not
        // its default of 0.
        hasInit = true
        Logger.debug("source_track", params.toString())
        //记录方案id
        ServiceLocator.holder.session().prefs().edit().putInt("fun_id", params.funId).apply()
        BuyTracker.initTracker(context)
        // SdkTask is posted through ThreadHelper and not run inline, while the session start below
        // runs in the caller.
        ThreadHelper.instance().post(object : Runnable {
            override fun run() {
                SdkTask.instance.start()
            }
        })
        SessionInfo.manager.get().start(context, params)
    }

    fun transformUrl(url: String?): String {
        val sourceRecord = ServiceLocator.holder.session().sourceRecord()
        val channelName = sourceRecord?.channelName
        val buffer = StringBuffer()
        // The result is url, then "%26", then the decoded key, then "%3d", then the channel name:
        // the URL-encoded form of "&key=value". A null url or channelName is appended as the text
        // "null".
        buffer.append(url)
        buffer.append("%26")
        buffer.append(InitFailureHandler.decoder.decode("ZnJvbV8zZ19jaGFubmVs") + "%3d")
        buffer.append(channelName)
        Logger.debug("source_track", "[SourceTrack::transformUrl]带量拼接链接：$buffer")
        return buffer.toString()
    }

    fun isIdentified(): Boolean {
        // True once the session holds a source record.
        return ServiceLocator.holder.session().sourceRecord() != null
    }

    companion object {

        val get: SourceTrack by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SourceTrack() }
    }

}
