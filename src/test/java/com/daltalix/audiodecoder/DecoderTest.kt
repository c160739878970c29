/*
 * Checks that the decoders turn IMA-encoded audio into 8-bit unsigned PCM and play it, using
 * WiFiDecoder, ZJDecoder and LKNDevice. A listener on ShadowAudioTrack copies every buffer written
 * to an AudioTrack into `played`, so the tests assert on exactly what reached the speaker. Frames
 * are built by hand. voiceFrame wraps the encoded tone after a device header and a type byte, and
 * dataFrame builds a reading frame with a one-byte checksum. Decoders that were started deliver
 * sound asynchronously, so each test polls `played` with waitFor before it calls stopWork and
 * asserts.
 */
package com.daltalix.audiodecoder

import android.media.AudioTrack
import com.daltalix.data.FHRInfo
import com.daltalix.device.JPD_300BDevice
import com.daltalix.device.JP_100SPDevice
import com.daltalix.device.LKNDevice
import com.example.jumper_health_international.TestHost.waitFor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack
import standin.doppler.Ima
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class DecoderTest {
    /**
     * Copy-on-write because the listener can append from the playback thread while the test thread
     * reads the list.
     */
    private val played = CopyOnWriteArrayList<ByteArray>()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, _ -> played += data }

    /**
     * Registered in init because JUnit creates one instance per test, so every test listens from
     * its first write.
     */
    init {
        ShadowAudioTrack.addAudioDataListener(listener)
    }

    /**
     * The listener is added through a static ShadowAudioTrack method, so removing it after each
     * test stops listeners from piling up across tests.
     */
    @After
    fun removeListener() = ShadowAudioTrack.removeAudioDataListener(listener)


    /** 200 samples of a tone, 16-bit */
    private val tone = ShortArray(200) { (12000 * sin(it * 2 * Math.PI / 25)).toInt().toShort() }

    private fun encode(samples: ShortArray) = Ima.encode(samples)

    /**
     * Expects 200 samples, and from sample 50 on each must be within 12 of the tone's top byte
     * moved into unsigned range. For example, 12000 shr 8 = 46, +128 = 174, and -12000 shr 8 =
     * -47, +128 = 81.
     */
    private fun assertIsTheTone(pcm: ByteArray) {
        assertEquals(200, pcm.size)
        // after the first cycle the decoder has found the step size
        for (i in 50 until 200) {
            val expected = (tone[i].toInt() shr 8) + 128
            // Masking with 0xFF reads the signed Byte as 0..255 before comparing.
            assertTrue("sample $i: ${pcm[i].toInt() and 0xFF} against $expected", abs((pcm[i].toInt() and 0xFF) - expected) <= 12)
        }
    }

    /**
     * Frame layout: header bytes, one type byte, the encoded 200-sample tone, a 0x01 byte, then
     * three zero bytes.
     */
    private fun voiceFrame(head: ByteArray, type: Int) = ByteArrayOutputStream().apply {
        write(head); write(type); write(encode(tone)); write(0x01); write(byteArrayOf(0, 0, 0))
    }.toByteArray()

    private fun dataFrame(fhr: Int, toco: Int): ByteArray {
        val f = byteArrayOf(0xFE.toByte(), 0xA0.toByte(), 0x0A, fhr.toByte(), toco.toByte(), 3, 0x12, 0x40, 6, 0)
        // The checksum is the low 8 bits of the sum of bytes 3..8. For fhr 142 and toco 20 the
        // signed sum is -114+20+3+18+64+6 = -3, stored as 0xFD, which equals the unsigned sum 253.
        f[9] = (3..8).sumOf { f[it].toInt() }.toByte()
        return f
    }

    @Test
    fun wifiPacketIsDecodedAndPlayed() {
        val decoder = WiFiDecoder()
        decoder.prepare()
        decoder.setIsWiFi(true)
        decoder.setIsVoiceOn(true)
        decoder.startWork()
        // a null packet is dropped and does not hold up the packets behind it
        decoder.putWiFiBytes(null)
        // A four-byte prefix ahead of the encoded tone; the decoded result must be one 200-byte
        // buffer of the tone.
        decoder.putWiFiBytes(byteArrayOf(0, 0, 0, 0) + encode(tone))
        waitFor("the sound") { played.isNotEmpty() }
        decoder.stopWork()
        assertIsTheTone(played[0])
    }

    @Test
    fun wifiPacketThroughTheLinkDecoderIsPlayedOnce() {
        val decoder = ZJDecoder()
        decoder.prepare()
        decoder.setIsWiFi(true)
        decoder.setIsVoiceOn(true)
        decoder.startWork()
        decoder.putWiFiBytes(byteArrayOf(0, 0, 0, 0) + encode(tone) + byteArrayOf(0, 0, 0))
        // 128 is the unsigned midpoint, so waiting for a byte other than 128 skips any silent
        // buffer and stops at real sound.
        waitFor("the sound") { played.isNotEmpty() && played.last().any { it != 128.toByte() } }
        // Leaves time for a repeated playback of the same packet to arrive before the buffers are
        // counted.
        Thread.sleep(300)
        decoder.stopWork()
        // the packet once, after at most the silence it starts with
        assertTrue(played.size <= 2)
        assertIsTheTone(played.last())
    }

    @Test
    fun framesWithoutAListenerAreDropped() {
        val decoder = ZJDecoder()
        decoder.prepare()
        // No listener and no start; the test passes as long as putData does not throw on this
        // frame.
        decoder.putData(byteArrayOf(0xFE.toByte(), 0xA0.toByte(), 7) + ByteArray(17))
    }

    @Test
    fun bluetoothStreamIsCutIntoReadingsAndSoundAndRecorded() {
        val readings = CopyOnWriteArrayList<FHRInfo>()
        val decoder = ZJDecoder()
        decoder.prepare()
        decoder.setLMTPDecoderListener(object : ZJDecoderListener {
            override fun fhrDataChanged(info: FHRInfo) { readings += info }
            override fun sendCommand(cmd: ByteArray) {}
            override fun fhrData300D(frame: ByteArray) {}
        })
        decoder.setDeviceConfig(JPD_300BDevice())
        decoder.setIsVoiceOn(true)
        decoder.startWork()
        val wav = File(RuntimeEnvironment.getApplication().filesDir, "session.wav")
        decoder.beginRecordWave(wav.path)
        // Adding one to the checksum byte makes it mismatch, so this 150-bpm reading must be
        // rejected and must not appear in `readings`.
        val bad = dataFrame(150, 0).also { it[9] = (it[9] + 1).toByte() }
        // Two stray bytes lead the stream, so the parser has to skip to the first header before it
        // finds any frame.
        val stream = byteArrayOf(1, 2) + dataFrame(142, 20) + voiceFrame(JPD_300BDevice.HEAD, 0x05) + bad + voiceFrame(JPD_300BDevice.HEAD, 0x05)
        // as a link delivers it: in pieces of 20 bytes
        stream.toList().chunked(20).forEach { decoder.putData(it.toByteArray(), 0, it.size) }
        waitFor("two voice frames") { played.size == 2 }
        decoder.finishRecordWave()
        decoder.stopWork()

        assertEquals(listOf(142), readings.map { it.fhr })
        assertEquals(20, readings[0].toco)
        assertIsTheTone(played[1])
        val bytes = wav.readBytes()
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        // Two voice frames give 2 × 200 data bytes behind the 44-byte header. The RIFF size at
        // offset 4 is the file length minus 8 (436), offset 24 holds the 4000 Hz sample rate, and
        // offset 40 holds the data size.
        assertEquals(44 + 400, bytes.size)
        assertEquals(36 + 400, header.getInt(4))
        assertEquals(4000, header.getInt(24))
        assertEquals(400, header.getInt(40))
        // The first 200 data bytes equal the first buffer played, so the recording holds the same
        // PCM the speaker got.
        assertArrayEquals(played[0], bytes.copyOfRange(44, 244))
    }

    @Test
    fun lknVoiceUsesTheStateItCarries() {
        val frame = voiceFrame(LKNDevice.HEAD, 0x08)
        // Decodes straight through the device class, without a decoder thread or playback.
        assertIsTheTone(LKNDevice().adpcm(frame))
    }

    @Test
    fun commandsAreTheFramesOfEachFamily() {
        val sent = mutableListOf<ByteArray>()
        val decoder = ZJDecoder()
        decoder.prepare()
        decoder.setDeviceConfig(JPD_300BDevice())
        decoder.setLMTPDecoderListener(object : ZJDecoderListener {
            override fun fhrDataChanged(info: FHRInfo) {}
            override fun sendCommand(cmd: ByteArray) { sent += cmd }
            override fun fhrData300D(frame: ByteArray) {}
        })
        decoder.tocoReset(false)
        decoder.babyWakeUp(false)
        assertArrayEquals(byteArrayOf(0xFE.toByte(), 0xA0.toByte(), 7, 2, 0, 7, 1), sent[0])
        assertArrayEquals(byteArrayOf(0xFE.toByte(), 0xA0.toByte(), 7, 2, 0, 7, 2), sent[1])
        val jp100 = JP_100SPDevice().tocoResetCmd
        assertArrayEquals(byteArrayOf(0xFE.toByte(), 0xA0.toByte(), 7, 2, 0, 8, 1, 1, 2), jp100)
    }
}
