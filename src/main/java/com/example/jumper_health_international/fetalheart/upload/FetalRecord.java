package com.example.jumper_health_international.fetalheart.upload;

import com.daltalix.chart.detail.FetalRecords;

/**
 * A mark made at an elapsed recording time given as "mm:ss" (or "hh:mm:ss"). Each mark spans
 * twenty seconds, as the records the server keeps do.
 */
public class FetalRecord extends FetalRecords {
    private static final int SPAN_SECONDS = 20;

    public FetalRecord(String time) {
        super(toSeconds(time), toSeconds(time) + SPAN_SECONDS);
    }

    /** Whether time is at least fifteen seconds after this mark. */
    public boolean isLargerFifteenSecond(String time) {
        return toSeconds(time) - beginTime >= 15;
    }

    private static int toSeconds(String time) {
        int seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }
}
