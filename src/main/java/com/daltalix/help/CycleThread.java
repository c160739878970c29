package com.daltalix.help;

/** A thread that runs cycle() over and over until cancel(). */
public abstract class CycleThread extends Thread {
    private volatile boolean cancelled;

    public abstract void cycle();

    @Override
    public void run() {
        while (!cancelled) {
            cycle();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
