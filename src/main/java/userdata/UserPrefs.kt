package userdata

import android.content.Context
import android.content.SharedPreferences
import com.cs.bd.buychannel.MPSharedPreferences
import app.context.AppContextHolder
import util.ProcessNameUtils

object UserPrefs {

    val store: PrefsStore = PrefsStore()

    // The same store under the other names and forms its callers use.
    @JvmField
    val prefs: PrefsStore = store

    operator fun <T> get(key: String, default: T): T = store.get(key, default)

    fun <T> getValue(key: String, default: T): T = store.get(key, default)

    fun <T> put(key: String, value: T): PrefsStore = store.put(key, value)

    fun applyChanges() = store.applyChanges()


    class PrefsStore() {
        // Main process (process name equals package name) uses plain preferences; other processes
        // go through MultiProcessPreferences, both under "app_pref".
        val prefs: SharedPreferences =
            (if (ProcessNameUtils.getProcessName(AppContextHolder.getAppContext()) == AppContextHolder.getAppContext().packageName) {
                AppContextHolder.getAppContext().getSharedPreferences(
                    "app_pref",
                    Context.MODE_PRIVATE
                )
            } else {
                MPSharedPreferences(
                    AppContextHolder.getAppContext(),
                    "app_pref",
                    Context.MODE_PRIVATE
                )
            })
        // One editor shared by all puts; nothing is written until applyChanges, and apply saves to
        // disk asynchronously.
        val editor = prefs.edit()

        /**
         * 提交内容
         */
        fun applyChanges() {
            editor.apply()
        }

        fun apply() = applyChanges()

        fun save() = applyChanges()

        @Suppress("UNCHECKED_CAST")
        fun <T> get(key: String, default: T): T {
            return when (default) {
                is Long -> prefs.getLong(key, default)
                is String -> prefs.getString(key, default)
                is Int -> prefs.getInt(key, default)
                is Boolean -> prefs.getBoolean(key, default)
                is Float -> prefs.getFloat(key, default)
                is Double -> prefs.getString(key, default.toString())!!.toDouble()
                else -> throw IllegalArgumentException()
            } as T
        }

        // Returns this so puts can be chained before applyChanges.
        fun <T> put(key: String, default: T): PrefsStore {
            when (default) {
                is Long -> editor.putLong(key, default)
                is String -> editor.putString(key, default)
                is Int -> editor.putInt(key, default)
                is Boolean -> editor.putBoolean(key, default)
                is Float -> editor.putFloat(key, default)
                is Double -> editor.putString(key, default.toString())
                else -> throw IllegalArgumentException()
            }
            return this
        }
    }
}
