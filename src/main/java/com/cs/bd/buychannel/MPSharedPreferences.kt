/*
 * Serves one object both as a ContentProvider and as SharedPreferences, passing each call to one
 * of two bridges. SharedPreferences calls go to spImpl, which only the three-argument constructor
 * sets; provider calls go to cPImpl, built on first use from the provider's context. An instance
 * made with the no-argument constructor, as the system does for providers, has no spImpl, so its
 * SharedPreferences methods throw.
 */
package com.cs.bd.buychannel

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import app.provider.bridge.BridgeImpl
import app.provider.bridge.ContentProviderBridge
import app.provider.bridge.SharedPrefsBridge

/**
 * A multi-process SharedPreferences.
 */
class MPSharedPreferences() : ContentProvider(), SharedPreferences {
    /**
     * Backing field for cPImpl; stays null until the getter or onCreate first runs.
     */
    private var cpImpl: ContentProviderBridge? = null
    private lateinit var spImpl: SharedPrefsBridge


    constructor(context: Context, name: String?, mode: Int) : this() {
        init(context, name, mode)
    }

    private fun init(context: Context, name: String?, mode: Int) {
        // Passes this instance to the bridge along with the file name and mode.
        spImpl = BridgeImpl(context, name, mode, this)
    }

    private val cPImpl: ContentProviderBridge
        get() {
            // Double-checked creation locked on the class object, so concurrent first calls build
            // one bridge; this.context!! throws if the provider has no context yet, as with an
            // instance from the three-argument constructor.
            if (cpImpl == null) {
                synchronized(MPSharedPreferences::class.java) {
                    if (cpImpl == null) {
                        cpImpl = BridgeImpl(this.context!!)
                    }
                }
            }
            return cpImpl!!
        }


    override fun contains(key: String): Boolean {
        return spImpl.contains(key)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return cPImpl.delete(uri, selection, selectionArgs)
    }

    override fun edit(): SharedPreferences.Editor {
        return spImpl.edit()
    }

    override fun getAll(): Map<String, *> {
        return spImpl.getAll()
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return spImpl.getBoolean(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return spImpl.getFloat(key, defValue)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return spImpl.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return spImpl.getLong(key, defValue)
    }

    override fun getString(key: String, defValue: String?): String? {
        return spImpl.getString(key, defValue)
    }

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? {
        return spImpl.getStringSet(key, defValues)
    }

    override fun getType(uri: Uri): String? {
        return cPImpl.getType(uri)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return cPImpl.insert(uri, values)
    }

    override fun onCreate(): Boolean {
        // Builds the bridge eagerly and always reports success, whatever the bridge's onCreate
        // returns.
        cPImpl.onCreate()
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        return cPImpl.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        spImpl.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        spImpl.unregisterOnSharedPreferenceChangeListener(listener)
    }


    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return cPImpl.update(uri, values, selection, selectionArgs)
    }
}
