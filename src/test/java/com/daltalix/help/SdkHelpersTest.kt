/*
 * Tests BroadcastHelper.parse, which splits an advertisement record into data keyed by type, and
 * the Mp3RecordTimeCreater clock used for recording time.
 */
package com.daltalix.help

import com.daltalix.fetalheart.blue.ble.BroadcastHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SdkHelpersTest {

    @Test
    fun advertisementIsSplitByType() {
        // flags 0x06 (LE only), a name "JPD", then zero padding
        val record = byteArrayOf(2, 1, 6, 4, 9, 'J'.code.toByte(), 'P'.code.toByte(), 'D'.code.toByte(), 0, 0)
        // Each structure is a length byte, then a type byte, then length - 1 data bytes. So 2,1,6
        // is type 1 with [6], and 4,9,'J','P','D' is type 9 with "JPD".
        val parsed = BroadcastHelper.parse(record)!!
        assertArrayEquals(byteArrayOf(6), parsed[1])
        assertEquals("JPD", String(parsed[9]))
        // a structure longer than the record ends the parse
        assertEquals(1, BroadcastHelper.parse(byteArrayOf(2, 1, 10, 9, 9, 1))!!.size())
        assertNull(BroadcastHelper.parse(null))
    }

    @Test
    fun recordingClockTicksAndCounts() {
        val clock = Mp3RecordTimeCreater()
        val ticks = CountDownLatch(2)
        clock.initTimer()
        // Each tick the callback advances the count and releases the latch, and two ticks must
        // arrive within 3 s.
        clock.setTimeScheduleCallBack { clock.updateTimeWithFlag(); ticks.countDown() }
        assertEquals(true, ticks.await(3, TimeUnit.SECONDS))
        clock.cancelTimer()
        assertEquals("00:01", clock.timeString)
        // The count is in half seconds: 250 gives 125 s, "02:05", and the two ticks above give
        // "00:01".
        assertEquals("02:05", clock.getTimeString(250))
        clock.clear()
        assertEquals("00:00", clock.timeString)
    }
}
