package com.daltalix.data;

/** One whole frame from a doppler, header and type included: dataType 1 is voice, 2 is a reading. */
public class BluetoothData {
    public static final int VOICE = 1;
    public static final int DATA = 2;

    public int dataType;
    public byte[] mValue;

    public BluetoothData(int dataType, byte[] value) {
        this.dataType = dataType;
        this.mValue = value;
    }

    /** The last byte is the 8-bit sum of the bytes after header and type. */
    public boolean checkSum() {
        if (mValue == null || mValue.length < 5) return false;
        byte sum = 0;
        for (int i = 3; i < mValue.length - 1; i++) sum += mValue[i];
        return sum == mValue[mValue.length - 1];
    }
}
