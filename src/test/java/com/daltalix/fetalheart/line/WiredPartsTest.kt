package com.daltalix.fetalheart.line

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Looper
import com.daltalix.processing.Fhr
import com.daltalix.processing.Mode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class WiredPartsTest {

    /** doppler-like audio: a 1 kHz tone swelling once a beat */
    private fun doppler(bpm: Double, seconds: Int, amplitude: Double = 8000.0): ShortArray {
        val rate = 44100
        val period = 60.0 / bpm
        return ShortArray(rate * seconds) { i ->
            val t = i.toDouble() / rate
            val phase = (t % period) / 0.08
            val swell = if (phase < 1) 0.5 - 0.5 * cos(2 * PI * phase) else 0.0
            (amplitude * swell * sin(2 * PI * 1000 * t)).toInt().toShort()
        }
    }

    private fun rateOf(audio: ShortArray): Int {
        val fhr = Fhr(8192, Mode.FETUS_MODE)
        audio.toList().chunked(4096).forEach { fhr.addDataBuffer(it.toShortArray()) }
        return fhr.getResult()
    }

    @Test
    fun heartRateFollowsTheBeat() {
        assertTrue(abs(rateOf(doppler(140.0, 5)) - 140) <= 3)
        assertTrue(abs(rateOf(doppler(95.0, 5)) - 95) <= 3)
        assertEquals("too short to tell", 0, rateOf(doppler(140.0, 2)))
        assertEquals("silence", 0, rateOf(ShortArray(44100 * 5)))
    }

    @Test
    fun recorderHandsOnTheAudioAndWritesAnMp3OfItsLength() {
        val audio = doppler(120.0, 3)
        var position = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                val n = minOf(size, audio.size - position)
                System.arraycopy(audio, position, data, offset, n)
                position += n
                return n
            }
        })
        var fhr: Fhr? = null
        var stopped = false
        val recorder = Mp3Recorder(RuntimeEnvironment.getApplication(), 44100, object : OriginalInterface {
            override fun getBytes(buffer: ShortArray) { fhr!!.addDataBuffer(buffer) }
            override fun getBuffreSizeInByte(sizeInBytes: Int) { fhr = Fhr(sizeInBytes, Mode.FETUS_MODE) }
            override fun recorderThreadStop() { stopped = true }
        }, null, 0, MediaRecorder.AudioSource.MIC, null)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "wired.mp3")
        recorder.setFileName(file.path)
        recorder.startRecording()
        val end = System.currentTimeMillis() + 10_000
        while (position < audio.size && System.currentTimeMillis() < end) Thread.sleep(10)
        recorder.stopRecording()
        assertTrue(stopped)
        assertTrue(abs(fhr!!.getResult() - 120) <= 3)
        // MPEG-1 layer III frames of 1152 samples: as many as the audio needs
        val mp3 = file.readBytes()
        var frames = 0
        var i = 0
        val bitrates = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        while (i + 4 <= mp3.size) {
            val h = ((mp3[i].toInt() and 0xFF) shl 24) or ((mp3[i + 1].toInt() and 0xFF) shl 16) or ((mp3[i + 2].toInt() and 0xFF) shl 8)
            if (h ushr 21 == 0x7FF && (h ushr 19 and 3) == 3 && (h ushr 17 and 3) == 1) {
                val bitrate = bitrates[h ushr 12 and 15]
                frames++
                i += 144000 * bitrate / 44100 + (h ushr 9 and 1)
            } else i++
        }
        assertTrue("$frames frames", abs(frames * 1152 - audio.size) <= 3 * 1152)
    }

    @Test
    fun headsetJackAndBluetoothHeadsetAreWatched() {
        val context = RuntimeEnvironment.getApplication()
        val seen = mutableListOf<String>()
        val unit = HeadSetUnit(context)
        unit.setHeadsetListerner(object : HeadSetUnit.HeadsetListerner {
            override fun headsetIsIn(isIn: Boolean) { seen += "in $isIn" }
            override fun headsetOut() { seen += "out" }
            override fun blueHeadsetOut() { seen += "bluetooth out" }
        })
        unit.register()
        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        context.sendBroadcast(Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        unit.unregister()
        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("in true", "in false", "out", "bluetooth out"), seen)

        assertEquals(false, HeadSetUnit.checkHeadSet(context))
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn = true
        assertEquals(true, HeadSetUnit.checkHeadSet(context))
    }
}
