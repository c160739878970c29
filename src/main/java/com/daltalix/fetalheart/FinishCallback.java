package com.daltalix.fetalheart;

/** A recording's file is complete. */
public interface FinishCallback {
    void onFinish(String filePath);
}
