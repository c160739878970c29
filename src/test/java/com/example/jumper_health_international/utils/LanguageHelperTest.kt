/*
 * Checks that LanguageHelper and LanguageTools change the app's resources and share one stored
 * choice, so a setting made through one is read back by the other.
 */
package com.example.jumper_health_international.utils

import com.example.jumper_health_international.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguageHelperTest {

    @Test
    fun chosenLanguageIsStoredAndApplied() {
        val context = RuntimeEnvironment.getApplication()
        LanguageHelper.setAppLanguage(context, "zh")
        assertEquals("zh", LanguageHelper.getLanguageString(context, ""))
        // After "zh" is set, the same resource id resolves to the Chinese text.
        assertEquals("网络不可用，请检查网络后重试", context.getString(R.string.network_unavailable))

        LanguageHelper.setAppLanguage(context, "en")
        // Switching back to "en" changes the configuration's first locale.
        assertEquals("en", context.resources.configuration.locales[0].language)
    }

    @Test
    fun languageToolsChoiceChangesTheResourcesAndIsKept() {
        val app = RuntimeEnvironment.getApplication()
        LanguageTools.setLanguage(LanguageTools.zhCN)
        assertEquals("网络不可用，请检查网络后重试", app.getString(R.string.network_unavailable))
        // the choice is in the shared "config" store that both helpers read after a restart
        assertEquals("zh", LanguageHelper.getLanguageString(app, ""))

        // After "fr" is set, getLanguage reports enUS and resources resolve to the English text.
        LanguageTools.setLanguage("fr")
        assertEquals(LanguageTools.enUS, LanguageTools.getLanguage())
        assertEquals("The network is unavailable, please check it and try again", app.getString(R.string.network_unavailable))
    }
}
