/*
 * Builds a horizontal row of a fixed-width value ruler and a HorizontalScrollView that takes the
 * remaining width and holds the monitoring line at its own width. When the window's width changes,
 * the new width is passed to the line view, which fits its columns to it. setHaveToco sets both
 * children so the ruler and the line keep the same rows.
 */
package com.daltalix.chart.premature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.daltalix.chart.FHRAndTocoRulerChartView;

/**
 * The live monitoring chart: a value ruler beside a window in which the monitoring line scrolls,
 * following the newest data.
 */
public class PrematureFetalHeartChart extends LinearLayout {
    private final FHRAndTocoRulerChartView ruler;
    private final HorizontalScrollView window;
    private final PrematureFHRAndTocoScrollLineView lineView;

    public PrematureFetalHeartChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        ruler = new FHRAndTocoRulerChartView(context);
        addView(ruler, new LayoutParams(rulerWidth(context), LayoutParams.MATCH_PARENT));
        window = new HorizontalScrollView(context);
        window.setHorizontalScrollBarEnabled(false);
        lineView = new PrematureFHRAndTocoScrollLineView(context);
        window.addView(lineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(window, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        window.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // The width is posted instead of passed at once, because setViewportWidth requests a
            // layout and this runs during one.
            if (r - l != or - ol) post(() -> lineView.setViewportWidth(r - l));
        });
    }

    /** the ruler's labels and its line (startX + cellWidth of the chart geometry) */
    static int rulerWidth(Context context) {
        // 36 dp is the default geometry's startX plus cellWidth (24 + 12 dp).
        return (int) (36 * context.getResources().getDisplayMetrics().density) + 2;
    }

    public void setHaveToco(boolean haveToco) {
        ruler.setHaveToco(haveToco);
        lineView.setHaveToco(haveToco);
    }

    public PrematureFHRAndTocoScrollLineView getLineView() {
        return lineView;
    }
}
