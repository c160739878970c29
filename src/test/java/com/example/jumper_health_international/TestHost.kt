package com.example.jumper_health_international

import android.os.Looper
import com.qiniu.android.storage.Configuration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import standin.server.AppServer

/** The host's part for the tests: the stand-in server on a free loopback port, and waiting. */
object TestHost {
    /** One server for the whole run, as the app's clients keep their Retrofit between tests. */
    val server: AppServer by lazy {
        AppServer(0).also {
            System.setProperty(MyApplication.NET_HOST_PROPERTY, it.url())
            System.setProperty(Configuration.UPLOAD_HOST_PROPERTY, it.url() + "upload")
        }
    }

    /** Runs the main looper, its clock going on, until done() holds, as the app's callbacks land there. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
