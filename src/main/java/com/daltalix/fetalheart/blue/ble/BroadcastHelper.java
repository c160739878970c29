package com.daltalix.fetalheart.blue.ble;

import android.util.SparseArray;

import java.util.Arrays;

/** A BLE advertisement's structures (length, type, data), by type. */
public final class BroadcastHelper {
    private BroadcastHelper() {
    }

    /** Stops at a zero length; a structure that runs past the end ends the parse. Null for null. */
    public static SparseArray<byte[]> parse(byte[] scanRecord) {
        if (scanRecord == null) return null;
        SparseArray<byte[]> result = new SparseArray<>();
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) break;
            int type = scanRecord[i + 1] & 0xFF;
            result.put(type, Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length));
            i += 1 + length;
        }
        return result;
    }
}
