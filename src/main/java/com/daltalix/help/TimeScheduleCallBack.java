package com.daltalix.help;

/** One tick of a recording's clock. */
public interface TimeScheduleCallBack {
    void run();
}
