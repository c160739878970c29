package com.daltalix.adpcm;

/**
 * IMA (DVI) 4-bit ADPCM to 8-bit unsigned PCM: 100 ADPCM bytes give 200 samples, low nibble first.
 * A Bluetooth voice frame carries its decoder state after the data (predictor low and high byte,
 * step index at bytes 104..106); a 104-byte Wi-Fi packet carries it in front (IMA block header:
 * predictor low, high, step index, reserved), then the 100 data bytes.
 */
public final class Adpcm {
    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80,
            88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
            598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
            3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487,
            12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    public static final int DATA_BYTES = 100;

    private Adpcm() {
    }

    /** A Bluetooth voice frame (3 bytes of header and type, 100 data bytes, state at 104..106) into dst from dstOffset. */
    public static void decode(byte[] src, byte[] dst, int dstOffset, float opRate) {
        decode(dst, dstOffset, src, 3, DATA_BYTES, src[104], src[105], src[106], opRate);
    }

    /** A 104-byte Wi-Fi packet (4-byte IMA block header, then 100 data bytes) into dst from dstOffset. */
    public static void decodeWiFiPacket(byte[] src, byte[] dst, int dstOffset, float opRate) {
        decode(dst, dstOffset, src, 4, DATA_BYTES, src[0], src[1], src[2], opRate);
    }

    /**
     * n ADPCM bytes from in[inOffset] to 2n unsigned 8-bit samples at out[outOffset], starting
     * from the predictor (lo, hi: a signed 16-bit sample) and step index given; gain scales the
     * output.
     */
    public static void decode(byte[] out, int outOffset, byte[] in, int inOffset, int n,
                              byte predictorLo, byte predictorHi, byte stepIndex, float gain) {
        int predictor = (short) ((predictorLo & 0xFF) | (predictorHi << 8));
        int index = Math.max(0, Math.min(88, stepIndex));
        for (int i = 0; i < n * 2; i++) {
            int nibble = (in[inOffset + i / 2] >> ((i & 1) * 4)) & 0x0F;
            int step = STEP_TABLE[index];
            int diff = step >> 3;
            if ((nibble & 1) != 0) diff += step >> 2;
            if ((nibble & 2) != 0) diff += step >> 1;
            if ((nibble & 4) != 0) diff += step;
            predictor += (nibble & 8) != 0 ? -diff : diff;
            predictor = Math.max(-32768, Math.min(32767, predictor));
            index = Math.max(0, Math.min(88, index + INDEX_TABLE[nibble]));
            int sample = Math.max(-32768, Math.min(32767, Math.round(predictor * gain)));
            out[outOffset + i] = (byte) ((sample >> 8) + 128);
        }
    }
}
