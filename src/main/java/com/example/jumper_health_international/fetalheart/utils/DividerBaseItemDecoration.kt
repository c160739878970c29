/*
 * getItemOffsets reserves space after each item, and onDraw paints the divider into that same
 * space. Both rely on hasDivider and thickness, so the space and the drawing always agree.
 * thickness is the given height when one is set, or else the drawable's intrinsic height or width.
 */
package com.example.jumper_health_international.fetalheart.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider between a list's items, vertical or horizontal, from a drawable or from a height and a
 * colour; isDrawLast also puts one after the last item.
 */
class DividerBaseItemDecoration private constructor(
    private val orientation: Int,
    private val divider: Drawable,
    private val size: Int,
    private val isDrawLast: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * A size of -1 makes thickness fall back to the drawable's intrinsic size; a null context or a
     * missing drawable throws here.
     */
    constructor(context: Context?, orientation: Int, @DrawableRes drawableId: Int, isDrawLast: Boolean) :
        this(orientation, ContextCompat.getDrawable(context!!, drawableId)!!, -1, isDrawLast)

    constructor(context: Context?, orientation: Int, dividerHeight: Int, @ColorInt dividerColor: Int, isDrawLast: Boolean) :
        this(orientation, ColorDrawable(dividerColor), dividerHeight, isDrawLast)

    /**
     * A ColorDrawable has no intrinsic size, which is why the colour constructor passes its
     * height; a colour divider of height 2 is 2 in either orientation.
     */
    private val thickness: Int
        get() = if (size >= 0) size
        else if (orientation == RecyclerView.VERTICAL) divider.intrinsicHeight else divider.intrinsicWidth

    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // NO_POSITION covers views with no adapter position. Without isDrawLast the last item gets
        // no divider: in a list of 5 items, only positions 0 to 3 get one.
        return position != RecyclerView.NO_POSITION && (isDrawLast || position < count - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(parent, view)) return
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, thickness) else outRect.set(0, 0, thickness, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            if (orientation == RecyclerView.VERTICAL) {
                divider.setBounds(child.left, child.bottom, child.right, child.bottom + thickness)
            } else {
                divider.setBounds(child.right, child.top, child.right + thickness, child.bottom)
            }
            divider.draw(c)
        }
    }
}
