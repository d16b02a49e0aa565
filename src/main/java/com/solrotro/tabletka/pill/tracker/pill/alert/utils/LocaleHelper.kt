/*
 * Maps the language name saved in preferences to a locale code, then builds a Context whose
 * resources use that locale. setLocale reads the code with getLanguageCode and hands it to
 * updateResources, which also replaces the JVM-wide default Locale. On API 17 and above only the
 * returned Context carries the new configuration, so callers must use the result. Below that
 * level, the given Context's Resources are changed in place.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.solrotro.tabletka.pill.tracker.pill.alert.R
import java.util.Locale

object LocaleHelper {
    fun setLocale(c: Context): Context {
        return updateResources(c, getLanguageCode(c))
    }

    /**
     * Compares the saved name with each language string resource in turn and returns the first
     * match's code. An unset preference, or a name that matches none of them, yields an empty
     * string. The resource strings are read through c, so the comparison uses their text in c's
     * current configuration.
     */
    fun getLanguageCode(c: Context): String {
        var languageCode = ""
        if (Utils.getPref(c, "change_language_type", "") != "") {
            val language_type: String? = Utils.getPref(c, "change_language_type", "")
            if (language_type == c.getString(R.string.english)) {
                languageCode = "en"
            } else if (language_type == c.getString(R.string.arabic)) {
                languageCode = "ar"
            } else if (language_type == c.getString(R.string.bengali)) {
                languageCode = "bn"
            } else if (language_type == c.getString(R.string.german)) {
                languageCode = "de"
            } else if (language_type == c.getString(R.string.spanish)) {
                languageCode = "es"
            } else if (language_type == c.getString(R.string.french)) {
                languageCode = "fr"
            } else if (language_type == c.getString(R.string.hindi)) {
                languageCode = "hi"
            } else if (language_type == c.getString(R.string.indonesian)) {
                // Indonesian is stored as "in" rather than "id" and passed unchanged to
                // Locale(language).
                languageCode = "in"
            } else if (language_type == c.getString(R.string.italian)) {
                languageCode = "it"
            } else if (language_type == c.getString(R.string.japanese)) {
                languageCode = "ja"
            } else if (language_type == c.getString(R.string.javanese)) {
                languageCode = "jv"
            } else if (language_type == c.getString(R.string.korean)) {
                languageCode = "ko"
            } else if (language_type == c.getString(R.string.punjabi)) {
                languageCode = "pa"
            } else if (language_type == c.getString(R.string.portuguese)) {
                languageCode = "pt"
            } else if (language_type == c.getString(R.string.russian)) {
                languageCode = "ru"
            } else if (language_type == c.getString(R.string.tamil)) {
                languageCode = "ta"
            } else if (language_type == c.getString(R.string.telugu)) {
                languageCode = "te"
            } else if (language_type == c.getString(R.string.turkish)) {
                languageCode = "tr"
            } else if (language_type == c.getString(R.string.urdu)) {
                languageCode = "ur"
            } else if (language_type == c.getString(R.string.vietnamese)) {
                languageCode = "vi"
            } else if (language_type == c.getString(R.string.chinese)) {
                languageCode = "zh"
            } else if (language_type == c.getString(R.string.chinese_traditional)) {
                // The only code that is not a bare language; updateResources special-cases it into
                // language zh with region TW.
                languageCode = "zh-rTW"
            }
        }
        return languageCode
    }

    /**
     * An empty language, meaning no preference, builds Locale(""), the root locale, and it is
     * still installed as the default.
     */
    private fun updateResources(context: Context, language: String): Context {
        var context = context
        var locale: Locale
        // "zh-rTW" is a resource qualifier, not a language tag, so it needs an explicit region
        if (language == "zh-rTW") {
            locale = Locale("zh", "TW")
        } else {
            locale = Locale(language)
        }

        // Replaces the process-wide default, so locale-dependent formatting elsewhere in the app
        // changes too, not only resource lookup.
        Locale.setDefault(locale)
        val res: Resources = context.resources
        // Copies the current configuration so that only the locale differs and the existing object
        // is not modified.
        var config: Configuration = Configuration(res.configuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
            // Returns a new Context, and the original context's resources stay unchanged, which is
            // why the reassigned value is what gets returned.
            context = context.createConfigurationContext(config)
        } else {
            config.locale = locale
            // Modifies the existing Resources directly, so here the returned context is the same
            // one passed in.
            res.updateConfiguration(config, res.displayMetrics)
        }
        return context
    }
}
