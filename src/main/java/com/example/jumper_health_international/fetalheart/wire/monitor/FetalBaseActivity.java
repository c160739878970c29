/*
 * Base activity for screens that find and connect to a fetal heart monitor over Bluetooth.
 * onCreate runs the setADFetalHeart hook, fetches the shared device object, installs the
 * connection callback and registers a receiver for adapter state, discovery end and found devices.
 * Devices found by the device's own check or by system discovery go to scanFetalDevice or
 * scanFetalDeviceInRecord, chosen by the static isScanPage flag. A failure while recording goes to
 * recordFail; otherwise the shared BlueFetalService is stopped and connectFail runs.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.example.jumper_health_international.fetalheart.base.BaseActivity;
import com.daltalix.fetalheart.ADFetalHeart;
import com.daltalix.fetalheart.ConnectCallback;
import com.daltalix.fetalheart.blue.CheckDevicesCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class FetalBaseActivity extends BaseActivity {

    protected ADFetalHeart mADFetalHeart;
    /**
     * This class only checks it for duplicates and clears it on destroy.
     */
    protected List<BluetoothDevice> mDevices = new ArrayList<>();
    public BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    protected boolean isDisConnect;
    protected boolean isPause;
    private BlueBroadcastReceiver mCastReceiver;
    /**
     * Static, so one value serves every instance; it picks which abstract handler gets each found
     * device.
     */
    public static boolean isScanPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass hook runs before the shared device object is fetched and wired.
        setADFetalHeart();
        initFetalHeart();
        mCastReceiver = new BlueBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Unregistered in onDestroy, pairing each onCreate registration.
        registerReceiver(mCastReceiver, filter);
    }

    public void startScan() {
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Runs when the adapter turns on; discovery is cancelled after 15000 ms, while startScan sets
     * no limit.
     */
    private void startDiscovery() {
        mBluetoothAdapter.startDiscovery();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelDiscovery();
            }
        }, 15000);
    }
    protected void cancelDiscovery() {
        mBluetoothAdapter.cancelDiscovery();
    }

    public void setADFetalHeart() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCastReceiver);
        if (mDevices != null) {
            mDevices.clear();
        }
    }

    protected void destroyADF() {
        // Assumes initFetalHeart already set the device.
        mADFetalHeart.onDestroy();
    }

    public void initFetalHeart() {
        mADFetalHeart = ADFetalHeart.getInstance(this);
        mADFetalHeart.setConnectCallback(connectCallback);
        mADFetalHeart.checkDevices(new CheckDevicesCallback() {
            @Override
            public void onFindDevice(BluetoothDevice device) {
                if (isScanPage){
                    scanFetalDevice(device);
                } else {
                    scanFetalDeviceInRecord(device);
                }
            }
        });
    }


    /**
     * Mode 2 is set before connecting, which isBlueConnect later requires; clearing the failure
     * latch lets the next failure be reported.
     */
    protected void connectFetalDevice(BluetoothDevice device) {
        if (device == null) return;
        if (mADFetalHeart == null) return;
        isDisConnect = false;
        mADFetalHeart.setMode(2);
        mADFetalHeart.connect(device);
    }

    /**
     * The service is stopped in every case; connectLineFail only follows in mode 1.
     */
    protected void connectFail() {
        BlueFetalService.getInstance().onStopRead();
        if (mADFetalHeart.getMode() == 1) {
            connectLineFail();
        }
    }

    protected void connectLineFail() {
    }

    protected void connectBlueFail() {
    }

    public void connectSuccess(BluetoothDevice device, boolean bluetooth) {

    }

    protected void recordFail(boolean line) {

    }

    private ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onConnectSuccess(BluetoothDevice device) {
            isDisConnect = false;
            if (isFinishing())
                return;
            connectSuccess(device, true);
        }

        @Override
        public void onConnectFail(boolean isline) {
            // Only the first failure after a connect attempt or success is handled; later ones
            // return here until isDisConnect is cleared again.
            if (isFinishing()) return;
            if (isDisConnect) return;
            isDisConnect = true;
            // Clearing the flag makes BlueFetalService.isBlueConnect false.
            BlueFetalService.getInstance().setDataRead(false);
            // A failure during recording goes to recordFail without stopping the service;
            // otherwise connectFail tears it down.
            if (mADFetalHeart.isRecording()) {
                recordFail(isline);
            } else {
                connectFail();
            }
        }
    };

    public abstract void scanFetalDevice(BluetoothDevice device);
    public abstract void scanFetalDeviceInRecord(BluetoothDevice device);

    public abstract void setBleState(String text, int color);


    private class BlueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the fallback when the extra is missing, so it never matches STATE_ON.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (blueState == BluetoothAdapter.STATE_ON) {
                    if (mBluetoothAdapter.isEnabled()) {
                        startDiscovery();
                    }
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //找到蓝牙设备
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Unnamed devices are ignored, and ones already in mDevices by BluetoothDevice
                // equality are skipped; the rest go to the same handler choice as the device
                // check.
                if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
                    if (!mDevices.contains(bluetoothDevice)) {//排除重复设备
                        if (isScanPage){
                            scanFetalDevice(bluetoothDevice);
                        } else {
                            scanFetalDeviceInRecord(bluetoothDevice);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            }
        }

    }

}
