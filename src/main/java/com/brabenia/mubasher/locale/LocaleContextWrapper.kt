/*
 * Builds a context whose resources use a chosen language, for wrapping a base context. wrap sets
 * the process-wide default Locale and writes the locale and its layout direction into the
 * context's configuration. From API 17 it then creates a new context from that configuration; on
 * older APIs it updates the existing resources in place.
 */
package com.brabenia.mubasher.locale

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class LocaleContextWrapper : ContextWrapper{
    constructor(base: Context?) : super(base)

    companion object {
        fun wrap(context: Context?, language: String) : ContextWrapper{
            var ctx = context
            val configuration = ctx?.resources?.configuration

            // An empty language skips all changes and just wraps the given context.
            if (language != ""){
                val locale = Locale(language)
                Locale.setDefault(locale)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration?.setLocale(locale)
                } else {
                    configuration?.locale = locale
                }

                // Setting the layout direction from the locale makes right-to-left languages
                // mirror the layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration?.setLayoutDirection(locale)

                    ctx = ctx?.createConfigurationContext(configuration)

                } else {
                    ctx?.resources?.updateConfiguration(configuration, ctx.resources.displayMetrics)
                }
            }

            return LocaleContextWrapper(ctx)
        }
    }
}
