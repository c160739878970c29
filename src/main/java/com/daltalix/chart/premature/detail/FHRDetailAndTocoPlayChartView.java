package com.daltalix.chart.premature.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.daltalix.chart.BaseGridChartView;
import com.daltalix.chart.detail.FetalRecords;

import java.util.List;

/**
 * A whole recording's chart for playback: as wide as its samples (perX pixels each) plus one
 * window, so that scrolling by index * perX brings sample index to the play line at the left.
 */
public class FHRDetailAndTocoPlayChartView extends BaseGridChartView {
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
    protected int getMeasureWidth() {
        return (int) Math.ceil(getDataWidth() + Math.max(viewportWidth, dataStartX() + cellWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeText(canvas, minuteLabelPaint, 0);
        drawDataLine(canvas, fhrLinePaint, fhrData, true);
        if (isHaveToco()) drawDataLine(canvas, tocoLinePaint, tocoData, false);
        drawAutoNotifyRecords(canvas, fhrLinePaint, autoMoveRecords, 0);
        drawNotifyRecords(canvas, fhrLinePaint, moveRecords, 0);
        if (fhrData != null) isDraw = true;
    }
}
