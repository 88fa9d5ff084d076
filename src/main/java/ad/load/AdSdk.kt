/*
 * Static entry point for the ad code: init stores the context and client callback for other code
 * to read, loadAd forwards to AdLoadManager, reset reloads configurations, and flags control
 * enabling and logging.
 */
package ad.load

import android.content.Context
import ad.model.AdConfigRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

class AdSdk {

    interface ClientCallback {
        fun getRemoteConfig(): FirebaseRemoteConfig
        fun getConfigVersion(): Int
        fun trackEvent(event: String, properties: JSONObject)
    }

    companion object {
        /**
         * Both lateinit fields throw UninitializedPropertyAccessException if read before init is
         * called.
         */
        lateinit var context: Context
        lateinit var clientCallback: ClientCallback

        fun init(context: Context, clientCallback: ClientCallback) {
            this.context = context
            this.clientCallback = clientCallback
        }

        fun loadAd(param: AdSession) {
            AdLoadManager.loadAd(param)
        }

        fun reset() {
            AdConfigRepository.loadAdConfigs()
        }

        /**
         * Only stored and returned here; nothing in this class checks it before loading.
         */
        var isEnabled = false
        fun isSdkEnabled():Boolean = isEnabled
        fun setEnabledFlag(isEnable: Boolean) {
            this.isEnabled = isEnable
        }

        fun setLogEnabled(isDebug: Boolean) {
            AdLogger.setDebugEnabled(isDebug)
        }
    }
}
