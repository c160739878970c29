/*
 * Registers one receiver on the application context for wired-headset plug events and Bluetooth
 * headset connection changes, and turns them into listener calls. A flag guards register and
 * unregister, so repeated calls do nothing. checkHeadSet asks the AudioManager for the present
 * state and needs no receiver.
 */
package com.daltalix.fetalheart.line;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the wired headset jack (where the doppler's cable goes) and the Bluetooth headset:
 * plugged in or out, and a Bluetooth headset gone.
 */
public class HeadSetUnit {

    public interface HeadsetListener {
        void headsetIsIn(boolean isIn);

        void headsetOut();

        void blueHeadsetOut();
    }

    private final Context context;
    private HeadsetListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // With no listener set, events are dropped, not kept.
            if (listener == null || intent == null) return;
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The plug broadcast's state extra is 1 when plugged in; a missing extra counts as
                // unplugged.
                boolean in = intent.getIntExtra("state", 0) == 1;
                listener.headsetIsIn(in);
                // Unplugging calls headsetIsIn(false) and then headsetOut, in that order.
                if (!in) listener.headsetOut();
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a change to disconnected is reported; other connection states are ignored.
                listener.blueHeadsetOut();
            }
        }
    };

    public HeadSetUnit(Context context) {
        // The application context outlives any activity, so the receiver is not tied to one.
        this.context = context.getApplicationContext();
    }

    public void setHeadsetListener(HeadsetListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (registered) return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregister() {
        if (!registered) return;
        context.unregisterReceiver(receiver);
        registered = false;
    }

    /** Whether a wired headset (the doppler's cable) is plugged in. */
    @SuppressWarnings("deprecation")
    public static boolean checkHeadSet(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }
}
