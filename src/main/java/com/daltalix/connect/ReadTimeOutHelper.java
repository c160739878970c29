package com.daltalix.connect;

import android.os.SystemClock;

/** When the link last delivered bytes, to tell a link that stopped reading from one that is slow. */
public class ReadTimeOutHelper {
    /** no bytes for this long, once reading has started, is a read time-out */
    public static final long TIME_OUT_MS = 5000;
    private volatile long lastReadTime = -1;

    /** Back to "not started". */
    public void clearLastReadTime() {
        lastReadTime = -1;
    }

    public boolean isLastReadTimeStart() {
        return lastReadTime >= 0;
    }

    public void setLastReadTime() {
        lastReadTime = SystemClock.elapsedRealtime();
    }

    public boolean isTimeOut() {
        return isLastReadTimeStart() && SystemClock.elapsedRealtime() - lastReadTime > TIME_OUT_MS;
    }
}
