/*
 * Contract for config objects filled from Firebase Remote Config; parsing may throw JSONException.
 */
package app.remoteconfig2

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONException

interface ConfigParser {
    @Throws(JSONException::class)
    fun load(remoteConfig: FirebaseRemoteConfig)
}
