package com.daltalix.fetalheart.blue;

import android.bluetooth.BluetoothDevice;

/** The doppler found among the phone's Bluetooth devices, or null for none. */
public interface CheckDevicesCallback {
    void onFindDevice(BluetoothDevice device);
}
