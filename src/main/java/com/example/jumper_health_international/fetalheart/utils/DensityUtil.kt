package com.example.jumper_health_international.fetalheart.utils

import android.content.Context

object DensityUtil {
    /** The screen's width in pixels. */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
