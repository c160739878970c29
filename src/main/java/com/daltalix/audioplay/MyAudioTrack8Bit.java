/*
 * Plays unsigned 8-bit mono sound at SAMPLE_RATE through one streaming AudioTrack.
 * prepareAudioTrack creates and starts the track, writeAudioTrack feeds it decoded samples, and
 * releaseAudioTrack stops and frees it. Writes made before prepare or after release are dropped,
 * because the track is null then.
 */
package com.daltalix.audioplay;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays the doppler's sound as it is decoded: unsigned 8-bit mono at SAMPLE_RATE. */
public class MyAudioTrack8Bit {
    /** 200 samples a voice frame, twenty frames a second */
    public static final int SAMPLE_RATE = 4000;
    private AudioTrack audioTrack;

    public MyAudioTrack8Bit() {
    }

    public boolean prepareAudioTrack() {
        // The buffer is at least 1600 bytes. At 4000 one-byte samples a second that holds 0.4 s,
        // or eight 200-sample voice frames.
        int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT), 1600);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT, size, AudioTrack.MODE_STREAM);
        audioTrack.play();
        return audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public void writeAudioTrack(byte[] data, int offset, int len) {
        if (audioTrack != null) audioTrack.write(data, offset, len);
    }

    public void releaseAudioTrack() {
        if (audioTrack == null) return;
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }
}
