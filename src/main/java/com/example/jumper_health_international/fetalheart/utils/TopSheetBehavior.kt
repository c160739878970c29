package com.example.jumper_health_international.fetalheart.utils

import android.view.View

/** A sheet that slides down from the top; the monitor screen only keeps a reference to one. */
class TopSheetBehavior<V : View>
