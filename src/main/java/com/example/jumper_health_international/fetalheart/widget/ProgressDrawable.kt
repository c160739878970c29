/*
 * Spins by posting one Runnable through scheduleSelf every 80 ms while running. Each run turns the
 * 270-degree arc by 30 degrees and invalidates it, so a full turn takes twelve steps, 960 ms.
 */
package com.example.jumper_health_international.fetalheart.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/** The loading dialog's spinner: an arc that turns while started. */
class ProgressDrawable : Drawable(), Animatable {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = 0xFFFD77AA.toInt()
    }
    private var running = false
    private var angle = 0f
    private val spin = object : Runnable {
        override fun run() {
            // The modulo keeps the angle below 360: 330 plus 30 wraps to 0.
            angle = (angle + 30) % 360
            invalidateSelf()
            if (running) scheduleSelf(this, SystemClock.uptimeMillis() + 80)
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // A stroke is centred on its path, so insetting by the stroke width keeps the whole stroke
        // inside the bounds.
        val inset = paint.strokeWidth
        canvas.drawArc(RectF(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset), angle, 270f, false, paint)
    }

    override fun start() {
        // Without this guard, a second start would queue a second chain of posts and double the
        // speed.
        if (running) return
        running = true
        scheduleSelf(spin, SystemClock.uptimeMillis() + 80)
    }

    override fun stop() {
        running = false
        unscheduleSelf(spin)
    }

    override fun isRunning() = running

    override fun getIntrinsicWidth() = 96

    override fun getIntrinsicHeight() = 96

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
