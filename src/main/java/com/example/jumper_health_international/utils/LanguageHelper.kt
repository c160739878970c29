/*
 * Chooses the app's display locale, either Locale.CHINA or English, and applies it to a context's
 * resources. The locale comes from the system language or from a code saved under APP_LANGUAGE in
 * the private "config" preferences. From API 24 the locale goes into a new configuration context,
 * which the caller must use. Below that, the existing resources are updated in place.
 * setAppLanguage(context, lang) persists a choice: it compares lang with the saved code, stores
 * the new code, then applies its locale.
 */
package com.example.jumper_health_international.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.LocaleList

import java.util.Locale

object LanguageHelper {
    /**
     * Preference key shared by setLanguageString and getLanguageString.
     */
    const val APP_LANGUAGE = "app_Language"

    /**
     * 返回使用系统本地语言的 context
     */
    fun getAttachBaseContext(context: Context): Context {
        // Below API 24, the same context is returned after its resources have been changed in
        // place.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setAppLanguageApi24(context)
        } else {
            setAppLanguage(context)
            context
        }
    }

    /**
     * 获取系统本地语言
     * @return 返回的是系统本地的语言类型
     */
    private fun getSystemLocale(): Locale {
        //获取本地语言
        val language =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) LocaleList.getDefault()
                .get(0) else Locale.getDefault()
        // Only the language part is compared, so zh_TW also maps to Locale.CHINA; any other
        // language, such as French, falls through to English.
        if (language.language == Locale.CHINA.language) {
            return Locale.CHINA
        } else if (language.language == Locale.ENGLISH.language) {
            return Locale.ENGLISH
        }
        //用英文作为默认语言
        return Locale.ENGLISH
    }

    /**
     * 修改成系统本地语言设置
     */
    fun setAppLanguageApi24(context: Context): Context {
        val locale = getSystemLocale()
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        // Callers must use the returned context, e.g. from attachBaseContext, for the locale to
        // take effect.
        return context.createConfigurationContext(configuration)
    }

    /**
     * 修改成系统本地语言设置
     */
    @SuppressLint("ObsoleteSdkInt")
    fun setAppLanguage(context: Context) {
        val resources = context.resources
        val metrics = resources.displayMetrics
        val config = resources.configuration
        val locale = getSystemLocale()
        // setLocale exists from API 17; older versions set the deprecated locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
        }
        // updateConfiguration changes these resources in place, so strings loaded from them
        // afterwards use the new locale.
        resources.updateConfiguration(config, metrics)
    }

    /**
     * 更改语言，语言未变化时不做处理
     * @param context 上下文
     * @param lang    需要设置的语言
     */
    fun setAppLanguage(context: Context, lang: String) {
        val oldLanguage = getLanguageString(context,"")
        // Returns early when lang equals the saved code; e.g. saved "en" with lang "en" changes
        // nothing.
        if (oldLanguage == lang) return
        // 写入配置文件
        setLanguageString(context, lang)
        // The code is saved before its locale is applied, so an unrecognised code such as "fr" is
        // still stored while the system-derived locale is what gets applied.
        val resources = context.resources
        // 获取屏幕参数，当前设置信息等
        val metrics = resources.displayMetrics
        // 获取配置文件，屏幕设置等
        val config = resources.configuration

        // 支持的语种
        val locale = getAppLocale(lang)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
        }
        resources.updateConfiguration(config, metrics)
    }

    /**
     * API 24以上更改语言
     * @param context 上下文
     * @param lang    需要设置的语言
     */
    private fun setAppLanguageApi24(context: Context, lang: String): Context {
        // Uses the same mapping as setAppLanguage(context, lang), but the locale goes into a new
        // context returned to the caller instead of updating these resources.
        val locale = getAppLocale(lang)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        config.setLocales(LocaleList(locale))
        return context.createConfigurationContext(config)
    }

    /**
     * 根据语言字符串获取对应的 Locale
     * @param lang String
     */
    private fun getAppLocale(lang: String): Locale {
        var locale = getSystemLocale()
        // Because getSystemLocale yields only CHINA or ENGLISH, the result is always one of those
        // two; codes other than "zh" and "en" follow the system language.
        when (lang) {
            "zh" -> {
                locale = Locale.CHINA
            }
            "en" -> {
                locale = Locale.ENGLISH
            }
            else -> {
                //使用系统本地语言
            }
        }
        return locale
    }

    /**
     * 保存当前的语言， 保存成功，返回 true;失败,返回false
     * @param context 上下文
     * @param value   保存值
     */
    fun setLanguageString(context: Context, value: String?): Boolean {
        val config = context.getSharedPreferences("config", Context.MODE_PRIVATE)
        val editor = config.edit()
        editor.putString(APP_LANGUAGE, value)
        // commit writes synchronously and returns whether the write succeeded; a null value
        // removes the key, as SharedPreferences defines.
        return editor.commit()
    }

    /**
     * 获取已经保存的语言，如果没有，以 defaultValue 作为默认值
     * @param context      上下文
     * @param defaultValue 默认值,如果没有获取到，将以默认值返回
     */
    fun getLanguageString(context: Context, defaultValue: String?): String? {
        val config = context.getSharedPreferences("config", Context.MODE_PRIVATE)
        // Returns defaultValue when APP_LANGUAGE was never written or has been removed.
        return config.getString(APP_LANGUAGE, defaultValue)
    }
}
