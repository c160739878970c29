// Stand-in for a wired fetal doppler (a device these machines lack): its cable in the headset jack
// (the plug broadcasts and the audio manager's wired-headset state) and its sound at the
// microphone (Robolectric's AudioRecord source): a 1 kHz doppler tone swelling once a beat, at
// the rate it is given, handed over at a microphone's pace from the first read on.
package standin.doppler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.robolectric.shadows.ShadowAudioRecord;

public final class WiredDoppler {
    public static final int SAMPLE_RATE = 44100;
    private volatile double bpm;
    private long position;
    private long firstRead;

    /** Plays beats at bpm into the microphone from now on. */
    public WiredDoppler(double bpm) {
        this.bpm = bpm;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                long due;
                synchronized (WiredDoppler.this) {
                    if (firstRead == 0) firstRead = System.nanoTime();
                    for (int i = 0; i < size; i++) data[offset + i] = sample(position++, WiredDoppler.this.bpm);
                    due = firstRead + position * 1_000_000_000L / SAMPLE_RATE;
                }
                // the last of these samples has been heard only now
                for (long wait; (wait = due - System.nanoTime()) > 0; ) {
                    try {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                return size;
            }
        });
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
