package com.daltalix.processing;

/**
 * The heart rate of doppler audio (16-bit PCM at 44.1 kHz): the signal's envelope at 200 points a
 * second, over the last four seconds, is autocorrelated, and the shortest period between 50 and
 * 240 beats a minute that repeats nearly as well as the strongest is the rate. 0 until three
 * seconds have come, and for silence or noise without a beat. Fed by the recorder's thread, read
 * by a timer's.
 */
public class Fhr {
    private static final int SAMPLE_RATE = 44100;
    private static final int ENVELOPE_RATE = 200;
    private static final int BLOCK = SAMPLE_RATE / ENVELOPE_RATE;
    private static final int WINDOW = 4 * ENVELOPE_RATE;
    private static final int MIN_POINTS = 3 * ENVELOPE_RATE;
    private static final int MIN_BPM = 50, MAX_BPM = 240;
    /** a beat must repeat at least this well (normalised autocorrelation) */
    private static final double MIN_CORRELATION = 0.3;
    /** a peak this near the strongest one (as a share of it) is as good a period */
    private static final double NEARLY = 0.8;
    /** mean absolute amplitude below which the input is silence */
    private static final double SILENCE = 30;

    private final Mode mode;
    private final double[] envelope = new double[WINDOW];
    private int points, next;
    private double blockSum;
    private int blockCount;

    public Fhr(int bufferSizeInBytes, Mode mode) {
        this.mode = mode;
    }

    public synchronized void addDataBuffer(short[] pcm) {
        for (short s : pcm) {
            blockSum += Math.abs(s);
            if (++blockCount == BLOCK) {
                envelope[next] = blockSum / BLOCK;
                next = (next + 1) % WINDOW;
                points = Math.min(points + 1, WINDOW);
                blockSum = 0;
                blockCount = 0;
            }
        }
    }

    public synchronized void clear() {
        points = next = blockCount = 0;
        blockSum = 0;
    }

    /** beats a minute, 0 when unknown */
    public synchronized int getResult() {
        if (points < MIN_POINTS) return 0;
        double[] x = new double[points];
        double mean = 0;
        for (int i = 0; i < points; i++) {
            x[i] = envelope[(next - points + i + WINDOW) % WINDOW];
            mean += x[i];
        }
        mean /= points;
        if (mean < SILENCE) return 0;
        double r0 = 0;
        for (int i = 0; i < points; i++) {
            x[i] -= mean;
            r0 += x[i] * x[i];
        }
        if (r0 == 0) return 0;
        int minLag = 60 * ENVELOPE_RATE / MAX_BPM, maxLag = 60 * ENVELOPE_RATE / MIN_BPM;
        double[] r = new double[maxLag + 2];
        for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
            double sum = 0;
            for (int i = 0; i + lag < points; i++) sum += x[i] * x[i + lag];
            r[lag] = sum / r0 * points / (points - lag);
        }
        int best = -1;
        for (int lag = minLag; lag <= maxLag; lag++) {
            if (r[lag] > r[lag - 1] && r[lag] >= r[lag + 1] && (best < 0 || r[lag] > r[best])) best = lag;
        }
        if (best < 0 || r[best] < MIN_CORRELATION) return 0;
        // a lag of two or three beats scores about as high as one: the shortest period whose peak
        // is nearly as strong as the best is the beat
        for (int lag = minLag; lag < best; lag++) {
            if (r[lag] > r[lag - 1] && r[lag] >= r[lag + 1] && r[lag] >= NEARLY * r[best]) {
                best = lag;
                break;
            }
        }
        // the peak between the lags either side
        double denominator = r[best - 1] - 2 * r[best] + r[best + 1];
        double offset = denominator == 0 ? 0 : 0.5 * (r[best - 1] - r[best + 1]) / denominator;
        return (int) Math.round(60.0 * ENVELOPE_RATE / (best + offset));
    }
}
