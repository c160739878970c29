package com.daltalix.audiodecoder;

import com.daltalix.data.FHRInfo;

/** What the decoder hands on: each reading, the commands to send, and the 20-byte FE A0 07 frames. */
public interface ZJDecoderListener {
    void fhrDataChanged(FHRInfo info);

    void sendCommand(byte[] cmd);

    void fhrData300D(byte[] frame);
}
