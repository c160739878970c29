package com.daltalix.fetalheart.line;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import com.daltalix.help.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the wired doppler: 16-bit mono from the given audio source (over Bluetooth SCO when
 * blueMode is 1), handing every buffer to the OriginalInterface while it runs and, once a file
 * name is set, encoding the same audio into that file as MP3. stopRecording ends the thread,
 * which completes the file; recorderThreadStop is told on the main thread after the caller's task,
 * so that what the caller sets after stopRecording holds by then. A recorder started again writes
 * no file until a name is set.
 */
public class Mp3Recorder {
    private static final int MP3_BITRATE = 64;

    private final Context context;
    private final int sampleRate;
    private final OriginalInterface original;
    private final int blueMode;
    private final int audioSource;
    private final IConfigAudio configAudio;
    private volatile boolean recording;
    private volatile File file;
    private Thread thread;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Mp3Recorder(Context context, int sampleRate, OriginalInterface original, Object unused,
                       int blueMode, int audioSource, IConfigAudio configAudio) {
        this.context = context.getApplicationContext();
        this.sampleRate = sampleRate;
        this.original = original;
        this.blueMode = blueMode;
        this.audioSource = audioSource;
        this.configAudio = configAudio;
    }

    public void startRecording() throws IOException {
        if (recording) return;
        file = null;
        int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096) * 2;
        AudioRecord record = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("the microphone cannot be opened");
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (blueMode == 1) audioManager.startBluetoothSco();
        original.getBufferSizeInByte(size);
        record.startRecording();
        recording = true;
        thread = new Thread(() -> run(record, size / 2, audioManager), "Mp3Recorder");
        thread.start();
    }

    private void run(AudioRecord record, int samples, AudioManager audioManager) {
        short[] buffer = new short[samples];
        LameEncoder encoder = null;
        OutputStream out = null;
        byte[] mp3 = null;
        try {
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) continue;
                short[] chunk = java.util.Arrays.copyOf(buffer, read);
                original.getBytes(chunk);
                File target = file;
                if (target == null) continue;
                if (encoder == null) {
                    encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
                            MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
                    mp3 = new byte[encoder.getMP3BufferSize()];
                    out = new FileOutputStream(target);
                }
                byte[] pcm = new byte[read * 2];
                for (int i = 0; i < read; i++) {
                    pcm[2 * i] = (byte) chunk[i];
                    pcm[2 * i + 1] = (byte) (chunk[i] >> 8);
                }
                for (int off = 0; off < pcm.length; ) {
                    int n = Math.min(encoder.getPCMBufferSize(), pcm.length - off);
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, off, n, mp3));
                    off += n;
                }
            }
            if (encoder != null) out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException e) {
            L.e("mp3 record: " + e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            if (encoder != null) encoder.close();
            record.stop();
            record.release();
            if (blueMode == 1) audioManager.stopBluetoothSco();
            main.post(original::recorderThreadStop);
        }
    }

    public void stopRecording() {
        recording = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    /**
     * From now on the audio also goes into this MP3 file (none for null). A folder keeps the file
     * already named in it, or names a new one there.
     */
    public void setFileName(String path) {
        File named = path == null ? null : new File(path);
        if (named != null && named.isDirectory()) {
            named = file != null && named.equals(file.getParentFile()) ? file : new File(named, System.currentTimeMillis() + ".mp3");
        }
        file = named;
    }

    public File getFile() {
        return file;
    }

    public boolean isWriteFile() {
        return file != null;
    }

    public boolean isRecording() {
        return recording;
    }
}
