// Stand-in for luckcome's decoder library (not served): an IMA-ADPCM decoder of the LKN
// doppler's voice, starting from the state bytes it is passed. It hands on to the SDK's IMA
// decoder, com.daltalix.adpcm.Adpcm, which does the same work for the other dopplers.
package com.luckcome.lmtpdecorder.help;

import com.daltalix.adpcm.Adpcm;

public final class ADPCM {
    private ADPCM() {
    }

    /** n ADPCM bytes of in from inOffset to 2n unsigned 8-bit samples of out from outOffset; returns 2n. */
    public static int decodeAdpcm(byte[] out, int outOffset, byte[] in, int inOffset, int n,
                                  byte predictorLo, byte predictorHi, byte stepIndex) {
        Adpcm.decode(out, outOffset, in, inOffset, n, predictorLo, predictorHi, stepIndex, 1f);
        return n * 2;
    }
}
