// The two sides of MPSharedPreferences. Client side: the main process reads and writes its own
// SharedPreferences; any other process goes through the provider (authority
// "<package>.buychannel.prefs"). Provider side: serves those calls from the main process's prefs.
package app.provider.bridge

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.cs.bd.buychannel.MPSharedPreferences
import util.ProcessNameUtils

/**
 * The primary constructor is private. The four-argument constructor builds the client side for one
 * file, and the one-argument constructor builds the provider side, where name stays null and each
 * call picks its file from the URI.
 */
class BridgeImpl private constructor(
    private val context: Context,
    private val name: String?,
    private val mode: Int,
) : SharedPrefsBridge, ContentProviderBridge {

    /**
     * This is non-null only on the client side in the main process. Every read and edit checks it
     * first and goes through the provider only when it is null, as it always is on the provider
     * side.
     */
    private var local: SharedPreferences? = null

    /** Client side, for one prefs file. */
    constructor(context: Context, name: String?, mode: Int, owner: MPSharedPreferences) : this(context, name, mode) {
        // In the main process the file is opened directly; in any other process local stays null.
        if (ProcessNameUtils.isMainProcess(context)) local = context.getSharedPreferences(name, mode)
    }

    /** Provider side. */
    constructor(context: Context) : this(context, null, Context.MODE_PRIVATE)

    /**
     * The file name becomes the last path segment, which the provider side reads back through
     * lastPathSegment in file.
     */
    private fun uri(file: String?) = Uri.parse("content://${context.packageName}.buychannel.prefs/$file")

    // ---- client side ----

    private fun remoteAll(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        // Each call makes one query that returns the whole file, so every remote read is a round
        // trip to the provider; a null cursor yields an empty map.
        context.contentResolver.query(uri(name), null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val key = c.getString(0)
                // The type column holds the simple class name written by query, so a stored Int 5
                // arrives as the row ("count", "Integer", "5") and comes back as 5; the only other
                // type, String, stays a string.
                map[key] = when (c.getString(1)) {
                    "Boolean" -> c.getString(2).toBoolean()
                    "Integer" -> c.getInt(2)
                    "Long" -> c.getLong(2)
                    "Float" -> c.getFloat(2)
                    else -> c.getString(2)
                }
            }
        }
        return map
    }

    override fun getAll(): MutableMap<String, *> = local?.all ?: HashMap(remoteAll())
    override fun contains(key: String): Boolean = local?.contains(key) ?: remoteAll().containsKey(key)
    override fun getString(key: String, defValue: String?): String? = local?.getString(key, defValue) ?: (remoteAll()[key] as? String ?: defValue)
    /**
     * In another process the remote value must have exactly the requested type: a Long stored
     * under a key read with getInt fails the cast and gives defValue.
     */
    override fun getInt(key: String, defValue: Int): Int = local?.getInt(key, defValue) ?: (remoteAll()[key] as? Int ?: defValue)
    override fun getLong(key: String, defValue: Long): Long = local?.getLong(key, defValue) ?: (remoteAll()[key] as? Long ?: defValue)
    override fun getFloat(key: String, defValue: Float): Float = local?.getFloat(key, defValue) ?: (remoteAll()[key] as? Float ?: defValue)
    override fun getBoolean(key: String, defValue: Boolean): Boolean = local?.getBoolean(key, defValue) ?: (remoteAll()[key] as? Boolean ?: defValue)

    /** String sets are kept only in the main process. */
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        local?.getStringSet(key, defValues) ?: defValues

    /**
     * Other processes get a RemoteEditor, which holds changes until commit or apply.
     */
    override fun edit(): SharedPreferences.Editor = local?.edit() ?: RemoteEditor()

    /** Change listeners hear only the main process's own writes. */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        local?.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        local?.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Collects puts in ContentValues, removed keys in a list, and a clear flag, then sends them as
     * provider calls on commit; string sets are dropped, matching getStringSet.
     */
    private inner class RemoteEditor : SharedPreferences.Editor {
        /**
         * ContentValues keeps each value's boxed type, which lets the provider's update tell Int
         * from Long.
         */
        private val values = ContentValues()
        private val removed = ArrayList<String>()
        private var clear = false

        /**
         * A null string is kept as a null entry, which the provider's update turns into removing
         * the key.
         */
        override fun putString(key: String, value: String?) = apply { values.put(key, value) }
        override fun putStringSet(key: String, values: MutableSet<String>?) = this
        override fun putInt(key: String, value: Int) = apply { values.put(key, value) }
        override fun putLong(key: String, value: Long) = apply { values.put(key, value) }
        override fun putFloat(key: String, value: Float) = apply { values.put(key, value) }
        override fun putBoolean(key: String, value: Boolean) = apply { values.put(key, value) }
        override fun remove(key: String) = apply { removed.add(key) }
        override fun clear() = apply { clear = true }

        /**
         * Sends the clear first, then one delete per removed key with the key as selection, then
         * all puts in one update, so puts from the same editor survive its clear; it returns true
         * whatever the provider reports.
         */
        override fun commit(): Boolean {
            val resolver = context.contentResolver
            if (clear) resolver.delete(uri(name), null, null)
            removed.forEach { resolver.delete(uri(name), it, null) }
            if (values.size() > 0) resolver.update(uri(name), values, null, null)
            return true
        }

        /**
         * Runs commit at once on the calling thread, so apply here blocks on the provider calls.
         */
        override fun apply() {
            commit()
        }
    }

    // ---- provider side ----

    private fun file(uri: Uri): SharedPreferences = context.getSharedPreferences(uri.lastPathSegment, mode)

    /**
     * There is nothing to set up, because files are opened per call in file.
     */
    override fun onCreate(): Boolean = true

    /**
     * Returns one row per key holding the key, the simple type name and the value text; for
     * example, a Long 42 under "k" becomes ("k", "Long", "42"). Null values and string sets are
     * left out, so other processes never see them.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("key", "type", "value"))
        file(uri).all.forEach { (key, value) ->
            if (value != null && value !is Set<*>) cursor.addRow(arrayOf(key, value.javaClass.simpleName, value.toString()))
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    /**
     * An insert is handled as an update of the same keys, and the given uri is returned.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        update(uri, values, null, null)
        return uri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val editor = file(uri).edit()
        // A null selection clears the whole file; otherwise selection is the single key to remove.
        if (selection == null) editor.clear() else editor.remove(selection)
        editor.apply()
        // Returns 1 whether or not the key existed.
        return 1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // Null values change nothing and report 0.
        values ?: return 0
        val editor = file(uri).edit()
        for (key in values.keySet()) {
            // Dispatches on the boxed type. A null entry removes the key, and any other type, such
            // as a Double 1.5, is stored as the string "1.5".
            when (val value = values.get(key)) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                null -> editor.remove(key)
                else -> editor.putString(key, value.toString())
            }
        }
        // apply writes to disk in the background, but later reads in this process see the changes
        // at once.
        editor.apply()
        // The count includes keys that were removed.
        return values.size()
    }
}
