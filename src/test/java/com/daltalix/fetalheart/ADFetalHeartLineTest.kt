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


    /** MPEG-1 layer III frames in the file, 1152 samples each */
    private fun mp3Frames(file: File): Int {
        val mp3 = file.readBytes()
        val bitrates = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        var frames = 0
        var i = 0
        while (i + 4 <= mp3.size) {
            val h = ((mp3[i].toInt() and 0xFF) shl 24) or ((mp3[i + 1].toInt() and 0xFF) shl 16) or ((mp3[i + 2].toInt() and 0xFF) shl 8)
            if (h ushr 21 == 0x7FF && (h ushr 19 and 3) == 3 && (h ushr 17 and 3) == 1) {
                frames++
                i += 144000 * bitrates[h ushr 12 and 15] / 44100 + (h ushr 9 and 1)
            } else i++
        }
        return frames
    }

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
        waitFor("100 bpm") { wired.secondsPlayed() > changed + 4.5 && abs((fetal.fhrInfo?.fhr ?: 0) - 100) <= 3 }
        assertTrue(fetal.isRecording)

        WiredDoppler.unplug(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), failures)

        fetal.stopWork()
        fetal.stopRecording()
        waitFor("the finished file") { finished != null }
        assertEquals(mp3.path, finished)
        val seconds = mp3Frames(mp3) * 1152 / 44100.0
        assertTrue("$seconds s of ${wired.secondsPlayed()}", abs(seconds - wired.secondsPlayed()) < 1)
    }
}
