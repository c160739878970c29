package com.example.jumper_health_international.fetalheart.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Tools {
    private fun format(pattern: String, millis: Long): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    /** Date and time of an epoch-millisecond time, "2024-03-28 10:54:48". */
    fun getTimeByMillionsStr(millis: Long): String = format("yyyy-MM-dd HH:mm:ss", millis)

    /** Two digits at least: 5 gives "05". */
    fun formatNumber(n: Int): String = String.format(Locale.ROOT, "%02d", n)

    /** Now, as a recording's file name: "2024-03-28 10:54:48". */
    fun getDateTimeString(): String = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())

    /** Today's date: "2024-03-28". */
    fun getDateString(): String = format("yyyy-MM-dd", System.currentTimeMillis())

    /** Date, hour and minute of an epoch-millisecond time: "2024-03-28 10:54". */
    fun getTimeByYearMonthMins(millis: Long): String = format("yyyy-MM-dd HH:mm", millis)
}
