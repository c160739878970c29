package com.daltalix.chart.detail;

import java.io.Serializable;

/**
 * One mark on a recording's timeline (a fetal movement, a wake-up, a toco reset), in seconds from
 * the start of the recording. Stored and sent as {"beginTime":60,"endTime":80}.
 */
public class FetalRecords implements Serializable {
    public int beginTime;
    public int endTime;

    public FetalRecords() {
    }

    public FetalRecords(int beginTime, int endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }
}
