/*
 * Starts MainActivity under Robolectric and sends body-composition requests over its
 * BasicMessageChannel with the standard codec, then checks the reply map. It also checks that
 * MyApplication set up mmkv and created the "messages" notification channel.
 */
package com.example.jumper_health_international

import android.app.NotificationManager
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun bodyComposition(message: Map<String, String>): Map<*, *>? {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // reply is read right after send returns, so these checks hold only when the reply is
        // delivered during send. Otherwise the method returns null.
        var reply: Any? = null
        BasicMessageChannel<Any?>(activity.flutterEngine.dartExecutor,
            "com.example.jumper_health_international.BasicMessageChannel", StandardMessageCodec())
            .send(message) { reply = it }
        return reply as Map<*, *>?
    }

    @Test
    fun appStartsAndMainActivityAnswersOnTheChannel() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        assertNotNull(app.mmkv)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("messages"))

        val reply = bodyComposition(mapOf("sex" to "1", "age" to "30", "height" to "175",
            "weight" to "700", "impedance" to "500", "VKeyCode" to "0"))!!
        // 70 kg at 1.75 m
        assertEquals("22.9", reply["BMI"])
        assertEquals("67.4", reply["SBW"])
        assertEquals(15, reply.size)
        val bodyFat = (reply["BFP"] as String).toFloat()
        assertTrue("body fat $bodyFat", bodyFat in 5f..40f)
    }

    @Test
    fun refusedReadingGivesEmptyMap() {
        // Without impedance and VKeyCode the reply is an empty map, not null.
        val reply = bodyComposition(mapOf("sex" to "1", "age" to "30", "height" to "175", "weight" to "700"))
        assertEquals(emptyMap<String, String>(), reply)
    }
}
