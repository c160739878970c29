package com.daltalix.fetalheart;

/** A lost link being reconnected, and reconnected. */
public interface InterruptReConnectCallback {
    void onRetryConnecting();

    void onRetryConnectedSuccess();
}
