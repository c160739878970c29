/*
 * Exercises ADFetalHeart in mode 2 against BleDoppler, with Bluetooth enabled and the service
 * bound by TestHost before each test. connect gets the shared instance, registers callbacks that
 * append to `events` and waits only until BleDoppler reports a link. Each test then sends
 * readings, voice, commands or link drops through BleDoppler and checks what ADFetalHeart reports,
 * plays, records or writes. Played buffers are captured from ShadowAudioTrack the same way as in
 * DecoderTest.
 */
package com.daltalix.fetalheart

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.media.AudioTrack
import android.os.Looper
import com.daltalix.coreservice.BaseBluetoothService
import com.daltalix.device.JDP300DDevice
import com.daltalix.device.LKNDevice
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.TestHost.waitFor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import standin.doppler.BleDoppler
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sin

/** The SDK's Bluetooth path through ADFetalHeart, as the monitor screen drives it, against the doppler stand-in. */
@RunWith(RobolectricTestRunner::class)
class ADFetalHeartTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val events = CopyOnWriteArrayList<String>()
    private val played = CopyOnWriteArrayList<ByteArray>()
    private val audio = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, _ -> played += data }
    private val tone = ShortArray(200) { (12000 * sin(it * 2 * Math.PI / 25)).toInt().toShort() }

    @Before
    fun hostBindsTheService() {
        // Bluetooth must be on and the service bound before any test calls connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        TestHost.bindBluetoothService(app)
        ShadowAudioTrack.addAudioDataListener(audio)
    }

    @After
    fun removeListener() = ShadowAudioTrack.removeAudioDataListener(audio)


    private fun connect(doppler: BleDoppler): ADFetalHeart {
        val fetal = ADFetalHeart.getInstance(app)
        // Mode 2 selects the Bluetooth path, where ADFetalHeartLineTest uses mode 1 for the wired
        // one.
        fetal.mode = 2
        fetal.setConnectCallback(object : ConnectCallback {
            override fun onConnectSuccess(device: BluetoothDevice) { events += "connected ${device.name}" }
            override fun onConnectFail(isline: Boolean) { events += "failed $isline" }
        })
        fetal.setReConnectCallback(object : InterruptReConnectCallback {
            override fun onRetryConnecting() { events += "reconnecting" }
            override fun onRetryConnectedSuccess() { events += "reconnected" }
        })
        fetal.connect(doppler.device)
        // A link does not mean onConnectSuccess has fired, so the tests wait for the "connected"
        // event on its own.
        waitFor("the link") { doppler.isLinked }
        return fetal
    }

    @Test
    fun jpdDeviceOverBleGivesReadingsSoundAndAWavRecording() {
        val doppler = BleDoppler("00:11:22:33:44:01", "JPD300D-01", BleDoppler.Family.JPD)
        val fetal = connect(doppler)
        doppler.sendReading(142, 20)
        waitFor("the connection") { events.contains("connected JPD300D-01") }
        assertEquals(142, fetal.fhrInfo!!.fhr)
        assertEquals(20, fetal.fhrInfo!!.toco)

        fetal.startWork()
        val wav = File(app.filesDir, "ble.wav")
        var finished: String? = null
        fetal.setFinishCallback { finished = it }
        fetal.setFile(wav.path)
        fetal.startRecording()
        assertTrue(fetal.isRecording)
        // Three voice frames must give at least three played buffers and a WAV of 44 header bytes
        // plus 3 × 200 data bytes.
        repeat(3) { doppler.sendVoice(tone) }
        waitFor("the sound") { played.size >= 3 }
        fetal.stopRecording()
        assertEquals(wav.path, finished)
        assertEquals(44 + 3 * 200, wav.length().toInt())
        // The RIFF size at offset 4 is the file length minus 8: 600 + 36.
        assertEquals(3 * 200 + 36, java.nio.ByteBuffer.wrap(wav.readBytes(), 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int)
    }

    @Test
    fun commandsReachTheDeviceAsTheDeviceClassBuildsThem() {
        val doppler = BleDoppler("00:11:22:33:44:02", "JPD300D-02", BleDoppler.Family.JPD)
        val fetal = connect(doppler)
        val config = JDP300DDevice()
        // Runs the call, drains the main looper so the write reaches BleDoppler, and returns the
        // last command it received.
        fun sent(call: () -> Unit): ByteArray? { call(); shadowOf(Looper.getMainLooper()).idle(); return doppler.lastCommand() }
        assertArrayEquals(config.tocoResetCmd, sent { fetal.tocoReset() })
        assertArrayEquals(config.babyWakeUpCmd, sent { fetal.babyWakeUp() })
        assertArrayEquals(config.getMovementCmd(3), sent { fetal.Movemen(3) })
        assertArrayEquals(config.resetCmd, sent { fetal.Reset() })
        // this family builds no upgrade command, so nothing more is written (no factory reset either)
        assertEquals(0, config.onlineUpgrade.size)
        // With an empty onlineUpgrade, the last command received is still resetCmd from the line
        // before.
        assertArrayEquals(config.resetCmd, sent { fetal.OnlineUpgrade() })
        val upgradeHeader = byteArrayOf(0xFE.toByte(), 0x01, 0x00, 0x0E, 0x75, 0x31, 0x00, 0x00, 0x00, 0x60, 0x60, 0x00, 0, 0)
        // Compared byte for byte against the fixed header that OnlineUpgradeCom must write.
        assertArrayEquals(upgradeHeader, sent { fetal.OnlineUpgradeCom() })
        assertArrayEquals(byteArrayOf(1, 2, 3), sent { fetal.sendData(byteArrayOf(1, 2, 3)) })
        val name = ADFetalHeart.buildSetName(app, "Mia")
        val last = sent { fetal.sendName("Mia", app) }
        // The name command arrives in 20-byte writes, and the last write starts at (size - 1) / 20
        // * 20. A 45-byte command gives offset 40 and 5 bytes, and a 40-byte command gives offset
        // 20 and a full 20 bytes, never an empty piece.
        assertArrayEquals(name.copyOfRange((name.size - 1) / 20 * 20, name.size), last)
    }

    @Test
    fun lknDeviceConnectsAndALinkDroppedWhileRecordingIsReconnected() {
        val doppler = BleDoppler("00:11:22:33:44:03", "LCeFM-03", BleDoppler.Family.LKN)
        val fetal = connect(doppler)
        doppler.sendReading(131, 15)
        waitFor("the connection") { events.contains("connected LCeFM-03") }
        assertEquals(131, fetal.fhrInfo!!.fhr)
        // LKNDevice treats 0x55 followed by 0xAA as a frame header.
        assertTrue(LKNDevice().isHeader(0x55, 0xAA.toByte()))

        fetal.setFile(File(app.filesDir, "lkn.wav").path)
        fetal.startRecording()
        doppler.drop()
        waitFor("the reconnection") { events.contains("reconnected") }
        // Exact order, with no failure event between the drop and the reconnect.
        assertEquals(listOf("connected LCeFM-03", "reconnecting", "reconnected"), events)
        doppler.sendReading(133, 15)
        waitFor("a reading after it") { fetal.fhrInfo?.fhr == 133 }
    }

    @Test
    fun linkThatNeverAnswersFailsAfterTheTimeOut() {
        val doppler = BleDoppler("00:11:22:33:44:04", "JPD300D-04", BleDoppler.Family.JPD)
        connect(doppler)
        // Advances the looper clock 31 s. The only event must be one failure with isline true, and
        // no "connected".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(listOf("failed true"), events)
    }
}
