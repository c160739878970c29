package com.daltalix.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Geometry shared by the fetal-heart charts. The FHR band is rows 0..21 (240 bpm at row 0, 30 at
 * row 21, 10 bpm a row); MID_TEXT_LENGTH rows below it the TOCO band runs 10 rows, 100 down to 0.
 * Column 1 (startX + cellWidth) is the ruler line and minute 0; three columns make a minute.
 * The row height follows the view's height.
 */
public abstract class BaseChartView extends View {
    protected static final int MID_TEXT_LENGTH = 2;
    protected static final int VERTICAL_COUNT = 21 + MID_TEXT_LENGTH + 10;
    /** samples a minute: one each half second */
    protected static final int SAMPLES_PER_MINUTE = 120;

    protected float startX;
    protected float cellWidth;
    protected int cellHeight;
    protected int paddingTop;
    protected float tocoOffset;
    /** room under the bands for the minute labels */
    protected int bottomTextRoom;
    private boolean haveToco;

    public BaseChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGeometry();
        initPaints();
    }

    public BaseChartView(Context context) {
        super(context);
        initGeometry();
        initPaints();
    }

    private void initGeometry() {
        float d = getDisplayMetrics().density;
        startX = 24 * d;
        cellWidth = 12 * d;
        cellHeight = Math.round(8 * d);
        paddingTop = Math.round(10 * d);
        bottomTextRoom = Math.round(14 * d);
    }

    protected void initPaints() {
    }

    protected DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    protected abstract Paint getTextPaint();

    public abstract Bitmap ToBitmap();

    protected boolean isHaveToco() {
        return haveToco;
    }

    public void setHaveToco(boolean haveToco) {
        this.haveToco = haveToco;
        requestLayout();
        invalidate();
    }

    protected int rowCount() {
        return haveToco ? VERTICAL_COUNT : 21;
    }

    /** The width the chart asks for: the ruler and six columns. */
    protected int getMeasureWidth() {
        return (int) (startX + cellWidth * 7);
    }

    protected int measureHeight(int width) {
        return paddingTop * 2 + rowCount() * cellHeight + bottomTextRoom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getMeasureWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(measureHeight(width), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellHeight = Math.max(1, (h - paddingTop * 2 - bottomTextRoom) / rowCount());
    }

    /** y of a heart rate in the FHR band */
    protected float fhrY(int fhr) {
        return paddingTop + (240 - fhr) / 10f * cellHeight;
    }

    /** y of a toco value in the TOCO band */
    protected float tocoY(int toco) {
        return paddingTop + (21 + MID_TEXT_LENGTH) * cellHeight + tocoOffset + (100 - toco) / 10f * cellHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
