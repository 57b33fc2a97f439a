package com.garnodex.mytailor.util

import android.content.Context
import java.util.Locale

/**
 * Applies a language code ("en", "hi", "gu") as the default locale and as the locale of the
 * context's resources.
 */
object LocaleHelper {

    fun setLocale(context: Context, language: String) {
        Locale.setDefault(Locale(language))
        Utils.changeLocale(context.resources, language)
    }
}
