/*
 * Keeps one doppler link and one decoder for a bound client. start() drops any earlier link,
 * reuses or creates the decoder, picks a BLE or classic link and lets it post its states to a
 * main-thread handler. onLinkState turns those states into the ones the callback hears, retrying a
 * lost link up to MAX_RECONNECTS times while a recording runs. Readings, 20-byte frames and the
 * decoder's own commands pass through decoderListener to the callback or to the link. Recording
 * goes through the decoder into a WAV file, with the service in the foreground when a notification
 * is given; rest() completes that file before it closes the link and stops the decoder.
 */
package com.daltalix.coreservice;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.daltalix.audiodecoder.ZJDecoder;
import com.daltalix.audiodecoder.ZJDecoderListener;
import com.daltalix.connect.BaseConnect;
import com.daltalix.connect.BluetoothConnect;
import com.daltalix.connect.BluetoothLeConnect;
import com.daltalix.data.FHRInfo;
import com.daltalix.device.DeviceConfig;
import com.daltalix.device.JDP300DDevice;
import com.daltalix.device.JPD_300BDevice;
import com.daltalix.device.JP_100SPDevice;

import java.io.File;

/**
 * The service that holds a doppler's link: it links over BLE or classic Bluetooth as the device
 * is, decodes what comes (readings, sound, the recording's WAV file), sends the commands, and
 * tells the link's states: -1 could not connect, -2 lost, 11 reconnecting after a loss while
 * recording, 5 reconnected. It runs in the foreground while recording.
 */
public class BaseBluetoothService extends Service {
    /**
     * Retries happen only after a loss during a recording; the fourth failure in a row ends the
     * work.
     */
    public static final int MAX_RECONNECTS = 3;
    private static final int FOREGROUND_ID = 0x5A5;

    public class LocalBinder extends Binder {
        public BaseBluetoothService getService() {
            return BaseBluetoothService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Link states arrive as Message.what and are handled by onLinkState on the main thread, as are
     * the delayed retries.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onLinkState);
    private BlueServiceCallBack callback;
    private DeviceConfig deviceConfig;
    private BluetoothDevice device;
    private ZJDecoder decoder;
    private BaseConnect connect;
    private boolean ble;
    private boolean soundOn;
    /**
     * working: whether link states are still handled; established: whether the link reached state
     * 2 since start; reconnecting: whether 11 was told and 5 is still due.
     */
    private boolean working, established, reconnecting;
    /**
     * Failed retries since the last state 2; it decides when retrying stops.
     */
    private int reconnects;
    private File wavFile;

    private final ZJDecoderListener decoderListener = new ZJDecoderListener() {
        @Override
        public void fhrDataChanged(FHRInfo info) {
            if (callback != null) callback.dispInfor(info);
        }

        @Override
        public void sendCommand(byte[] cmd) {
            // Commands the decoder asks for go out on the current link, or are dropped when there
            // is none.
            BaseBluetoothService.this.sendCommand(cmd);
        }

        @Override
        public void fhrData300D(byte[] frame) {
            // The frame is cloned so the callback holds its own copy of the bytes.
            if (callback != null) callback.dispInfo300D(frame.clone());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after it kills it.
        return START_NOT_STICKY;
    }

    public void setCallback(BlueServiceCallBack callback) {
        this.callback = callback;
    }

    public void setDeviceConfig(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
        // A live decoder takes the new protocol at once; otherwise start() applies it.
        if (decoder != null) decoder.setDeviceConfig(deviceConfig);
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    /** Links to the device given, over BLE when the device is a BLE one. */
    public void start() {
        // Closing first also removes the old link's queued states and any pending retry, so they
        // cannot act on the new link.
        closeLink();
        // The decoder is built once and reused by every later start.
        if (decoder == null) {
            decoder = new ZJDecoder();
            decoder.prepare();
            decoder.setLMTPDecoderListener(decoderListener);
        }
        decoder.setDeviceConfig(deviceConfig);
        decoder.setIsVoiceOn(soundOn);
        if (!decoder.isWorking()) decoder.startWork();
        // ble is kept for getBleSign, which casts the link on it.
        ble = isBle();
        if (ble) {
            BluetoothLeConnect le = new BluetoothLeConnect(decoder, handler, this);
            le.initialize();
            connect = le;
        } else {
            connect = new BluetoothConnect(decoder, handler);
        }
        // A fresh link starts with no retries and is not yet established, so a failure before
        // state 2 is told as -1.
        working = true;
        established = reconnecting = false;
        reconnects = 0;
        connect.setBluetoothDevice(device);
        connect.startConnect();
    }

    private boolean isBle() {
        // The three known families say for themselves whether they use BLE; any other config falls
        // back on the device's type, and a null device means classic.
        if (deviceConfig instanceof JPD_300BDevice) return ((JPD_300BDevice) deviceConfig).isBle();
        if (deviceConfig instanceof JDP300DDevice) return ((JDP300DDevice) deviceConfig).isBle();
        if (deviceConfig instanceof JP_100SPDevice) return ((JP_100SPDevice) deviceConfig).isBle();
        return device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    private boolean onLinkState(Message msg) {
        // After cancel or a final failure, late states from the link are ignored.
        if (!working) return true;
        int state = msg.what;
        // State 2 marks the link established and ends a reconnect: 5 is told first, then 2 itself
        // is passed on.
        if (state == 2) {
            if (reconnecting) {
                reconnecting = false;
                reconnects = 0;
                tell(5);
            }
            established = true;
        } else if (state == -1 || state == -2) {
            // Example: established and recording, the link drops: reconnects becomes 1, 11 is
            // told, and reConnect runs after the link's retry time. Failures 2 and 3 retry without
            // a new 11. The fourth failure finds reconnects at 3, ends the work and tells -2.
            if (established && getRecordStatus() && reconnects < MAX_RECONNECTS) {
                reconnects++;
                if (!reconnecting) tell(11);
                reconnecting = true;
                handler.postDelayed(() -> {
                    // Checked again when the retry fires, since cancel or a new start may have
                    // come in between.
                    if (working && connect != null) connect.reConnect();
                }, connect.getRetrySleepTime());
                return true;
            }
            working = false;
            // A link that never reached state 2 is told as -1 whatever code it sent; a lost
            // established one is told as -2.
            state = established ? -2 : -1;
        }
        // Every other code, 2 included, goes to the callback unchanged.
        tell(state);
        return true;
    }

    private void tell(int state) {
        if (callback != null) callback.dispServiceStatus(state);
    }

    private void closeLink() {
        // Removes every message and runnable of this handler, queued states and retries included.
        handler.removeCallbacksAndMessages(null);
        if (connect != null) connect.close();
        connect = null;
    }

    /** Gives up the link after a failure. */
    public void cancel() {
        // working goes false before the close, so states the closing link still posts are ignored.
        working = false;
        closeLink();
    }

    public void Close() {
        cancel();
        // The decoder is stopped but kept; start() starts its work again.
        if (decoder != null) decoder.stopWork();
    }

    /** Stops the work: the recording, the decoding and the link. */
    public void rest() {
        // The WAV file is completed while the decoder still works, before Close stops it.
        recordFinished();
        Close();
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        if (decoder != null) decoder.setIsVoiceOn(soundOn);
    }

    public void recordStart(String filePath, Notification notification) {
        // Before start() there is no decoder, so nothing is recorded and wavFile keeps its old
        // value.
        if (decoder == null) return;
        wavFile = new File(filePath);
        decoder.beginRecordWave(filePath);
        if (notification != null) setForeground(notification);
    }

    /** Completes the WAV file before it returns. */
    public void recordFinished() {
        if (decoder != null) decoder.finishRecordWave();
        // The foreground is left on every finish, whether or not a notification was given.
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    /** The last recording's WAV file; before any, a file that is not there. */
    public File getWavFile() {
        return wavFile != null ? wavFile : new File(getCacheDir(), "no-recording.wav");
    }

    public boolean getRecordStatus() {
        return decoder != null && decoder.isRecording();
    }

    public boolean isDataReadTimeOut() {
        return connect != null && connect.isReadTimeOut();
    }

    public void setForeground(Notification notification) {
        startForeground(FOREGROUND_ID, notification);
    }

    public void tocoReset() {
        if (decoder != null) decoder.tocoReset(true);
    }

    public void babyWakeUp() {
        if (decoder != null) decoder.babyWakeUp(true);
    }

    public void Movement(int value) {
        if (decoder != null) decoder.Movement(value);
    }

    public void Reset() {
        if (decoder != null) decoder.Reset();
    }

    public void sendCommand(byte[] data) {
        // A null or empty command, or no link, means the command is dropped without notice.
        if (connect != null && data != null && data.length > 0) connect.writeData(data);
    }

    /** To the firmware-upgrade channel of a BLE device. */
    public void sendUpgradeCommand(byte[] data) {
        if (connect != null) connect.writeUpgradeData(data);
    }

    /** The BLE signal strength, or null. */
    public Integer getBleSign() {
        // The cast holds because start() sets ble together with a BluetoothLeConnect.
        return ble && connect != null ? ((BluetoothLeConnect) connect).getRssiVal() : null;
    }

    public boolean isBleDevice() {
        return ble;
    }

    @Override
    public void onDestroy() {
        // Close comes before release so the decoder is stopped first; nulling it makes later calls
        // skip it.
        Close();
        if (decoder != null) decoder.release();
        decoder = null;
        super.onDestroy();
    }
}
