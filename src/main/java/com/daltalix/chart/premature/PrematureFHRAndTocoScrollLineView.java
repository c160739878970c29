/*
 * Keeps the live FHR and TOCO samples and draws them as one long line. The line widens as addData
 * appends, inside a HorizontalScrollView that it scrolls to the right end after each layout.
 * cellWidth is fitted so oneScreenMinute minutes fill the viewport width the enclosing chart
 * passes in. The sample lists are guarded by the instance lock in addData, fix, clean and onDraw.
 * The mark lists are replaced whole and redrawn through postInvalidate.
 */
package com.daltalix.chart.premature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.daltalix.chart.BaseGridChartView;
import com.daltalix.chart.detail.FetalRecords;

import java.util.ArrayList;
import java.util.List;

/**
 * The live monitoring line: every sample kept, oneScreenMinute minutes to the width of the
 * window it scrolls in, growing to the right and followed by its HorizontalScrollView.
 */
public class PrematureFHRAndTocoScrollLineView extends BaseGridChartView {
    private List<Integer> fhrData = new ArrayList<>();
    private List<Integer> tocoData = new ArrayList<>();
    private List<FetalRecords> notifyRecords, autoRecords, wakeUpRecords;
    private Bitmap wakeUpBitmap;
    private int oneScreenMinute = 7;
    private int viewportWidth;

    public PrematureFHRAndTocoScrollLineView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // With startX at 0, minute 0 sits one column from the left edge.
        startX = 0;
    }

    public PrematureFHRAndTocoScrollLineView(Context context) {
        super(context);
        startX = 0;
    }

    public void setOneScreenMinute(int minutes) {
        oneScreenMinute = minutes;
        fitCells();
    }

    /** The width of the window the line scrolls in: oneScreenMinute minutes fill it. */
    void setViewportWidth(int width) {
        viewportWidth = width;
        fitCells();
    }

    private void fitCells() {
        // The width holds oneScreenMinute * 3 columns plus the column before minute 0. For
        // example, a 660 px viewport with 7 minutes gives 660 / 22 = 30 px a column. Until a
        // viewport width arrives, cellWidth keeps its default.
        if (viewportWidth > 0) cellWidth = (float) viewportWidth / (oneScreenMinute * 3 + 1);
        requestLayout();
        invalidate();
    }

    public synchronized void addData(int fhr, int toco) {
        fhrData.add(fhr);
        tocoData.add(toco);
        // A new layout lets the view grow by perSample and scroll the window to the newest sample.
        requestLayout();
        invalidate();
    }

    public List<Integer> getFhrData() {
        return fhrData;
    }

    public List<Integer> getTocoData() {
        return tocoData;
    }

    public boolean isLongerThanMinute(int minutes) {
        return fhrData.size() >= minutes * SAMPLES_PER_MINUTE;
    }

    /** Samples fromIndex..toIndex-1, read while the link was failing, become gaps. */
    public synchronized void fix(int fromIndex, int toIndex) {
        // The range is clamped to the data. A 0 falls outside 30..240, so drawDataLine leaves a
        // gap there. TOCO values are left unchanged.
        for (int i = Math.max(0, fromIndex); i < Math.min(toIndex, fhrData.size()); i++) fhrData.set(i, 0);
        invalidate();
    }

    /** Manual and device-reported movements; may be called off the main thread. */
    public void notify(List<FetalRecords> records) {
        // Copying lets the caller go on changing its own list while this view draws.
        notifyRecords = new ArrayList<>(records);
        postInvalidate();
    }

    public void notifyAuto(List<FetalRecords> records) {
        autoRecords = new ArrayList<>(records);
        postInvalidate();
    }

    public void wakeUp(List<FetalRecords> records) {
        wakeUpRecords = new ArrayList<>(records);
        postInvalidate();
    }

    public void setWakeUpBitmap(int drawableResId) {
        wakeUpBitmap = BitmapFactory.decodeResource(getResources(), drawableResId);
    }

    /** Starts over: the lists handed out by getFhrData and getTocoData are left as they were. */
    public synchronized void clean() {
        fhrData = new ArrayList<>();
        tocoData = new ArrayList<>();
        notifyRecords = autoRecords = wakeUpRecords = null;
        requestLayout();
        invalidate();
    }

    @Override
    protected int getMeasureWidth() {
        // The width is the data width plus one spare column, and never narrower than the viewport,
        // so the grid fills the window while data is short. For example, with 30 px columns (0.75
        // px a sample), 840 samples give 30 + 630 + 30 = 690 px.
        return (int) Math.max(viewportWidth, dataStartX() + fhrData.size() * perSample() + cellWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getParent() instanceof HorizontalScrollView) {
            View window = (View) getParent();
            // Scrolls the window to its right end. The position is clamped at 0 while the line is
            // narrower than the window.
            window.scrollTo(Math.max(0, getWidth() - window.getWidth()), 0);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offset is 0 because the whole recording is drawn from its start.
        drawTimeText(canvas, minuteLabelPaint, 0);
        drawDataLine(canvas, fhrLinePaint, fhrData, true);
        if (isHaveToco()) drawDataLine(canvas, tocoLinePaint, tocoData, false);
        drawAutoNotifyRecords(canvas, fhrLinePaint, autoRecords, 0);
        drawNotifyRecords(canvas, fhrLinePaint, notifyRecords, 0);
        drawWakeUpRecords(canvas, wakeUpRecords, 0, wakeUpBitmap);
    }
}
