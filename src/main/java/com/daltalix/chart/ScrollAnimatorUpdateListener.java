package com.daltalix.chart;

import android.animation.ValueAnimator;

/**
 * Scrolls a line chart by dropping its oldest drawn samples as the animated value runs from
 * length down to 0, so that length samples have left the window when it ends.
 */
public class ScrollAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FHRAndTocoChartLineView view;
    private final int length;
    private int removed;

    public ScrollAnimatorUpdateListener(FHRAndTocoChartLineView view, int length) {
        this.view = view;
        this.length = length;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int target = length - (Integer) animation.getAnimatedValue();
        for (; removed < target; removed++) {
            if (view.fhrPoints != null && !view.fhrPoints.isEmpty()) view.fhrPoints.remove(0);
            if (view.tocoPoints != null && !view.tocoPoints.isEmpty()) view.tocoPoints.remove(0);
        }
        view.invalidate();
    }
}
