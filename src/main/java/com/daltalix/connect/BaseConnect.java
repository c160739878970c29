package com.daltalix.connect;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.daltalix.audiodecoder.ZJDecoder;

/**
 * A link to a doppler, classic or BLE: it hands the bytes it reads to the decoder and tells its
 * state to the handler: 0 connecting, 1 connected, 10 ready, 2 reading, -1 could not connect,
 * -2 an established link was lost.
 */
public abstract class BaseConnect {
    protected Handler handler;
    protected ZJDecoder mZjDecoder;
    protected ReadTimeOutHelper mTimeOutHelper = new ReadTimeOutHelper();

    public BaseConnect(ZJDecoder decoder, Handler handler) {
        this.mZjDecoder = decoder;
        this.handler = handler;
    }

    public abstract boolean getReadingStatus();

    public abstract void writeData(byte[] data);

    /** Writes to the firmware-upgrade channel, where the link has one. */
    public abstract void writeUpgradeData(byte[] data);

    public abstract void setBluetoothDevice(BluetoothDevice device);

    public abstract void startConnect();

    public abstract void reConnect();

    public abstract void close();

    public abstract void closeNew();

    /** How long to wait before reconnecting, in milliseconds. */
    public abstract int getRetrySleepTime();

    /** Whether reading started and then no bytes came for the time-out. */
    public boolean isReadTimeOut() {
        return mTimeOutHelper.isTimeOut();
    }
}
