/*
 * Draws the value rulers for an FHR chart, plus a TOCO ruler when isHaveToco() is true, on top of
 * what BaseChartView draws. It can also draw a vertical guide line and a text label. initPaints
 * builds the paints. The three-argument constructor then applies styled colors and text size to
 * them. Each setter changes a paint or flag and calls invalidate. onDraw reads the flags on every
 * frame to decide whether drawGuideLine and drawMidTime run after drawScale. While the guide line
 * is on, onMeasure does its own sizing instead of the base class.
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
import android.util.TypedValue;
import android.view.View;

public class DoctorFHRAndTocoRulerChartView extends BaseChartView {

    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#6d696a");
    private static final int CRUDE_LINE_COLOR = Color.parseColor("#fe296a");
    /**
     * Scale label paint, 10sp by default; getTextPaint hands out this same object, so
     * setTextPaintColor affects any caller holding it.
     */
    protected Paint textPaint;
    protected Paint midTextPaint;
    /**
     * Shared by the ruler lines, the tick dots and the guide line.
     */
    protected Paint crudeLinePaint;
    private boolean guideLineEnabled;
    private boolean midTimeEnabled;
    /**
     * Drawn only while midTimeEnabled is set and the string is non-empty.
     */
    private String midText;

    public DoctorFHRAndTocoRulerChartView(Context context, AttributeSet attrs,
                                          int defStyleAttr) {
        // The paints are recolored right after this call, so they must already exist once the
        // super constructor returns.
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoRulerChartView,
                defStyleAttr, 0);
        int adTextColor = a.getColor(R.styleable.FHRAndTocoRulerChartView_adTextPaintColor, DEFAULT_TEXT_COLOR);
        int adCrudeLineColor = a.getColor(R.styleable.FHRAndTocoRulerChartView_adCrudeLineColor, CRUDE_LINE_COLOR);
        // Without the attribute, the size falls back to 10sp converted with the view's display
        // metrics, the same value initPaints sets.
        float adTextSize = a.getDimension(R.styleable.FHRAndTocoRulerChartView_adTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getDisplayMetrics()));
        // The TypedArray is recycled once all three values are read, before the paints are
        // touched.
        a.recycle();
        textPaint.setColor(adTextColor);
        crudeLinePaint.setColor(adCrudeLineColor);
        textPaint.setTextSize(adTextSize);
    }

    public DoctorFHRAndTocoRulerChartView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.adChartViewStyle);
    }

    public DoctorFHRAndTocoRulerChartView(Context context) {
        // Reads no styled attributes, so the paints keep the initPaints defaults and both flags
        // start false.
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
        // crudeLinePaint is reassigned here as a copy of textPaint taken after its color and 10sp
        // size were set. It therefore inherits anti-aliasing, and the stroke width and color set
        // below finish it; the earlier copy is discarded.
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
        // Without the guide line, sizing is left entirely to the base class.
        if (guideLineEnabled){
            int measuredWidth = 0;
            // With the guide line on, the width comes from getMeasureWidth unless the raw spec
            // equals it, and the height is derived from that width.
            if (View.MeasureSpec.getSize(widthMeasureSpec) != super.getMeasureWidth()){
                measuredWidth = super.getMeasureWidth();
            }else {
                measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            }
            // measureHeight gets the chosen width, so the height follows from the width and
            // heightMeasureSpec is ignored.
            setMeasuredDimension(measuredWidth, measureHeight(measuredWidth));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Base drawing comes first so that the ruler, guide line and label paint over it.
        super.onDraw(canvas);
        drawScale(canvas);
        if (guideLineEnabled){
            drawGuideLine(canvas);
        }
        if (midTimeEnabled){
            drawMidTime(canvas);
        }
    }
    /**
     * 画数值尺子
     * @param canvas
     */
    protected void drawScale(Canvas canvas) {
        //画FHR数值刻度尺子底线
        canvas.drawLine(startX + cellWidth, paddingTop, startX + cellWidth,
                paddingTop + cellHeight * 21, crudeLinePaint);

        //画TOCO数值刻度尺子底线
        if (isHaveToco()){
            // The TOCO ruler starts MID_TEXT_LENGTH rows below the 21-row FHR band, shifted down
            // by tocoOffset, and ends at row VERTICAL_COUNT.
            canvas.drawLine(startX + cellWidth, paddingTop
                            + (MID_TEXT_LENGTH + 21) * cellHeight + tocoOffset, startX + cellWidth,
                    paddingTop + VERTICAL_COUNT * cellHeight + tocoOffset, crudeLinePaint);
        }

        //画fhr尺子刻度点和数值
        for (int i = 0; i <= 21; i++) {
            // Only every third row gets a dot and a label: rows 0, 3, ..., 21, eight in all.
            if (i % 3 == 0) {
                float _xi = startX + cellWidth;
                float _yi = paddingTop + cellHeight * i;
                canvas.drawCircle(_xi, _yi, 5, crudeLinePaint);
                // Labels fall by 30 every three rows. i=0 gives 30*8 = 240, i=3 gives 210, and
                // i=21 gives 30*(8-7) = 30, so one row equals 10.
                String val = "" + (30 * (8 - i / 3));
                Rect textBounds = new Rect();
                textPaint.getTextBounds(val, 0, val.length(), textBounds);
                // The label is right-aligned 8 px left of the ruler, and adding half the text
                // height to the baseline roughly centers it on the dot.
                canvas.drawText(val, _xi - textBounds.width() - 8, _yi + (textBounds.height()/2), textPaint);
            }
        }
        //如果不是双曲线，不画toco的刻度
        if (!isHaveToco()) return;
        //画toco尺子刻度点和数值
        for (int i = MID_TEXT_LENGTH + 21; i <= VERTICAL_COUNT; i += 2) {
                // Ticks fall every 2 rows, starting from the TOCO band's first row.
                float _xi = startX + cellWidth;
                float _yi = paddingTop + cellHeight * i + tocoOffset;
                canvas.drawCircle(_xi, _yi, 5, crudeLinePaint);
                // The first TOCO tick reads 100 and each later one 20 less: i = MID_TEXT_LENGTH+21
                // gives 100, two rows down gives 100-10*2 = 80.
                String val = "" + (100 - 10 * (i - 21 - MID_TEXT_LENGTH));
                Rect textBounds = new Rect();
                textPaint.getTextBounds(val, 0, val.length(), textBounds);
                canvas.drawText(val, _xi - textBounds.width() - 8, _yi
                        + (textBounds.height() / 2), textPaint);
        }
    }

    protected void drawGuideLine(Canvas canvas){//画导航线
        // The guide line sits on column 6, five columns right of the ruler at column 1.
        float _xi = startX + cellWidth * 6;
        // The bottom dot stays 5 px above the view's lower edge. The top dot is fixed at y = 2,
        // regardless of paddingTop.
        float fhrY = getHeight() - 5;
        float y2 = 2;
        canvas.drawCircle(_xi, y2, 5 + 1, crudeLinePaint);
        // The FHR part runs one row past the 21-row band.
        canvas.drawLine(_xi, paddingTop, _xi, paddingTop + cellHeight * 22, crudeLinePaint);
        if (isHaveToco()) {
            // With TOCO, a second segment starts one row above the TOCO band and runs down to the
            // bottom dot.
            canvas.drawLine(_xi, paddingTop + (MID_TEXT_LENGTH + 21 - 1) * cellHeight + tocoOffset, _xi, fhrY, crudeLinePaint);
            canvas.drawCircle(_xi, fhrY, 5 + 1, crudeLinePaint);
        }
    }

    public void drawMidTime(Canvas canvas){//画衔接处文字
        // Null or empty text draws nothing even while midTimeEnabled is on.
        if (!TextUtils.isEmpty(midText)) {
            // The baseline sits 22.2 rows down plus tocoOffset, and is raised 2 px when drawn.
            float _yi = paddingTop + cellHeight * 22.2f + tocoOffset;
            Rect rect_text = new Rect();
            midTextPaint.getTextBounds(midText, 0, midText.length(), rect_text);
            // The text is centered on x = cellWidth*6, measured from 0 without adding startX.
            float _x_text = cellWidth * 6 - rect_text.width() / 2;
            canvas.drawText(midText, _x_text, _yi - 2, midTextPaint);
        }
    }

    @Override
    protected Paint getTextPaint() {
        return textPaint;
    }

    public void resetView() {
        // Only horizontal scroll returns to the start; vertical scroll is kept.
        scrollTo(0, getScrollY());
        invalidate();
    }

    @Override
    public Bitmap ToBitmap() {
        // invalidate only schedules a redraw, while buildDrawingCache(true) renders the view now.
        // The returned bitmap is the view's own drawing cache, so callers who keep it should copy
        // it before the cache is rebuilt or destroyed.
        invalidate();
        buildDrawingCache(true);
        return getDrawingCache(true);
    }

}
