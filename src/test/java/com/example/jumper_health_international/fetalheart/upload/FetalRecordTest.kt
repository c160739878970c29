/*
 * Checks FetalRecord's time parsing, its 15-second spacing, and how it is stored.
 */
package com.example.jumper_health_international.fetalheart.upload

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FetalRecordTest {

    @Test
    fun marksAreFifteenSecondsApartAndStoredAsSeconds() {
        val mark = FetalRecord("01:05")
        // "01:05" is 65 s. 79 s is 14 s later, so false. 80 s is 15 s later, so true. 59:50 and
        // 1:00:05 are 3590 s and 3605 s, 15 s apart across the hour.
        assertFalse(mark.isLargerFifteenSecond("01:19"))
        assertTrue(mark.isLargerFifteenSecond("01:20"))
        assertTrue(FetalRecord("59:50").isLargerFifteenSecond("1:00:05"))
        assertEquals("{\"beginTime\":65,\"endTime\":85}", Gson().toJson(mark))
        assertEquals(listOf(mark.beginTime), AreaConverter.revert(AreaConverter.converter(listOf(mark))).map { it.beginTime })
    }
}
