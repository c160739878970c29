/*
 * Draws the FHR value ruler, and a TOCO ruler when isHaveToco() holds, over the grid from
 * BaseGridChartView. It also draws an optional guide line and an optional text label. initPaints
 * creates the three paints during the super constructor call. The three-argument constructor then
 * replaces their colors and label size with styled attribute values. Setters update a flag, string
 * or paint and call invalidate. onDraw checks guideLineEnabled and midTimeEnabled on every frame
 * after drawScale. While the guide line is on, onMeasure sizes the view itself instead of the base
 * class.
 */
package com.daltalix.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class FHRAndTocoRulerChartView extends BaseGridChartView {

    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#6d696a");
    private static final int CRUDE_LINE_COLOR = Color.parseColor("#fe296a");
    /**
     * Label paint; getTextPaint returns this same object, so color changes reach every holder.
     */
    protected Paint textPaint;
    protected Paint midTextPaint;
    protected Paint crudeLinePaint;
    private boolean guideLineEnabled;
    private boolean midTimeEnabled;
    /**
     * Only drawn while midTimeEnabled is true and the text is non-empty.
     */
    private String midText;

    public FHRAndTocoRulerChartView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        // The paints are used right after this call, so the super constructor must have created
        // them.
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoRulerChartView,
                defStyleAttr, 0);
        int adTextColor = a.getColor(R.styleable.FHRAndTocoRulerChartView_adTextPaintColor, DEFAULT_TEXT_COLOR);
        int adCrudeLineColor = a.getColor(R.styleable.FHRAndTocoRulerChartView_adCrudeLineColor, CRUDE_LINE_COLOR);
        // Without the attribute, the size falls back to 10sp scaled by the display metrics.
        float adTextSize = a.getDimension(R.styleable.FHRAndTocoRulerChartView_adTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getDisplayMetrics()));
        a.recycle();
        textPaint.setColor(adTextColor);
        crudeLinePaint.setColor(adCrudeLineColor);
        textPaint.setTextSize(adTextSize);
    }

    public FHRAndTocoRulerChartView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.adChartViewStyle);
    }

    public FHRAndTocoRulerChartView(Context context) {
        // No styled attributes are read here, so the initPaints defaults stay in effect.
        super(context);
    }

    /**
     * 判断是否需要画导航线
     * @param isNeed
     */
    public void setIsNeedGuideLine(boolean isNeed){
        guideLineEnabled = isNeed;
        invalidate();
    }

    /**
     * 功能：初始化Paint：
     * “刻度值”、“衔接处文字”、“尺子底线和刻度点”<br/>
     * Titile: initPaints
     *
     * @param
     * @return void
     */
    @Override
    protected void initPaints() {
        super.initPaints();
        DisplayMetrics displayMetrics = getDisplayMetrics();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        crudeLinePaint = new Paint(textPaint);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics));

        midTextPaint = new Paint();
        midTextPaint.setAntiAlias(true);
        // This second copy of textPaint, taken after its color and size were set, is the
        // crudeLinePaint that remains. It gets its own stroke width and color just below.
        crudeLinePaint = new Paint(textPaint);
        midTextPaint.setColor(DEFAULT_TEXT_COLOR);
        midTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));

        crudeLinePaint.setStrokeWidth(1f);
        crudeLinePaint.setColor(CRUDE_LINE_COLOR);
    }

    public void setTextPaintColor(int color){
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * 是否需要显示第一分钟的衔接处
     * @param isWriteMid
     */
    public void setIsWriteMid(boolean isWriteMid){
        midTimeEnabled = isWriteMid;
        invalidate();
    }

    public void setMidText(String s){
        midText = s;
        invalidate();
    }

    public void setCrudeLineColor(int color){
        crudeLinePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without the guide line, measuring is delegated unchanged to the base class.
        if (guideLineEnabled){
            int measuredWidth = 0;
            // With the guide line on, the width comes from getMeasureWidth unless the raw spec
            // equals it, and the height follows from that width.
            if (View.MeasureSpec.getSize(widthMeasureSpec) != super.getMeasureWidth()){
                measuredWidth = super.getMeasureWidth();
            }else {
                measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            }
            // The height is derived from the chosen width through measureHeight; heightMeasureSpec
            // is not consulted.
            setMeasuredDimension(measuredWidth, measureHeight(measuredWidth));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base drawing comes first, so everything below paints over it.
        super.onDraw(canvas);
        // Writes an error-level log line on every draw.
        Log.e("drawLine", "drawLine-----------------");

        drawScale(canvas);
        if (guideLineEnabled){
            drawGuideLine(canvas);
        }
        if (midTimeEnabled){
            drawMidTime(canvas);
        }
    }
    /**
     * 功能：画数值尺子 <br/>
     * Titile: drawScale
     *
     * @param canvas
     * @return void
     */
    protected void drawScale(Canvas canvas) {
        //画FHR数值刻度尺子底线
        canvas.drawLine(startX + cellWidth, paddingTop, startX + cellWidth,
                paddingTop + cellHeight * 21, crudeLinePaint);

        //画TOCO数值刻度尺子底线
        if (isHaveToco()){
            // The TOCO ruler begins MID_TEXT_LENGTH rows below the 21-row FHR band, offset by
            // tocoOffset, and ends at row VERTICAL_COUNT.
            canvas.drawLine(startX + cellWidth, paddingTop
                            + (MID_TEXT_LENGTH + 21) * cellHeight + tocoOffset, startX + cellWidth,
                    paddingTop + VERTICAL_COUNT * cellHeight + tocoOffset, crudeLinePaint);
        }

        //画fhr尺子刻度点和数值
        for (int i = 0; i <= 21; i++) {
            // A dot and label go on every third row: 0, 3, ..., 21.
            if (i % 3 == 0) {
                float _xi = startX + cellWidth;
                float _yi = paddingTop + cellHeight * i;
                canvas.drawCircle(_xi, _yi, 5, crudeLinePaint);
                // Each step of three rows is 30 lower: row 0 reads 30*(8-0) = 240, row 9 reads
                // 30*(8-3) = 150, row 21 reads 30.
                String val = "" + (30 * (8 - i / 3));
                Rect textBounds = new Rect();
                textPaint.getTextBounds(val, 0, val.length(), textBounds);
                // The label's right edge is 8 px left of the ruler, and the baseline is lowered by
                // half the text height to roughly center it on the dot.
                canvas.drawText(val, _xi - textBounds.width() - 8, _yi + (textBounds.height()/2), textPaint);
            }
        }
        //如果不是双曲线，不画toco的刻度
        if (!isHaveToco()) return;
        //画toco尺子刻度点和数值
        for (int i = MID_TEXT_LENGTH + 21; i <= VERTICAL_COUNT; i += 2) {
                // TOCO ticks fall on every second row.
                float _xi = startX + cellWidth;
                float _yi = paddingTop + cellHeight * i + tocoOffset;
                canvas.drawCircle(_xi, _yi, 5, crudeLinePaint);
                // Row MID_TEXT_LENGTH+21 reads 100, and each tick two rows lower reads 20 less,
                // e.g. four rows down gives 100-10*4 = 60.
                String val = "" + (100 - 10 * (i - 21 - MID_TEXT_LENGTH));
                Rect textBounds = new Rect();
                textPaint.getTextBounds(val, 0, val.length(), textBounds);
                canvas.drawText(val, _xi - textBounds.width() - 8, _yi
                        + (textBounds.height() / 2), textPaint);
        }
    }

    protected void drawGuideLine(Canvas canvas){//画导航线
        // The guide line is on column 6.
        float _xi = startX + cellWidth * 6;
        // The bottom dot sits 5 px above the view's lower edge, while the top dot is fixed at y =
        // 2.
        float fhrY = getHeight() - 5;
        float y2 = 2;
        canvas.drawCircle(_xi, y2, 5 + 1, crudeLinePaint);
        // The FHR segment extends one row beyond the 21-row band.
        canvas.drawLine(_xi, paddingTop, _xi, paddingTop + cellHeight * 22, crudeLinePaint);
        if (isHaveToco()) {
            // With TOCO, the lower segment begins one row above the TOCO band and ends at the
            // bottom dot.
            canvas.drawLine(_xi, paddingTop + (MID_TEXT_LENGTH + 21 - 1) * cellHeight + tocoOffset, _xi, fhrY, crudeLinePaint);
            canvas.drawCircle(_xi, fhrY, 5 + 1, crudeLinePaint);
        }
    }

    public void drawMidTime(Canvas canvas){//画衔接处文字
        // TextUtils.isEmpty treats null and "" alike, so neither draws.
        if (!TextUtils.isEmpty(midText)) {
            // The baseline is 22.2 rows down plus tocoOffset, drawn 2 px higher.
            float _yi = paddingTop + cellHeight * 22.2f + tocoOffset;
            Rect rect_text = new Rect();
            midTextPaint.getTextBounds(midText, 0, midText.length(), rect_text);
            // The text is centered on x = cellWidth*6, counted from 0 with no startX added.
            float _x_text = cellWidth * 6 - rect_text.width() / 2;
            canvas.drawText(midText, _x_text, _yi - 2, midTextPaint);
        }
    }

    @Override
    protected Paint getTextPaint() {
        return textPaint;
    }

    public void resetView() {
        // Scrolls back horizontally to 0, keeping the vertical scroll.
        scrollTo(0, getScrollY());
        invalidate();
    }

    @Override
    public Bitmap ToBitmap() {
        // invalidate only queues a redraw; buildDrawingCache(true) renders immediately. The result
        // is the view's cached bitmap, not a copy.
        invalidate();
        buildDrawingCache(true);
        return getDrawingCache(true);
    }

}
