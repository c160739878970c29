/*
 * Drives PrematureDetailActivity under Robolectric in three ways: from a Room row named by a
 * "localId" extra, from a server record named by "monitorId" with a token, and with a localId that
 * is not a number. record() builds one 480-reading session that both drawing checks share.
 * assertDrawn measures the chart, scrolls it to a quarter of the way, and expects the readout to
 * follow from there. The playback test registers a WAV track with the shadow extractor and a raw
 * decoder, captures every buffer AudioTrack is given, and toggles the play button. The track, the
 * codec and the listener must all exist before the screen opens, and the listener is removed in
 * finally because ShadowAudioTrack keeps it globally.
 */
package com.example.jumper_health_international.fetalheart.screens

import android.content.Intent
import android.media.AudioTrack
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.daltalix.chart.premature.detail.ADDetailFetalHeartPlayChart
import com.daltalix.common.utils.voice.VoicePlayerListener
import com.example.jumper_health_international.R
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.fetalheart.early.detail.PrematureDetailActivity
import com.example.jumper_health_international.fetalheart.http.FetalHeartClient
import com.example.jumper_health_international.fetalheart.upload.FetalRecord
import com.example.jumper_health_international.fetalheart.upload.MonitorData
import com.example.jumper_health_international.fetalheart.upload.MonitorDataRecord
import com.example.jumper_health_international.fetalheart.upload.MonitorDatas
import com.example.jumper_health_international.fetalheart.utils.MonitorDataManager
import com.example.jumper_health_international.fetalheart.utils.voice.VoicePlayer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** PrematureDetailActivity from its start, on a record of the server and on a row of the phone. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication()

    /** 4 minutes of readings: the heart rate climbs 100..199 and again */
    private fun record() = MonitorData().apply {
        userId = "u1"; beginTime = "1700000000000"
        monitorData = MonitorDatas().apply {
            data = MonitorDataRecord().apply {
                // Reading i is 100 + i % 100, so index 0 reads 100, index 99 reads 199 and index
                // 120 reads 120; at a reading per half second, 480 readings make 240 s.
                heartRateFirst = ArrayList(List(480) { 100 + it % 100 })
                uterus = ArrayList(List(480) { 0 })
                fetalMove = ArrayList(listOf(FetalRecord("00:30")))
                fetalMoveAuto = ArrayList()
            }
        }
    }

    /**
     * Moves the main looper's clock on by 100 ms and runs whatever falls due, without any real
     * wait.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun chartOf(screen: PrematureDetailActivity) = screen.findViewById<ADDetailFetalHeartPlayChart>(R.id.adFetalHeartPlayChart)

    private fun assertDrawn(screen: PrematureDetailActivity) {
        val chart = chartOf(screen).playChartView
        chart.measure(0, 0)
        // measure(0, 0) asks for the chart's natural size, so this holds only if every one of the
        // 480 readings was given its perX pixels.
        assertTrue(chart.measuredWidth >= 480 * chart.perX)
        // a user's scroll to a quarter shows the reading there
        val scroll = chartOf(screen).horizontalView
        val now = SystemClock.uptimeMillis()
        // The scroll sits between a touch down and a touch up, so the screen's touch handling sees
        // a drag that ends.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // ceil puts the scroll on reading 120 or just past it, never a pixel short; reading 120
        // holds 100 + 120 % 100 = 120.
        scroll.scrollTo(Math.ceil(120 * chart.perX.toDouble()).toInt(), 0)
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // 500 ms is one reading step, so playback should have moved on about one reading, to about
        // 121.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // and playback goes on from there, a reading each half second
        val shown = screen.findViewById<TextView>(R.id.fetal_heart_rate).text.toString().toInt()
        // The range 120..130 allows a few steps of drift past the scrolled-to reading.
        assertTrue("$shown", shown in 120..130)
    }

    /** the screen on a new Room row holding the record given */
    private fun openRow(row: MonitorData): PrematureDetailActivity {
        val dao = MonitorDataManager.initDatabase(app).monitorDataDao()
        // The row's uid is read back with getAll().last() and passed as a string, and the screen
        // parses it as a number, as the last test shows.
        dao.insertAll(row)
        return Robolectric.buildActivity(PrematureDetailActivity::class.java,
            Intent(app, PrematureDetailActivity::class.java).putExtra("localId", dao.getAll().last().uid.toString())).setup().get()
    }

    @Test
    fun aRowOfThePhoneIsDrawnAndFollowsTheScroll() {
        val screen = openRow(record())
        idle()
        assertDrawn(screen)
    }

    @Test
    fun playAndPauseMoveTheSoundAndTheReadoutsTogether() {
        val sound = File(app.filesDir, "session.wav").path
        // what the platform's extractor gives for the session's WAV: 4 minutes of 8 kHz mono PCM
        val pcm = ByteArray(240 * 16000) { (it % 97).toByte() }
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1)
        // The duration is in microseconds: 240,000,000 µs is 240 s, which the screen shows as a
        // progress maximum of 240,000 ms.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound), MediaFormat(format).apply { setLong(MediaFormat.KEY_DURATION, 240_000_000L) }, pcm)
        // and the phone's raw audio decoder
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.raw.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build())
        val played = CopyOnWriteArrayList<ByteArray>()
        // a speaker takes the sound at its pace: 16000 bytes a second
        val speaker = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, _ -> played += data.copyOf(); Thread.sleep(data.size / 16L) }
        ShadowAudioTrack.addAudioDataListener(speaker)
        try {
            val screen = openRow(record().apply { localFile = sound })
            TestHost.waitFor("the sound's length") { screen.binding.sbProgress.max == 240_000 }
            val button = screen.binding.buttonFetal
            val rate = screen.binding.fetalHeartRate
            button.performClick()
            TestHost.waitFor("the sound and the readouts") { played.size > 5 && rate.text.toString().toIntOrNull() != null }
            // The first buffer written must be the first bytes of the track, so decoding starts at
            // byte 0.
            assertTrue(played[0].contentEquals(pcm.copyOf(played[0].size)))

            // paused, neither the sound nor the readouts go on
            button.performClick()
            // The first 20 short idles let work already under way finish after the pause. Counts
            // are taken only after that.
            repeat(20) { idle(); Thread.sleep(10) }
            val heard = played.size
            val shown = rate.text.toString()
            // About 700 ms more should add no buffer and leave the readout as it was.
            repeat(70) { idle(); Thread.sleep(10) }
            assertEquals(heard, played.size)
            assertEquals(shown, rate.text.toString())

            button.performClick()
            // After the resume, both the sound and the readout have to move again.
            TestHost.waitFor("the sound again") { played.size > heard && rate.text.toString() != shown }
            // leaving the screen stops the sound
            screen.onBackPressed()
        } finally {
            // The listener is static on ShadowAudioTrack, so it is removed even when an assertion
            // fails.
            ShadowAudioTrack.removeAudioDataListener(speaker)
        }
    }

    @Test
    fun aSoundThatIsNoAudioIsToldAtEachPlay() {
        // The file holds 10 bytes, and the extractor reports only a video track for it, so the
        // player finds no audio track.
        val film = File(app.filesDir, "film.mp4").apply { writeBytes(ByteArray(10)) }.path
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(film), MediaFormat.createVideoFormat("video/avc", 64, 64), ByteArray(10))
        val errors = CopyOnWriteArrayList<String>()
        val player = VoicePlayer().apply { setUrlString(film) }
        player.setVoicePlayerListener(object : VoicePlayerListener {
            override fun onVoicePrepared(duration: Long) {}
            override fun onVoicePlay() {}
            override fun onVoiceStop() {}
            override fun onVoicePlaying(current: Long) {}
            override fun onVoiceError(msg: String) { errors += msg }
        })
        player.play()
        // Each poll idles the main looper, so callbacks the player posts there are delivered.
        TestHost.waitFor("the error") { idle(); errors.size == 1 }
        // A second play must report the error again instead of staying silent after the first
        // failure.
        player.play()
        TestHost.waitFor("the error again") { idle(); errors.size == 2 }
    }

    @Test
    fun aRecordOfTheServerIsDrawn() {
        TestHost.server
        // The id the save returns is the monitorId the screen loads.
        val id = runBlocking { FetalHeartClient.getApi().saveOrUpdateEarlyFetalData(record()) }.data
        val screen = Robolectric.buildActivity(PrematureDetailActivity::class.java,
            Intent(app, PrematureDetailActivity::class.java).putExtra("monitorId", id).putExtra("token", "t1")).setup().get()
        // Loading from the server is asynchronous, so the test waits until the chart is wide
        // enough before checking the scroll.
        TestHost.waitFor("the record") { chartOf(screen).playChartView.run { measure(0, 0); measuredWidth >= 480 * perX } }
        assertDrawn(screen)
    }

    /**
     * Only parsing "first" as a number can raise this. The screen never opens.
     */
    @Test(expected = NumberFormatException::class)
    fun aLocalIdThatIsNoNumberIsRefused() {
        Robolectric.buildActivity(PrematureDetailActivity::class.java,
            Intent(app, PrematureDetailActivity::class.java).putExtra("localId", "first")).setup()
    }
}
