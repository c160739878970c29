/*
 * Draws the background grid of the FHR and TOCO chart beneath the ruler and guide line inherited
 * from FHRAndTocoRulerChartView. onDraw first runs the inherited drawing, then the grid, then
 * drawScale a second time so the ruler dots and labels sit on top of the grid lines. The grid has
 * a shaded band across part of the FHR rows, and a vertical line per column. Horizontal lines
 * cover the 21 FHR rows and, with TOCO, the TOCO band shifted by tocoOffset.
 */
package com.daltalix.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class FHRAndTocoChartView extends FHRAndTocoRulerChartView {

    private static final int THIN_LINE_COLOR = Color.parseColor("#7afe296a");
    private static final int NORMAL_AREA_COLOR = Color.parseColor("#7aa8fbae");
    /**
     * 细线画笔和常态区画笔
     */
    private Paint thinLinePaint, normalAreaPaint;

    public FHRAndTocoChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoChartView, defStyleAttr, 0);
        int nac = a.getColor(R.styleable.FHRAndTocoChartView_adNormalAreaColor, NORMAL_AREA_COLOR);
        int tlc = a.getColor(R.styleable.FHRAndTocoChartView_adThinLineColor, THIN_LINE_COLOR);
        // Both paints were built by initPaints during the super call; styled attributes now
        // override their colors.
        thinLinePaint.setColor(tlc);
        normalAreaPaint.setColor(nac);
        a.recycle();
    }

    public FHRAndTocoChartView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.adChartViewStyle);
    }

    public FHRAndTocoChartView(Context context) {
        super(context);
    }


    @Override
    protected void initPaints() {
        super.initPaints();
        thinLinePaint = new Paint();
        // normalAreaPaint copies a fresh Paint, so it keeps the default fill style. Neither paint
        // enables anti-aliasing.
        normalAreaPaint = new Paint(thinLinePaint);
        thinLinePaint.setStrokeWidth(1f);
        thinLinePaint.setColor(THIN_LINE_COLOR);
        normalAreaPaint.setColor(NORMAL_AREA_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawScale(canvas);
    }


    /**
     * @Description: 画网格
     * @param canvas
     * @return void
     */
    private void drawGrid(Canvas canvas) {
        // 常态区
        drawNormalArea(canvas);
        drawVerticalLines(canvas);
        drawHorizontalLines(canvas);
    }


    private void drawNormalArea(Canvas canvas) {
        // Shades rows 8 to 13 across the full view width. With the ruler's 240 at row 0 and 10
        // less per row, that is the band from 160 down to 110.
        Rect rect = new Rect(0, (21 - 13) * cellHeight + paddingTop, getViewWidth(), (21 - 8)
                * cellHeight + paddingTop);
        canvas.drawRect(rect, normalAreaPaint);
    }

    /**
     * @Description: 画竖直线
     * @param canvas
     * @return void
     */
    private void drawVerticalLines(Canvas canvas) {
        for (int i = 0; i < getVerticalLineNumber(); i++) {
            // Column 0 lies at startX, so column 1 falls on the ruler line drawn by drawScale.
            float _x = startX + i * cellWidth;
            float fhrStartY = paddingTop;
            float fhrEndY = paddingTop + cellHeight * 21;

            // Columns 1, 4, 7, ... use the heavier crudeLinePaint.
            canvas.drawLine(_x, fhrStartY, _x, fhrEndY, isEmphasizedColumn(i) ? crudeLinePaint : thinLinePaint);

            //如果不是双曲线，不画toco的竖线
            if (!isHaveToco()) continue;

            //画toco的尺子竖线
            float tocoStartY = fhrEndY + cellHeight * MID_TEXT_LENGTH + tocoOffset;
            // The TOCO segment starts MID_TEXT_LENGTH rows below the FHR band plus tocoOffset, and
            // spans 10 rows.
            float tocoEndY = tocoStartY + cellHeight * 10;
            canvas.drawLine(_x, tocoStartY, _x, tocoEndY, isEmphasizedColumn(i) ? crudeLinePaint
                    : thinLinePaint);
        }
    }

    public void setThinLineColor(int color){
        thinLinePaint.setColor(color);
        invalidate();
    }

    public void setNormalAreaColor(int color){
        normalAreaPaint.setColor(color);
        invalidate();
    }
    /**
     * @Description: 是否是需要加重线（竖线）
     * @param column
     * @return
     * @return boolean
     */
    protected boolean isEmphasizedColumn(int column) {
        // Example: columns 1, 4 and 7 return true; columns 0, 2 and 3 return false.
        return column % 3 == 1;
    }

    private void drawHorizontalLines(Canvas canvas) {
        // With TOCO, rows run up to VERTICAL_COUNT; without it, rows 0 to 21 only.
        int count = isHaveToco() ? VERTICAL_COUNT : 21;
        for (int i = 0; i <= count; i++) {
            float _yi = paddingTop + cellHeight * i;
            // Row 21, the bottom of the FHR band, is drawn here; since 21 % 3 == 0, it always uses
            // crudeLinePaint.
            if (i == 21) {
                canvas.drawLine(0, _yi, getViewWidth(), _yi + cellHeight * 0, i % 3 == 0 ? crudeLinePaint : thinLinePaint);
            }
            // TOCO rows are shifted by tocoOffset, and every second row counting from the band's
            // first row is heavy. Rows from 22 up to MID_TEXT_LENGTH+20 get no line.
            if(i >= MID_TEXT_LENGTH + 21 && isHaveToco()){
                canvas.drawLine(0, _yi + tocoOffset, getViewWidth(), _yi + cellHeight * 0 + tocoOffset, (i - 21 - MID_TEXT_LENGTH) % 2 == 0 ? (crudeLinePaint
                        ) : thinLinePaint);
            }else if (i < 21) {
                // FHR rows 0 to 20 are heavy every third row: 0, 3, ..., 18.
                canvas.drawLine(0, _yi, getViewWidth(), _yi + cellHeight * 0, i % 3 == 0 ? (crudeLinePaint
                        ) : thinLinePaint);
            }
        }
    }

    @Override
    public void resetView() {
        // Only horizontal scroll is reset; vertical scroll is kept.
        scrollTo(0, getScrollY());
        invalidate();
    }

    @Override
    public Bitmap ToBitmap() {
        // The bitmap returned is the view's drawing cache itself, so a caller that keeps it should
        // copy it.
        invalidate();
        buildDrawingCache(true);
        return getDrawingCache(true);
    }

}
