package com.daltalix.help;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A recording's clock: it ticks every half second on its own thread, telling the callback set at
 * that moment, and keeps the elapsed time as "mm:ss", one second every two updateTimeWithFlag.
 */
public class Mp3RecordTimeCreater {
    public static final long TICK_MS = 500;
    private Timer timer;
    private volatile TimeScheduleCallBack callBack;
    private int halfSeconds;

    public Mp3RecordTimeCreater() {
    }

    public void setTimeScheduleCallBack(TimeScheduleCallBack callBack) {
        this.callBack = callBack;
    }

    /** Starts ticking; does nothing while already ticking. */
    public synchronized void initTimer() {
        if (timer != null) return;
        timer = new Timer("Mp3RecordTime", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                TimeScheduleCallBack cb = callBack;
                if (cb != null) cb.run();
            }
        }, TICK_MS, TICK_MS);
    }

    public synchronized void cancelTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    /** Back to "00:00"; the ticks go on. */
    public synchronized void clear() {
        halfSeconds = 0;
    }

    public synchronized void resetTimeCount() {
        halfSeconds = 0;
    }

    /** Half a second more. */
    public synchronized void updateTimeWithFlag() {
        halfSeconds++;
    }

    public synchronized String getTimeString() {
        return getTimeString(halfSeconds);
    }

    /** "mm:ss" of a count of half seconds (one sample each). */
    public String getTimeString(int sampleCount) {
        int seconds = sampleCount / 2;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
