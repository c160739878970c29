package com.daltalix.chart.premature.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.daltalix.chart.BaseGridChartView;
import com.daltalix.chart.detail.FetalRecords;

import java.util.List;

/**
 * A whole recording's chart for playback: as wide as its samples (perX pixels each) plus one
 * window, so that scrolling by index * perX brings sample index to the play line at the left.
 */
public class FHRDetailAndTocoPlayChartView extends BaseGridChartView {
    private static final int DATA_LINE_COLOR = Color.parseColor("#333333");
    private static final int TOCO_LINE_COLOR = Color.parseColor("#2196f3");

    private Paint dataPaint, tocoPaint, minutePaint;
    private List<Integer> fhrData, tocoData;
    private List<FetalRecords> moveRecords, autoMoveRecords;
    private boolean isDraw;
    private int viewportWidth;

    public FHRDetailAndTocoPlayChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        startX = 0;
    }

    public FHRDetailAndTocoPlayChartView(Context context) {
        super(context);
        startX = 0;
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dataPaint.setColor(DATA_LINE_COLOR);
        dataPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getDisplayMetrics()));
        tocoPaint = new Paint(dataPaint);
        tocoPaint.setColor(TOCO_LINE_COLOR);
        minutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minutePaint.setColor(DATA_LINE_COLOR);
        minutePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getDisplayMetrics()));
    }

    @Override
    protected Paint getTextPaint() {
        return minutePaint;
    }

    public void addData(List<Integer> fhr, List<Integer> toco) {
        fhrData = fhr;
        tocoData = toco;
        isDraw = false;
        requestLayout();
        invalidate();
    }

    public void addFetalMoveData(List<FetalRecords> records) {
        moveRecords = records;
        invalidate();
    }

    public void addFetalMoveDataAuto(List<FetalRecords> records) {
        autoMoveRecords = records;
        invalidate();
    }

    /** Whether the data given last has been drawn. */
    public boolean isDraw() {
        return isDraw;
    }

    /** Pixels a sample. */
    public float getPerX() {
        return perSample();
    }

    void setViewportWidth(int width) {
        viewportWidth = width;
        requestLayout();
    }

    /** x of the play line: the first sample's column */
    float playLineX() {
        return dataStartX();
    }

    /** The data's width in pixels. */
    float getDataWidth() {
        return fhrData == null ? 0 : fhrData.size() * perSample();
    }

    @Override
    protected int getMeasureWidht() {
        return (int) Math.ceil(getDataWidth() + Math.max(viewportWidth, dataStartX() + cellWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeText(canvas, minutePaint, 0);
        drawDataLine(canvas, dataPaint, fhrData, true);
        if (isHaveToco()) drawDataLine(canvas, tocoPaint, tocoData, false);
        drawAutoNotifyRecords(canvas, dataPaint, autoMoveRecords, 0);
        drawNotifyRecords(canvas, dataPaint, moveRecords, 0);
        if (fhrData != null) isDraw = true;
    }
}
