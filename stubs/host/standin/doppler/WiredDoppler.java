// Stand-in for a wired fetal doppler (a device these machines lack): its cable in the headset jack
// (the plug broadcasts and the audio manager's wired-headset state) and its sound at the
// microphone (Robolectric's AudioRecord source): a 1 kHz doppler tone swelling once a beat, at
// the rate it is given. Each recorder hears the sound of the moment it reads, at a microphone's
// pace.
package standin.doppler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.WeakHashMap;

public final class WiredDoppler {
    public static final int SAMPLE_RATE = 44100;
    private volatile double bpm;
    /** when the first recorder read, and the latest sample any recorder has been given since */
    private long started, position;
    /** where each recorder is in the sound */
    private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> recorders = new WeakHashMap<>();

    /** Plays beats at bpm into the microphone from now on. */
    public WiredDoppler(double bpm) {
        this.bpm = bpm;
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (this) {
                return recorders.computeIfAbsent(record, r -> recorderSource());
            }
        });
    }

    /** The sound as one recorder hears it, from the moment of its first read. */
    private ShadowAudioRecord.AudioRecordSource recorderSource() {
        return new ShadowAudioRecord.AudioRecordSource() {
            private long next = -1;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (next < 0) next = now();
                for (int i = 0; i < size; i++) data[offset + i] = sample(next++, WiredDoppler.this.bpm);
                synchronized (WiredDoppler.this) {
                    position = Math.max(position, next);
                }
                // the last of these samples has been heard only now
                for (long wait; (wait = (next - now()) * 1_000_000_000L / SAMPLE_RATE) > 0; ) {
                    try {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                return size;
            }
        };
    }

    /** the sample being heard now */
    private synchronized long now() {
        if (started == 0) started = System.nanoTime();
        return (System.nanoTime() - started) * SAMPLE_RATE / 1_000_000_000L;
    }

    public void setBpm(double bpm) {
        this.bpm = bpm;
    }

    /** Seconds of sound the microphone has given so far. */
    public synchronized double secondsPlayed() {
        return (double) position / SAMPLE_RATE;
    }

    /** The sample at index n of a doppler beating at bpm. */
    public static short sample(long n, double bpm) {
        double t = (double) n / SAMPLE_RATE, period = 60.0 / bpm;
        double phase = (t % period) / 0.08;
        double swell = phase < 1 ? 0.5 - 0.5 * Math.cos(2 * Math.PI * phase) : 0;
        return (short) (8000 * swell * Math.sin(2 * Math.PI * 1000 * t));
    }

    /** seconds of that sound */
    public static short[] signal(double bpm, int seconds) {
        short[] out = new short[SAMPLE_RATE * seconds];
        for (int i = 0; i < out.length; i++) out[i] = sample(i, bpm);
        return out;
    }

    @SuppressWarnings("deprecation")
    public static void plugIn(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    @SuppressWarnings("deprecation")
    public static void unplug(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    }
}
