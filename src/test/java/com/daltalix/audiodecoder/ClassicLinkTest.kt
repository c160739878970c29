/*
 * Drives a BluetoothConnect and a ZJDecoder together under Robolectric. The link connects to a
 * shadow device; a hand-built frame written into the shadow socket's input must come out of the
 * decoder as a reading; and a command written through the link must reach the socket's output
 * unchanged. The state codes the link posts to the main-looper handler are collected to wait on.
 */
package com.daltalix.audiodecoder

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Looper
import com.daltalix.connect.BluetoothConnect
import com.daltalix.data.FHRInfo
import com.daltalix.device.LKNDevice
import com.example.jumper_health_international.TestHost.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** A classic (RFCOMM) doppler link through the SDK's own link and decoder, as its service joins them. */
@RunWith(RobolectricTestRunner::class)
class ClassicLinkTest {


    @Test
    fun readingsArriveAndCommandsGoOut() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val readings = CopyOnWriteArrayList<FHRInfo>()
        val decoder = ZJDecoder()
        decoder.prepare()
        decoder.setDeviceConfig(LKNDevice())
        decoder.setLMTPDecoderListener(object : ZJDecoderListener {
            override fun fhrDataChanged(info: FHRInfo) { readings += info }
            override fun sendCommand(cmd: ByteArray) {}
            override fun fhrData300D(frame: ByteArray) {}
        })
        decoder.startWork()
        val states = CopyOnWriteArrayList<Int>()
        val link = BluetoothConnect(decoder, Handler(Looper.getMainLooper()) { states += it.what; true })
        link.setBluetoothDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
        link.startConnect()
        // waitFor polls until state 2 has been posted, and the message shows which states did
        // arrive; the first state posted must be 10.
        waitFor("the link to read $states") { states.contains(2) }
        assertEquals(10, states[0])

        // mSocket is private to BluetoothConnect, so reflection reads it to reach the shadow
        // socket's streams.
        val socket = BluetoothConnect::class.java.getDeclaredField("mSocket").apply { isAccessible = true }.get(link) as BluetoothSocket
        // an LKN reading: 55 AA 01, heart rates 138 and 0, toco 25, movements, signal, flags, sum
        val frame = byteArrayOf(0x55, 0xAA.toByte(), 0x01, 138.toByte(), 0, 25, 0, 3, 0x56, 0)
        // The last byte is the low byte of the sum of bytes 3 to 8: 138 + 0 + 25 + 0 + 3 + 86 =
        // 252.
        frame[9] = (3..8).sumOf { frame[it].toInt() }.toByte()
        shadowOf(socket).inputStreamFeeder.apply { write(frame); flush() }
        waitFor("the reading") { readings.isNotEmpty() }
        assertEquals(138, readings[0].fhr)
        assertEquals(25, readings[0].toco)

        val command = LKNDevice().tocoResetCmd
        link.writeData(command)
        val sent = ByteArray(command.size)
        // Reading exactly command.size bytes from the sink and comparing them shows that writeData
        // passes the bytes on unchanged.
        shadowOf(socket).outputStreamSink.read(sent)
        assertArrayEquals(command, sent)
        assertTrue(link.readingStatus)
        link.close()
        decoder.stopWork()
    }
}
