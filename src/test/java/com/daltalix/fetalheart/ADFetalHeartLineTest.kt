/*
 * Drives ADFetalHeart in mode 1 with audio from WiredDoppler. It starts work, records to an mp3,
 * waits for the rate to settle near 140 bpm, then near 100 bpm after the signal changes.
 * Unplugging must reach the connect callback as one failure with isline false. Stopping the
 * recording must hand the mp3 path to the finish callback, and the mp3 length must match the
 * signal played to within a second.
 */
package com.daltalix.fetalheart

import android.bluetooth.BluetoothDevice
import android.os.Looper
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.TestHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.doppler.WiredDoppler
import java.io.File
import kotlin.math.abs

/** The SDK's wired path through ADFetalHeart, in the order WireHeartMonitorActivity drives it. */
@RunWith(RobolectricTestRunner::class)
class ADFetalHeartLineTest {


    @Test
    fun heartRateOfTheMicrophoneAndAnMp3AndUnplugging() {
        val app = RuntimeEnvironment.getApplication()
        TestHost.newSdk()
        val wired = WiredDoppler(140.0)
        WiredDoppler.plugIn(app)
        val failures = mutableListOf<Boolean>()
        val fetal = ADFetalHeart.getInstance(app)
        fetal.mode = 1
        fetal.setConnectCallback(object : ConnectCallback {
            override fun onConnectSuccess(device: BluetoothDevice) {}
            override fun onConnectFail(isline: Boolean) { failures += isline }
        })
        var finished: String? = null
        fetal.setFinishCallback { finished = it }
        fetal.prepare()
        assertTrue(fetal.startWork())
        val mp3 = File(app.filesDir, "wired.mp3")
        fetal.setFile(mp3.path)
        fetal.startRecording()
        waitFor("140 bpm") { abs((fetal.fhrInfo?.fhr ?: 0) - 140) <= 3 }
        wired.setBpm(100.0)
        val changed = wired.secondsPlayed()
        // The reading counts only after more than 4.5 s of signal at the new rate, so a value left
        // over from the change does not pass.
        waitFor("100 bpm") { wired.secondsPlayed() > changed + 4.5 && abs((fetal.fhrInfo?.fhr ?: 0) - 100) <= 3 }
        assertTrue(fetal.isRecording)

        WiredDoppler.unplug(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one failure, and it is false.
        assertEquals(listOf(false), failures)

        fetal.stopRecording()
        waitFor("the finished file") { finished != null }
        fetal.stopWork()
        assertEquals(mp3.path, finished)
        val seconds = TestHost.mp3Seconds(mp3)
        // The file's length is compared with the seconds of signal WiredDoppler played, with a
        // tolerance under 1 s.
        assertTrue("$seconds s of ${wired.secondsPlayed()}", abs(seconds - wired.secondsPlayed()) < 1)
    }
}
