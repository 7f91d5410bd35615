/*
 * The language the app's screens are shown in (its resources' locale), as a language code such
 * as "zh" or "en".
 */
package unnamed

import android.content.Context

object LanguageUtil {
    @JvmStatic
    fun getLanguage(context: Context): String {
        val locales = context.resources.configuration.locales
        return if (locales.isEmpty) java.util.Locale.getDefault().language else locales[0].language
    }
}
