package com.daltalix.bytes;

import com.daltalix.data.BluetoothData;
import com.daltalix.device.DeviceConfig;

/**
 * The bytes of a doppler's link, written by the link's thread and cut into whole frames by the
 * decoder's: a 2-byte header and a type byte, then a 10-byte reading or a 107-byte voice frame
 * (3 + 100 ADPCM bytes + 4 bytes of index and decoder state). Bytes of other frames are skipped.
 */
public class RingBuffer {
    public static final int DATA_FRAME_LENGTH = 10;
    public static final int VOICE_FRAME_LENGTH = 107;

    private final byte[] buffer = new byte[16 * 1024];
    private int head, count;
    /** bytes the frame found last needs, so that canRead waits for a whole frame */
    private int needed = DATA_FRAME_LENGTH;

    public RingBuffer() {
    }

    public void write(byte[] buf, int len) {
        write(buf, 0, len);
    }

    public synchronized void write(byte[] buf, int offset, int len) {
        for (int i = 0; i < len; i++) {
            if (count == buffer.length) {
                head = (head + 1) % buffer.length;
                count--;
            }
            buffer[(head + count) % buffer.length] = buf[offset + i];
            count++;
        }
    }

    public synchronized void clear() {
        head = count = 0;
        needed = DATA_FRAME_LENGTH;
    }

    public synchronized boolean canRead() {
        return count >= needed;
    }

    private byte at(int i) {
        return buffer[(head + i) % buffer.length];
    }

    private void drop(int n) {
        head = (head + n) % buffer.length;
        count -= n;
    }

    /** The next whole frame, or null while none is complete (or without a config). */
    public synchronized BluetoothData getData(DeviceConfig cfg) {
        if (cfg == null) return null;
        while (count >= 3) {
            if (!cfg.isHeader(at(0), at(1))) {
                drop(1);
                continue;
            }
            byte type = at(2);
            int length, dataType;
            if (cfg.isData(type)) {
                length = DATA_FRAME_LENGTH;
                dataType = BluetoothData.DATA;
            } else if (cfg.isVoice(type)) {
                length = VOICE_FRAME_LENGTH;
                dataType = BluetoothData.VOICE;
            } else {
                drop(1);
                continue;
            }
            if (count < length) {
                needed = length;
                return null;
            }
            byte[] frame = new byte[length];
            for (int i = 0; i < length; i++) frame[i] = at(i);
            drop(length);
            needed = DATA_FRAME_LENGTH;
            return new BluetoothData(dataType, frame);
        }
        needed = DATA_FRAME_LENGTH;
        return null;
    }
}
