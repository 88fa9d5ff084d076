/*
 * Declares the same core operations as Android's ContentProvider (create, query, type lookup,
 * insert, delete and update), so that an implementation can supply a provider's behaviour.
 */
package app.provider.bridge

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

interface ContentProviderBridge {
    fun onCreate(): Boolean

    fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor?

    fun getType(uri: Uri): String?

    fun insert(uri: Uri, values: ContentValues?): Uri?

    fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int

    fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int
}
