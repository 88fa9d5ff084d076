/*
 * Gives AdSdk its remote config, a config version parsed from a string resource, and a way to send
 * events through ThinkingTracker.
 */
package app.core.main.ui.vm

import android.content.Context
import ad.load.AdSdk
import app.config2.RemoteConfigManager
import org.json.JSONObject
import step.counter.smart.walk.android.R
import thinking.tracking.ThinkingTracker

class SdkSetupCallback(private val context: Context) : AdSdk.ClientCallback {

    override fun getRemoteConfig() = RemoteConfigManager.getInstance().getRemoteConfig()

    /**
     * toInt throws NumberFormatException if that resource is not an integer.
     */
    override fun getConfigVersion() = context.getString(R.string.key_105_id).toInt()

    override fun trackEvent(event: String, map: JSONObject) {
        ThinkingTracker.trackEvent(event, map)
    }
}
