// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here):
// the SharedPreferences side that MPSharedPreferences forwards to.
package app.provider.bridge

import android.content.SharedPreferences

interface SharedPrefsBridge : SharedPreferences
