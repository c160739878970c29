// Part of the doppler stand-in: IMA-ADPCM encoding of the sound it sends, from predictor 0 and
// step index 0, two samples a byte, the first in the low nibble.
package standin.doppler;

public final class Ima {
    private static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEPS = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80,
            88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
            598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
            3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487,
            12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    private Ima() {
    }

    public static byte[] encode(short[] samples) {
        int predictor = 0, index = 0;
        byte[] out = new byte[samples.length / 2];
        for (int i = 0; i < samples.length; i++) {
            int step = STEPS[index];
            int diff = samples[i] - predictor;
            int nibble = diff < 0 ? 8 : 0;
            diff = Math.abs(diff);
            int delta = step >> 3;
            if (diff >= step) { nibble |= 4; diff -= step; delta += step; }
            if (diff >= step >> 1) { nibble |= 2; diff -= step >> 1; delta += step >> 1; }
            if (diff >= step >> 2) { nibble |= 1; delta += step >> 2; }
            predictor = Math.max(-32768, Math.min(32767, predictor + ((nibble & 8) != 0 ? -delta : delta)));
            index = Math.max(0, Math.min(88, index + INDEX[nibble & 7]));
            out[i / 2] |= (byte) (nibble << ((i & 1) * 4));
        }
        return out;
    }
}
