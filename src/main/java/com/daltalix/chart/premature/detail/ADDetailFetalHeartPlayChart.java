/*
 * Lays out a ruler beside a HorizontalScrollView holding the playback chart, then draws the play
 * line over both after the children. The userScrolling flag is set on touch down and cleared by
 * settleCheck, and it decides whether onScrollChanged reports onScroll. After the finger lifts,
 * settleCheck polls scrollX every SETTLE_CHECK_MS until it stays put, then reports onScrollStop.
 * Each reported value is scrollX divided by the chart's data width, capped at 1.
 */
package com.daltalix.chart.premature.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.daltalix.chart.FHRAndTocoRulerChartView;
import com.daltalix.chart.ScrollListener;

/**
 * The playback chart: a value ruler beside a scrolling window on the whole recording, with the
 * play line at the window's left data column. A scroll by the user is told to the ScrollListener
 * as the fraction of the data width now at the play line: while it moves, and once it settles.
 * Scrolls made by code (following playback) are not told.
 */
public class ADDetailFetalHeartPlayChart extends LinearLayout {
    private static final long SETTLE_CHECK_MS = 60;

    private final FHRDetailAndTocoPlayChartView playChartView;
    private final HorizontalScrollView horizontalView;
    private final Paint playLinePaint = new Paint();
    private ScrollListener scrollListener;
    private boolean userScrolling;
    /**
     * This is reset to -1 at each lift. Since a scroll position is never negative, the first check
     * only records the position and waits another interval.
     */
    private int lastCheckedX = -1;

    @SuppressLint("ClickableViewAccessibility")
    public ADDetailFetalHeartPlayChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        playLinePaint.setColor(Color.parseColor("#fe296a"));
        playLinePaint.setStrokeWidth(2f);
        int rulerWidth = (int) (36 * context.getResources().getDisplayMetrics().density) + 2;
        addView(new FHRAndTocoRulerChartView(context), new LayoutParams(rulerWidth, LayoutParams.MATCH_PARENT));
        playChartView = new FHRDetailAndTocoPlayChartView(context);
        horizontalView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Scrolls made while userScrolling is false, such as following playback, are not
                // reported.
                if (userScrolling && scrollListener != null) scrollListener.onScroll(fraction());
            }
        };
        horizontalView.setHorizontalScrollBarEnabled(false);
        horizontalView.addView(playChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(horizontalView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        horizontalView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol) post(() -> playChartView.setViewportWidth(r - l));
        });
        horizontalView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                userScrolling = true;
                // A new touch during a fling cancels the pending check, so the earlier gesture
                // does not report a stop.
                removeCallbacks(settleCheck);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                lastCheckedX = -1;
                postDelayed(settleCheck, SETTLE_CHECK_MS);
            }
            // Returning false leaves the touch to the HorizontalScrollView, which still does the
            // scrolling.
            return false;
        });
    }

    /** After the finger lifts, the scroll has settled once scrollX stops changing (a fling ends). */
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int x = horizontalView.getScrollX();
            // For example, after a lift at 500 the first check stores 500. 60 ms later a fling
            // reads 620 and stores it. The next read of 620 counts as settled.
            if (x != lastCheckedX) {
                lastCheckedX = x;
                postDelayed(this, SETTLE_CHECK_MS);
                return;
            }
            userScrolling = false;
            if (scrollListener != null) scrollListener.onScrollStop(fraction());
        }
    };

    private float fraction() {
        float width = playChartView.getDataWidth();
        // For example, scrollX 300 over a 1200 px data width gives 0.25. With no data width the
        // result is 0.
        return width <= 0 ? 0 : Math.min(1f, horizontalView.getScrollX() / width);
    }

    public FHRDetailAndTocoPlayChartView getPlayChartView() {
        return playChartView;
    }

    public HorizontalScrollView getHorizontalView() {
        return horizontalView;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // playLineX is in the chart's coordinates. Adding the window's left edge, which is the
        // ruler's width, places it in this layout's coordinates. Drawing it after dispatchDraw
        // puts it over the children.
        float x = horizontalView.getLeft() + playChartView.playLineX();
        canvas.drawLine(x, 0, x, getHeight(), playLinePaint);
    }
}
