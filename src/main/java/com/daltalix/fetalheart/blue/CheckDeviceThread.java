/*
 * On its own thread, searches the bonded devices for the first one with either of two doppler
 * names and reports it to the callback from that thread, or null when Bluetooth is off, absent or
 * has no such device.
 */
package com.daltalix.fetalheart.blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** Looks among the paired devices for a doppler that plays through the headset profile. */
public class CheckDeviceThread extends Thread {
    private final CheckDevicesCallback callback;

    public CheckDeviceThread(CheckDevicesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice found = null;
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Names are compared exactly, and a device whose name is null matches neither.
                if ("MT Fetal".equals(device.getName()) || "Fetal Doppler".equals(device.getName())) {
                    found = device;
                    break;
                }
            }
        }
        callback.onFindDevice(found);
    }
}
