package com.daltalix.device;

import com.daltalix.data.BluetoothData;
import com.daltalix.data.FHRInfo;

/** A doppler family's protocol: its frames, its readings, its sound and its commands. */
public interface DeviceConfig {
    boolean isHeader(byte b1, byte b2);

    boolean isData(byte type);

    boolean isVoice(byte type);

    /** A voice frame's 200 samples. */
    byte[] adpcm(byte[] voiceFrame);

    /** A reading, or null when the frame is not sound. */
    FHRInfo parseResult(BluetoothData data);

    byte[] getTocoResetCmd();

    byte[] getBabyWakeUpCmd();

    byte[] getMovementCmd(int count);

    byte[] getResetCmd();

    byte[] getOnlineUpgrade();
}
