/*
 * Reads the language code of the first, highest-priority locale in the context's configuration.
 */
package app.language

import android.content.Context

object LanguageUtils {

    /** The language of the context's current locale, e.g. "pt"; null without a context. */
    fun getLanguage(context: Context?): String? {
        context ?: return null
        val locales = context.resources.configuration.locales
        // An empty locale list also gives null rather than failing on index 0.
        return if (locales.isEmpty) null else locales[0].language
    }
}
