package com.daltalix.chart;

/** A user's scroll of a chart, as the fraction (0..1) of the data width at the play position. */
public interface ScrollListener {
    void onScroll(float xPercent);

    void onScrollStop(float xPercent);
}
