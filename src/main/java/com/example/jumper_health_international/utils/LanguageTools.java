/*
 * Stores the chosen app language code under "app_Language" in the private "config"
 * SharedPreferences and applies the matching Locale to the application's resources. setLanguage
 * returns early for empty input or a code equal to the stored one. Unknown codes fall back to
 * English, and "en" is saved in their place. Since getLanguage defaults to "en", calling
 * setLanguage("en") before any language is saved returns without touching the configuration.
 */
package com.example.jumper_health_international.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.jumper_health_international.MyApplication;

import java.util.Locale;

public class LanguageTools {
    /**
     * setLanguage compares codes exactly, case included, so "es_ES" does not match "es_Es" and
     * falls back to English.
     */
    public static final String enUS = "en";
    public static final String zhCN = "zh";
    public static final String es_rES = "es_Es";
    public static final String ptPT = "pt_PT";
    public static final String uk_rUA = "uk_UA";
    public static final String cs_rCZ = "cs_CZ";

    public static final String PREFERENCE_NAME = "config";
    public static final String APP_LANGUAGE = "app_Language";

    public static void setLanguage(String language) {
        Log.e("configureFlutterEngine","configureFlutterEngine setLanguage" + language);

        // TextUtils.isEmpty treats null and "" alike, so neither changes the stored value or the
        // locale.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        String storedLanguage = LanguageTools.getLanguage();
        Log.e("configureFlutterEngine","configureFlutterEngine language" + storedLanguage);
        if (TextUtils.equals(language,storedLanguage)) {
            Log.e("configureFlutterEngine","configureFlutterEngine language lang");
            return;
        }
        Locale locale;
        if (TextUtils.equals(language, enUS)) {
            Log.e("configureFlutterEngine","configureFlutterEngine enUS");

            locale = Locale.ENGLISH;
        } else if (TextUtils.equals(language, zhCN)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(language, es_rES)) {
            locale = new Locale("es", "ES");
        } else if (TextUtils.equals(language, ptPT)) {
            locale = new Locale("pt", "PT");
        } else if (TextUtils.equals(language, uk_rUA)) {
            locale = new Locale("uk", "UA");
        } else if (TextUtils.equals(language, cs_rCZ)) {
            locale = new Locale("cs", "CZ");
        } else {
            // The stored code is replaced too, so a later getLanguage returns "en" rather than the
            // unknown input.
            locale = Locale.ENGLISH;
            language = enUS;
        }
        // Saved before the resources are updated; the stored code is what the next call's early
        // return compares against.
        LanguageTools.putLanguage(language);
        Resources resources = MyApplication.instance.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
    }



    /**
     * Uses commit, which writes synchronously and returns whether the write succeeded.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * defValue is returned when the key is absent; the two-argument form passes null.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }


    public static void putLanguage(String language) {
        putString(MyApplication.instance,APP_LANGUAGE,language);
    }

    /**
     * Reads through the application instance, so it works without an Activity context but needs
     * MyApplication.instance to be set.
     */
    public static String getLanguage() {
        return getString(MyApplication.instance,APP_LANGUAGE,"en");
    }


}
