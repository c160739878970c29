/*
 * Checks three service and notification paths. MyService must post foreground notification 222 on
 * a channel that is registered. RealtimeService's binder must return the same service instance.
 * MyReceiver.getNotification must build its recording notification on the "messages" channel.
 */
package com.example.jumper_health_international.fetalheart.service

import android.content.Intent
import com.example.jumper_health_international.MyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {

    @Test
    fun myServicePostsItsForegroundNotification() {
        val service = Robolectric.buildService(MyService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals(222, shadowOf(service).lastForegroundNotificationId)
        val manager = service.getSystemService(android.app.NotificationManager::class.java)
        // The channel must be registered with NotificationManager, not only named on the
        // notification.
        assertNotNull(manager.getNotificationChannel(notification.channelId))
    }

    @Test
    fun realtimeServiceBinderHandsBackTheService() {
        val controller = Robolectric.buildService(RealtimeService::class.java).create()
        val binder = controller.get().onBind(Intent()) as RealtimeService.LocalBinder
        // assertSame checks identity, so a copy of the service would fail.
        assertSame(controller.get(), binder.service)
    }

    @Test
    fun recordingNotificationUsesTheAppChannel() {
        val app = RuntimeEnvironment.getApplication()
        val notification = MyReceiver.getNotification(app, null, "recording", 1, false, false)
        assertEquals("messages", notification.channelId)
    }
}
