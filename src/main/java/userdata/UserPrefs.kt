/*
 * Typed key-value store over the preferences file "app_pref". The main process uses plain
 * SharedPreferences, and every other process uses MPSharedPreferences on the same file name. get
 * and put pick the storage call from the runtime type of the value. All puts share one editor and
 * are saved only when applyChanges() runs. Writes can be chained, as in store.put("a", 1).put("b",
 * true).applyChanges().
 */
package userdata

import android.content.Context
import android.content.SharedPreferences
import com.cs.bd.buychannel.MPSharedPreferences
import app.context.AppContextHolder
import util.ProcessNameUtils

object UserPrefs {

    val store: PrefsStore = PrefsStore()


    class PrefsStore() {
        val prefs: SharedPreferences =
            (if (ProcessNameUtils.getCurProcessName(AppContextHolder.appContext) == AppContextHolder.appContext.packageName) {
                AppContextHolder.appContext.getSharedPreferences(
                    "app_pref",
                    Context.MODE_PRIVATE
                )
            } else {
                MPSharedPreferences(
                    AppContextHolder.appContext,
                    "app_pref",
                    Context.MODE_PRIVATE
                )
            })
        // One editor is created for the store's whole life, so pending puts from different callers
        // build up together until apply.
        val editor = prefs.edit()

        /**
         * 提交内容
         */
        fun applyChanges() {
            editor.apply()
        }

        @Suppress("UNCHECKED_CAST")
        operator fun <T> get(key: String, default: T): T {
            // For example, get("k", 0L) reads a Long. A null default, or any type not listed,
            // throws IllegalArgumentException.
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

        fun <T> put(key: String, value: T): PrefsStore {
            when (value) {
                is Long -> editor.putLong(key, value)
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Double -> editor.putString(key, value.toString())
                else -> throw IllegalArgumentException()
            }
            return this
        }
    }
}
