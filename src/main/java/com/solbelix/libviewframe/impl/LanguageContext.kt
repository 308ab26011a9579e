/*
 * Reads and writes the app's chosen language tag in shared preferences, and builds contexts whose
 * configuration uses a given Locale. saveAppLanguageSetting writes the tag under the same store
 * name and key that getAppLanguageSetting reads and maps to a Locale. wrap applies a Locale to a
 * context. The class itself adds nothing to ContextWrapper.
 */
package com.solbelix.libviewframe.impl

import android.content.Context
import android.content.ContextWrapper
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.LocaleList

import com.solbelix.libbasic.BaseApplication
import com.solbelix.libbasic.util.getSpValue
import com.solbelix.libbasic.util.putSpValue

import java.util.Locale

class LanguageContext(mContext: Context) : ContextWrapper(mContext) {
    companion object {
        fun getAppLanguageSetting(): Locale{
            // With no saved value the tag defaults to "ch", so a fresh install gets Locale.CHINESE
            // rather than the device language.
            val tag = getSpValue("diyiConfigCache", BaseApplication.getInstance(), "appLanguage", "ch")
            // Any other tag, e.g. "fr", falls back to the default Locale, which after a wrap call
            // on API 24+ is the Locale set there.
            return when (tag) {
                "en" -> Locale.ENGLISH
                "ch-tw" -> Locale.TRADITIONAL_CHINESE
                "ch" -> Locale.CHINESE
                else -> Locale.getDefault()
            }
        }

        /**
         * 保存APP语言设置
         */
        fun saveAppLanguageSetting(language:String){
            putSpValue("diyiConfigCache", BaseApplication.getInstance(), "appLanguage", language)
        }

        /**
         * 将当前Locale设置为手机系
         */
        fun wrap(context: Context, newLocale: Locale): ContextWrapper {
            // This configuration object, taken from the context's resources, is changed in place
            // before the new context is created from it.
            val configuration = context.resources.configuration
            var newContext: Context
            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                configuration.setLocale(newLocale)
                val localeList = LocaleList(newLocale)
                // On API 24+ the process-wide default list is replaced as well, so later
                // Locale.getDefault calls return newLocale.
                LocaleList.setDefault(localeList)
                configuration.setLocales(localeList)
                newContext = context.createConfigurationContext(configuration)
            } else {
                configuration.setLocale(newLocale)
                newContext = context.createConfigurationContext(configuration)
            }
            // Returns a plain wrapper around the localized context, not a LanguageContext.
            return ContextWrapper(newContext)
        }
    }
}
