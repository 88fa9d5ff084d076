// The SharedPreferences side that MPSharedPreferences forwards to.
package app.provider.bridge

import android.content.SharedPreferences

/**
 * Declares nothing beyond SharedPreferences; BridgeImpl implements it on the client side.
 */
interface SharedPrefsBridge : SharedPreferences
