package com.example.jumper_health_international.utils

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageHelperTest {

    @Test
    fun chosenLanguageIsStoredAndApplied() {
        val context = RuntimeEnvironment.getApplication()
        LanguageHelper.setAppLanguage(context, "zh")
        assertEquals("zh", LanguageHelper.getLanguageString(context, ""))
        assertEquals("zh", context.resources.configuration.locales[0].language)

        LanguageHelper.setAppLanguage(context, "en")
        assertEquals("en", context.resources.configuration.locales[0].language)
    }
}
