package com.example.jumper_health_international.fetalheart.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/** The playback-progress bar of a fetal-heart recording. */
class FHRSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs, android.R.attr.seekBarStyle)
