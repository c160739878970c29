/*
 * Builds a WAV file in three steps: prepareWaveFile empties the file and writes a header with zero
 * lengths, writeWaveData appends bytes and counts them, and finished rewrites the header with that
 * count and closes. writeHeader always ends by seeking to the end of the data.
 */
package com.daltalix.record;

import com.daltalix.audioplay.MyAudioTrack8Bit;
import com.daltalix.help.L;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Writes the decoded sound into a WAV file: unsigned 8-bit mono at the player's rate. */
public class FileRecord {
    private static final int HEADER_LENGTH = 44;
    private RandomAccessFile file;
    private int dataLength;

    public FileRecord() {
    }

    public boolean prepareWaveFile(String path) {
        try {
            File f = new File(path);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            file = new RandomAccessFile(f, "rw");
            // Truncating drops any older, longer recording at this path, so no stale bytes trail
            // the new data.
            file.setLength(0);
            dataLength = 0;
            writeHeader();
            return true;
        } catch (IOException e) {
            L.e("wave file: " + e);
            file = null;
            return false;
        }
    }

    public synchronized void writeWaveData(byte[] data) {
        if (file == null) return;
        try {
            file.write(data);
            dataLength += data.length;
        } catch (IOException e) {
            L.e("wave data: " + e);
        }
    }

    /** Puts the lengths into the header and closes the file. */
    public synchronized void finished() {
        if (file == null) return;
        try {
            writeHeader();
            file.close();
        } catch (IOException e) {
            L.e("wave close: " + e);
        }
        file = null;
    }

    private void writeHeader() throws IOException {
        int rate = MyAudioTrack8Bit.SAMPLE_RATE;
        file.seek(0);
        file.writeBytes("RIFF");
        // The RIFF size counts everything after its own eight bytes: 36 header bytes plus the
        // data, so 1000 data bytes give 1036.
        writeLe(36 + dataLength, 4);
        file.writeBytes("WAVEfmt ");
        writeLe(16, 4);
        writeLe(1, 2);          // PCM
        writeLe(1, 2);          // mono
        writeLe(rate, 4);
        writeLe(rate, 4);       // bytes a second
        writeLe(1, 2);          // block align
        writeLe(8, 2);          // bits a sample
        file.writeBytes("data");
        writeLe(dataLength, 4);
        // Seeking past the header and the data already written lets the rewrite in finished leave
        // the sound intact and lets new data append.
        file.seek(HEADER_LENGTH + dataLength);
    }

    private void writeLe(int value, int bytes) throws IOException {
        // Little-endian, lowest byte first: 16 written over four bytes gives 0x10, 0, 0, 0.
        for (int i = 0; i < bytes; i++) file.write((value >> (8 * i)) & 0xFF);
    }
}
