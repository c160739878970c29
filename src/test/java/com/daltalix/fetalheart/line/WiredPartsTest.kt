/*
 * Tests two wired parts outside ADFetalHeart: the Fhr rate estimator fed WiredDoppler.signal
 * audio, and HeadSetUnit's handling of headset broadcasts. ratesOf builds a fresh Fhr for each
 * call and reads getResult after every 4096-sample buffer. That lets a test check both how the
 * reading settles over time and its final value.
 */
package com.daltalix.fetalheart.line

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import com.daltalix.processing.Fhr
import com.daltalix.processing.Mode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.doppler.WiredDoppler
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class WiredPartsTest {

    private fun doppler(bpm: Double, seconds: Int) = WiredDoppler.signal(bpm, seconds)

    private fun rateOf(audio: ShortArray): Int = ratesOf(audio).last()

    /** the rate read after each buffer of 4096 samples */
    private fun ratesOf(audio: ShortArray): List<Int> {
        val fhr = Fhr(8192, Mode.FETUS_MODE)
        // chunked leaves a shorter last buffer when the length is not a multiple of 4096, and that
        // buffer is fed in as well.
        return audio.toList().chunked(4096).map { fhr.addDataBuffer(it.toShortArray()); fhr.getResult() }
    }

    @Test
    fun heartRateFollowsTheBeat() {
        // a lag of two beats correlates about as well as one: every read after five seconds is the beat, not half of it
        for (bpm in listOf(96.0, 128.0, 133.0, 147.0, 165.0)) {
            // 5 × 44100 / 4096 = 53 reads are dropped. Every later read must be within 3 bpm of
            // the signal.
            val wrong = ratesOf(doppler(bpm, 20)).drop(5 * 44100 / 4096).filter { abs(it - bpm) > 3 }
            assertEquals("$bpm bpm", emptyList<Int>(), wrong)
        }
        // Two seconds give 22 buffers, the last one partial, and still read 0.
        assertEquals("too short to tell", 0, rateOf(doppler(140.0, 2)))
        // Five seconds of zeros must read 0, not a rate.
        assertEquals("silence", 0, rateOf(ShortArray(44100 * 5)))
    }

    @Test
    fun headsetJackAndBluetoothHeadsetAreWatched() {
        val context = RuntimeEnvironment.getApplication()
        val seen = mutableListOf<String>()
        val unit = HeadSetUnit(context)
        unit.setHeadsetListener(object : HeadSetUnit.HeadsetListener {
            override fun headsetIsIn(isIn: Boolean) { seen += "in $isIn" }
            override fun headsetOut() { seen += "out" }
            override fun blueHeadsetOut() { seen += "bluetooth out" }
        })
        // The listener is called only between register and unregister, so the plug broadcast sent
        // after unregister must not appear in `seen`.
        unit.register()
        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        context.sendBroadcast(Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        unit.unregister()
        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        shadowOf(Looper.getMainLooper()).idle()
        // A plug with state 0 gives both "in false" and "out". The Bluetooth headset disconnect
        // gives "bluetooth out".
        assertEquals(listOf("in true", "in false", "out", "bluetooth out"), seen)

        // checkHeadSet follows AudioManager.isWiredHeadsetOn, which starts false here and reads
        // true once set.
        assertEquals(false, HeadSetUnit.checkHeadSet(context))
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn = true
        assertEquals(true, HeadSetUnit.checkHeadSet(context))
    }
}
