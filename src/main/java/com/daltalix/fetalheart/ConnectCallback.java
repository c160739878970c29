package com.daltalix.fetalheart;

import android.bluetooth.BluetoothDevice;

/** Whether a doppler's link came up; isline is true when it never did, false when it was lost. */
public interface ConnectCallback {
    void onConnectSuccess(BluetoothDevice device);

    void onConnectFail(boolean isline);
}
