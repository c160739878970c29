package com.daltalix.coreservice;

import com.daltalix.data.FHRInfo;

/** What the Bluetooth service tells: 20-byte control frames, readings, and link states. */
public interface BlueServiceCallBack {
    void dispInfo300D(byte[] info);

    void dispInfor(FHRInfo info);

    /** -1 could not connect, -2 lost, 11 reconnecting, 5 reconnected, and the link's own codes */
    void dispServiceStatus(int state);
}
