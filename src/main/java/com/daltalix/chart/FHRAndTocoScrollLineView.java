package com.daltalix.chart;

import android.content.Context;
import android.util.AttributeSet;

/** The scrolling FHR and TOCO line chart of the wired monitor's service. */
public class FHRAndTocoScrollLineView extends FHRAndTocoChartLineView {

    public FHRAndTocoScrollLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FHRAndTocoScrollLineView(Context context) {
        super(context);
    }
}
