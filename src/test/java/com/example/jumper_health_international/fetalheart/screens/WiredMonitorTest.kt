/*
 * Runs WireHeartMonitorActivity with a WiredDoppler plugged into the headset jack, and ends a
 * session in two ways. The @Before step grants storage and audio permissions, mounts external
 * storage and sets an mmkv flag. recording() opens the screen, waits for the readout to settle
 * near the cable's rate, notes how much sound has played, taps Start, and checks the first chart
 * points. One test stops through the dialog and checks the upload, the mp3 and the cleanup. The
 * other unplugs early and expects only a local row. close() runs in the middle of a test and again
 * in @After; the second call does nothing, because controller is then null.
 */
package com.example.jumper_health_international.fetalheart.screens

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.daltalix.help.FileTools
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.utils.MonitorDataManager
import com.example.jumper_health_international.fetalheart.wire.monitor.WireHeartMonitorActivity
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.TestHost.answer
import com.example.jumper_health_international.TestHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import standin.doppler.WiredDoppler
import java.io.File
import kotlin.math.abs

/** WireHeartMonitorActivity from its start with the wired doppler stand-in in the headset jack. */
@RunWith(RobolectricTestRunner::class)
class WiredMonitorTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun phone() {
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE", Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        app.mmkv!!.encode("FIND_PREMATURE_HEART", 1)
        TestHost.newSdk()
    }

    /**
     * Holds the open screen so close() can take it through its lifecycle.
     */
    private var controller: ActivityController<WireHeartMonitorActivity>? = null

    /** The host closes the screen. */
    @After
    fun close() {
        // pause, stop, destroy follows the platform's order for closing an activity.
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    /** seconds of sound the cable had given at the Start tap */
    private var startedAt = 0.0

    /** the screen opened with the cable at bpm, recording, its chart's first points within 3 bpm of it */
    private fun recording(cable: WiredDoppler, bpm: Double): WireHeartMonitorActivity {
        WiredDoppler.plugIn(app)
        val intent = Intent(app, WireHeartMonitorActivity::class.java).putExtra("userId", "u1").putExtra("token", "t1")
            .putExtra("type", "1").putExtra("langDict", "{}").putExtra("week", 12)
        val screen = Robolectric.buildActivity(WireHeartMonitorActivity::class.java, intent).setup().also { controller = it }.get()
        val rate = screen.findViewById<TextView>(R.id.fetal_heart_rate)
        waitFor("$bpm bpm") { rate.text.toString().toIntOrNull()?.let { abs(it - bpm) <= 3 } == true }
        // Taken just before Start, so secondsPlayed() minus this is the length the mp3 should
        // have.
        startedAt = cable.secondsPlayed()
        screen.findViewById<TextView>(R.id.tvStarts).performClick()
        val chart = screen.binding.aDFetalHeartChart.lineView
        waitFor("the chart") { (chart.fhrData?.size ?: 0) >= 6 }
        // The filter keeps only the points more than 3 bpm from the cable, so an empty list means
        // every point was close.
        assertEquals(emptyList<Int>(), chart.fhrData!!.filter { abs(it - bpm) > 3 })
        return screen
    }

    @Test
    fun aSessionSavedThroughTheStopDialogIsAnMp3UploadedAndOpensPlayback() {
        val cable = WiredDoppler(133.0)
        // Lists the threads named Mp3Recorder. The earlier snapshot leaves out any that were
        // already running before this screen.
        val recorders = { Thread.getAllStackTraces().keys.filter { it.name == "Mp3Recorder" }.toSet() }
        val earlier = recorders()
        val screen = recording(cable, 133.0)
        // the chart as the ticks of 30 s leave it
        repeat(60) { screen.binding.aDFetalHeartChart.lineView.addData(133, -1) }
        val server = TestHost.server
        val before = server.records.size

        screen.findViewById<TextView>(R.id.tvStop).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // On the first Stop the dialog must show above_30_second_data. Answering resume_recording
        // must leave the screen recording and open.
        assertEquals(app.getString(R.string.above_30_second_data), answer(screen, app.getString(R.string.resume_recording)))
        assertTrue(screen.isStart() && !screen.isFinishing)
        screen.findViewById<TextView>(R.id.tvStop).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer(screen, app.getString(R.string.save))
        // Measured right after Save, when recording ends.
        val session = cable.secondsPlayed() - startedAt
        var playback: Intent? = null
        // Polls until the screen starts an activity and keeps that intent for its monitorId.
        waitFor("the playback screen") { shadowOf(screen).nextStartedActivity?.also { playback = it } != null }

        val id = playback!!.getStringExtra("monitorId")!!
        assertEquals(before + 1, server.records.size)
        val musicUrl = server.records[id]!!.getAsJsonObject("monitorData").getAsJsonObject("data")["musicUrl"].asString
        val mp3 = File(MonitorDataManager.initDatabase(app).monitorDataDao().queryByTaskId(id).single().localFile!!)
        assertEquals(FileTools.getVoicePath(), mp3.parentFile)
        // The server stores the upload under the part of musicUrl after ".example/", and those
        // bytes must equal the local mp3.
        assertTrue(server.files[musicUrl.substringAfter(".example/")]!!.contentEquals(mp3.readBytes()))
        // For example, 40.2 s played against 39.6 s decoded passes, but 2 s of difference fails.
        assertTrue("${TestHost.mp3Seconds(mp3)} s of $session", abs(TestHost.mp3Seconds(mp3) - session) < 1)

        // once the screen is closed no recorder reads the microphone and no headset watch is left
        close()
        waitFor("the recorder's end") { (recorders() - earlier).isEmpty() }
        // No receiver whose class name contains HeadSetUnit may stay registered after destroy.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver.javaClass.name.contains("HeadSetUnit") })
    }

    @Test
    fun unpluggingAShortSessionKeepsItOnThePhone() {
        val cable = WiredDoppler(147.0)
        val screen = recording(cable, 147.0)
        val before = TestHost.server.records.size
        WiredDoppler.unplug(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.less_than_30_secord_data_out), answer(screen, app.getString(R.string.i_see)))
        waitFor("the screen to close") { screen.isFinishing }
        val row = MonitorDataManager.initDatabase(app).monitorDataDao().queryByUserId("u1").single()
        // A null id means the row never received a server id, and the server's record count stays
        // the same.
        assertEquals(null, row.id)
        // More than 2 s of audio shows the short session was still written to an mp3.
        assertTrue(TestHost.mp3Seconds(File(row.localFile!!)) > 2)
        assertEquals(before, TestHost.server.records.size)
    }
}
