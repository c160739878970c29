/*
 * Runs a fetal heart monitoring session as a process-wide singleton, using either a wired or
 * headset audio path ("line mode") or a bound Bluetooth service ("blue mode"). Callers choose the
 * mode with setMode, then call connect, prepare, startWork, startRecording and the matching stop
 * calls. The mode, or a connected device with one of two fixed headset names, sends each call
 * either to the Mp3Recorder and its Fhr processor or to the BaseBluetoothService. Connection
 * results come in through BlueServiceCallBack, the headset listener and the headset profile proxy,
 * and are passed on to ConnectCallback. A 30-second timeout posted on a main-thread handler guards
 * the connection. getFHRInfo pulls heart-rate readings from the latest FHRInfo, which the service
 * pushes or which is built from the audio processor.
 */
package com.daltalix.fetalheart;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.daltalix.bytes.ByteHelper;
import com.daltalix.coreservice.BaseBluetoothService;
import com.daltalix.coreservice.BlueServiceCallBack;
import com.daltalix.data.FHRInfo;
import com.daltalix.data.FhrData;
import com.daltalix.data.LKNfhrData;
import com.daltalix.device.DeviceConfig;
import com.daltalix.device.JDP300DDevice;
import com.daltalix.device.JPD_300BDevice;
import com.daltalix.device.JP_100SPDevice;
import com.daltalix.device.LKNDevice;
import com.daltalix.fetalheart.blue.CheckDeviceThread;
import com.daltalix.fetalheart.blue.CheckDevicesCallback;
import com.daltalix.fetalheart.blue.ble.BroadcastHelper;
import com.daltalix.fetalheart.line.HeadSetUnit;
import com.daltalix.fetalheart.line.IConfigAudio;
import com.daltalix.fetalheart.line.Mp3Recorder;
import com.daltalix.fetalheart.line.OriginalInterface;
import com.daltalix.help.L;
import com.daltalix.processing.Fhr;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ADFetalHeart {

    public static final String TAG ="jumper.ADFetalHeart";
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Runnables posted here run on the main thread; connectTimeout is also scheduled and cancelled
     * on this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothHeadset headset = null;
    private BluetoothDevice mBluetoothDevice;
    private Fhr fhr = null;
    private Mp3Recorder mp3Recorder;
    /**
     * Set to WORKING by startWork and to STOPPED by stopWork; recorderThreadStop reads it to
     * decide whether to start the next recording.
     */
    private int mWorkState = IDLE;
    private final static int IDLE = 0;
    private final static int WORKING = 1;
    private final static int STOPPED = 2;
    private String filePath;
    private int mAudioSourceType = MediaRecorder.AudioSource.MIC;
    private IConfigAudio mConfigAudio = null;
    /**
     * Set by the first dispInfor and cleared by stopWork; while it is true the connect timeout
     * does nothing and later dispInfor calls only replace the stored reading.
     */
    private boolean isConnectedAndReaded ;
    private ConnectCallback mConnectCallback;

    /**
     * 0, 1 or 2 as set by checkBroadcast from the last scan record, then passed to initSerials of
     * most device configs.
     */
    private int blueType = 0;
    private Device300d mDevice300d;

    private int fhrModel=0;
    private int isfhrAutomatic=0;
    private int afmtotal=0;
    /**
     * Holds the last text from the verification request: the response's "msgbox" field or the
     * Volley error string.
     */
    private String msgbox=null;
    /**
     * getUrl appends the URL-encoded deviceNumber query to this base.
     */
    private String baseUrl="http://203.0.113.1:8080/standApp/fetalRate/verifyDeviceVaild";
    /**
     * Sent unchanged by OnlineUpgradeCom over the upgrade channel.
     */
    byte[] header = {(byte) 0xFE, (byte) 0x01, 0x00, 0x0E, 0x75, 0x31, 0x00, 0x00, 0x00, 0x60,
            0x60, 0x00, 00, 0};

    private  void init(){
        afmtotal=0;
    }
    public ConnectCallback getConnectCallback() {
        return mConnectCallback;
    }

    /**
     * Both values are read only when prepare builds a new Mp3Recorder, so they must be set before
     * prepare to take effect.
     */
    public void setAudioConfig(int audioSourceType, IConfigAudio configAudio) {
        mAudioSourceType = audioSourceType;
        mConfigAudio = configAudio;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        mConnectCallback = connectCallback;
    }

    public void setDevice300d(Device300d device300d) {
        mDevice300d = device300d;
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        mFinishCallback = finishCallback;
    }

    private FinishCallback mFinishCallback;

    private InterruptReConnectCallback mReConnectCallback;

    private BaseBluetoothService mConnectService;
    private BlueServiceBindHelper blueServiceBindHelper;

    /**
     * Keeps only the application context, so the singleton holds no reference to the calling
     * activity, and starts the Bluetooth service straight away.
     */
    private ADFetalHeart(Context context) {
        mContext = context.getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // bluetooth
        blueServiceBindHelper = new BlueServiceBindHelper(context.getApplicationContext(), mBlueServiceCallBack, new BlueServiceBindHelper.BlueServiceChange() {
            @Override
            public void onServiceChange(BaseBluetoothService baseBluetoothService, boolean isBind) {
                // Replaced on every bind change; when bound, tryToConnected pushes the callback,
                // the config and the current device into the service and starts it.
                mConnectService = baseBluetoothService;
                if (isBind) {
                    tryToConnected();
                }
            }
        });
        blueServiceBindHelper.startService();
    }

    private static ADFetalHeart instance;

    /**
     * Lazy singleton: only the first caller's context is used. onDestroy clears the instance, so
     * the next call builds a fresh one and starts the service again.
     */
    public static ADFetalHeart getInstance(Context context) {
        if ( instance==null ) {
            instance = new ADFetalHeart(context);
        }
        return ADFetalHeart.instance;
    }

    public void setFile(String fullPath) {
        filePath = fullPath;
    }

    /**
     * Creates the directory if needed and joins the parts, so ("dir", "a.mp3") gives the absolute
     * path of dir plus "/a.mp3"; startRecording uses this path later.
     */
    public void setFile(String path, String name) {
        File file = new File(path);
        if ( !file.exists() ) {
            file.mkdirs();
        }
        filePath = file.getAbsolutePath() + File.separator + name;
    }

    private int mode ;

    /**
     * 1 selects line mode and 2 selects blue mode, but a device with a headset name forces line
     * mode. Other values select neither: connect then goes through the headset lookup and the
     * blue-only commands do nothing.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Parses the advertising record and reads the entry under key 1. If that entry is a single
     * byte, '\n' maps to 2 and '\006' maps to 1. Anything else, including a null record or null
     * parse, maps to 0.
     */
    private void checkBroadcast(byte[] scanRecord) {
        if (scanRecord == null) {
            blueType = 0;
            return;
        }
        SparseArray<byte[]> broadcast = BroadcastHelper.parse(scanRecord);
        if (broadcast == null) {
            blueType = 0;
            return;
        }
        byte[] bb = broadcast.get(1);
        if (bb == null || bb.length != 1) {
            blueType = 0;
        } else if (bb[0] == '\n') {
            blueType = 2;
        } else if (bb[0] == '\006') {
            blueType = 1;
        } else {
            blueType = 0;
        }
    }

    /**
     * Posts a JSON body {"deviceNumber": name} with a TOKEN header to the verification URL. Volley
     * delivers the reply on the main thread, where msg == 1 starts connect(device) and msgbox is
     * stored.
     */
    private String connectDevice(final BluetoothDevice device, final String token) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("deviceNumber", device.getName());
        final JSONObject params = new JSONObject(map);
        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getUrl(device.getName()), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int json = response.getInt("msg");
                            if(json==1){
                                connect(device);
                            }
                            msgbox=response.getString("msgbox");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msgbox=error.toString();
            }
        }) {
            // Sends the JSON built above as the UTF-8 body in place of Volley's default body.
            @Override
            public byte[] getBody() {
                try {
                    return params.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new ArrayMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("TOKEN", token);
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
        return msgbox;
    }

    private String getUrl(String deviceName) {
        try {
            String url=getParams("deviceNumber",deviceName);
            return  baseUrl + url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the arguments as name/value pairs, encoding only the values, so ("deviceNumber", "A
     * B") yields "?deviceNumber=A+B&" with the trailing ampersand kept.
     */
    private String getParams(Object... objects) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());// 参数名
            sb.append("=");
            i++;
            sb.append(URLEncoder.encode(String.valueOf(objects[i]), "UTF-8"));// 参数值
            sb.append("&");
        }
        return sb.toString();
    }

    /**
     * Records the broadcast type and device, then arms a 30-second timeout that reports failure
     * unless data arrives first. Blue mode needs a named device and either binds the service or
     * restarts it on the new device. Any other mode looks for a connected headset, which requires
     * Bluetooth to be on.
     */
    public void connect(BluetoothDevice device, byte[] scanRecord) {

        checkBroadcast(scanRecord);

        // Removing before posting keeps one pending timeout across repeated connect calls.
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, 30 * 1000);

        mBluetoothDevice = device;
        if (isBlueMode()) {
            if (checkName()) {
                // 如果blueservice 还未bind成功
                if (mConnectService == null) {
                    blueServiceBindHelper.bindFhrService();
                } else {
                    // 此时只需要切换蓝牙
                    tryToConnected();
                }
            } else {
                if (mConnectCallback != null) {
                    mConnectCallback.onConnectFail(true);
                }
                // The failure has already been reported, so the timeout must not report it a
                // second time.
                handler.removeCallbacks(connectTimeout);
            }
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                checkDevices(null);
            } else {
                if (mConnectCallback != null) {
                    mConnectCallback.onConnectFail(true);
                }
                handler.removeCallbacks(connectTimeout);
            }
        }

    }

    public void connect(BluetoothDevice device) {
        connect(device, null);
    }

    private boolean checkName() {
        // A device without a name cannot be checked, so it is rejected.
        if (mBluetoothDevice == null || TextUtils.isEmpty(mBluetoothDevice.getName())) {
            return false;
        }
        if (TextUtils.isEmpty("")) {
            return true;
        }
        return mBluetoothDevice.getName().startsWith("");
    }

    /**
     * CheckDeviceThread reports on its own thread, so each callback is posted to the main handler.
     * With a caller-supplied callback, the result (including null) is only forwarded. Without one,
     * a null result reports onConnectFail(true) and a found device goes on to the headset profile
     * lookup.
     */
    public void checkDevices(final CheckDevicesCallback devicesCallback) {
        CheckDeviceThread checkDeviceThread = new CheckDeviceThread(new CheckDevicesCallback() {
            @Override
            public void onFindDevice(final BluetoothDevice device) {
                if (device == null) {
                    if ( devicesCallback != null ) {
                        // Searching for the caller ends the connection attempt, so the timeout is
                        // cancelled before null is forwarded.
                        handler.removeCallbacks(connectTimeout);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                devicesCallback.onFindDevice(null);
                            }
                        });
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mConnectCallback != null) {
                                mConnectCallback.onConnectFail(true);
                            }
                        }
                    });
                    handler.removeCallbacks(connectTimeout);
                } else {
                    if ( devicesCallback != null ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                devicesCallback.onFindDevice(device);
                            }
                        });
                    } else {
                        connectUsingBluetoothA2dp(device);
                    }
                }
            }
        });
        checkDeviceThread.start();
    }

    /**
     * Set to WORKING only by the profile callback below and reset to IDLE by the one-second check,
     * reusing the work-state constants.
     */
    private int connectedState;

    /**
     * Opens profile 1 (BluetoothProfile.HEADSET, which matches the cast) and reports success for
     * the first connected device with a headset name. The one-second check posted afterwards
     * reports failure if no match was seen by then, so a slower proxy reply counts as a failure.
     */
    private void connectUsingBluetoothA2dp(final BluetoothDevice device) {
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            public void onServiceDisconnected(int profile) {

            }

            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                headset = (BluetoothHeadset) proxy;
                List<BluetoothDevice> deviceList = headset.getConnectedDevices();
                for (final BluetoothDevice device : deviceList) {
                    if ("MT Fetal".equals(device.getName()) || "Fetal Doppler".equals(device.getName())) {
                        connectedState = WORKING;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mConnectCallback != null) {
                                    mConnectCallback.onConnectSuccess(device);
                                }
                            }
                        });
                        handler.removeCallbacks(connectTimeout);
                        // Releases the headset proxy once a match has been reported; headset is
                        // nulled so the later check does not reuse it.
                        mBluetoothAdapter.closeProfileProxy(1, headset);
                        headset = null;
                    }
                }
            }
        }, 1);
        // The 30-second timeout is replaced by the one-second check below for this path.
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( connectedState != WORKING ) {
                    mBluetoothAdapter.closeProfileProxy(1, headset);
                    headset = null;
                    if ( mConnectCallback != null ) {
                        mConnectCallback.onConnectFail(true);
                    }
                }
                // Reset in both cases so the next lookup starts from IDLE.
                connectedState = IDLE;
            }
        },1000);

    }


    /**
     * Line mode requires prepare first, because mp3Recorder is created there. It clears the
     * previous heart-rate samples and starts the recorder; on IOException it returns false but
     * leaves the state at WORKING. Blue mode only passes the sound flag to the service.
     */
    public boolean startWork(boolean soundOn) {
        if (isLineMode()) {
            mWorkState = WORKING;
            if (fhr != null)
                fhr.clear();
            try {
                mp3Recorder.startRecording();
            } catch (IOException e) {
                return false;
            }
            return true;
        }
        mWorkState = WORKING;

        if ( mConnectService != null ) {
            mConnectService.setSoundOn(soundOn);
        }
        return true;
    }

    public boolean startWork() {
        return startWork(true);
    }

    /**
     * Does nothing unless working. The line-mode branch releases the recorder and headset watch,
     * so prepare must run again before the next startWork.
     */
    public void stopWork() {
        if ( mWorkState != WORKING) return;
        if (isLineMode()) {
            // no longer working: the recorder's last file is not followed by a new recording
            mWorkState = STOPPED;
            mp3Recorder.stopRecording();
            mp3Recorder = null;
            headSetUnit.unregister();
        } else {
            if ( mConnectService != null ) {
                mConnectService.rest();
            } else  {
                Log.w(TAG,"stopWork || you have not connected or you have been invoke the destroy method");
            }
        }
        mWorkState = STOPPED;
        // Cleared so that the next dispInfor counts as a fresh connection and reports
        // onConnectSuccess again.
        isConnectedAndReaded = false;
    }

    public void startRecording() {
        startRecording(null);
    }

    /**
     * In line mode this only names the output file; the recorder itself starts in startWork. In
     * blue mode the service records to filePath, optionally in the foreground with the
     * notification.
     */
    public void startRecording(Notification notification) {

        if (isLineMode() ) {
            mp3Recorder.setFileName(filePath);
        } else {
            if ( mConnectService != null ) {
                mConnectService.recordStart(filePath, notification);
            } else {
                Log.w(TAG, "startRecording || you have not connected or you have been invoke the destroy method");
            }
        }
    }

    /**
     * Needs a bound service, since mConnectService is used without a check.
     */
    public void setServiceForeground(Notification notification) {
        mConnectService.setForeground(notification);
    }

    /**
     * The blue path reports the finished WAV path to FinishCallback right away; in line mode the
     * file is reported later through recorderThreadStop.
     */
    public void stopRecording() {
        if (isLineMode()) {
            if (mp3Recorder != null) mp3Recorder.stopRecording();
        } else {
            if ( mConnectService != null ) {
                mConnectService.recordFinished();
                if ( mFinishCallback != null ) {
                    mFinishCallback.onFinish(mConnectService.getWavFile().getAbsolutePath());
                }
            } else {
                Log.w(TAG," stopRecording || you have not connected or you have been invoke the destroy method");
            }
        }
    }

    public void setSoundOn(boolean isSoundOn) {
        if (mConnectService != null) {
            mConnectService.setSoundOn(isSoundOn);
        }
    }

    public boolean isDataReadTimeOut() {
        if ( isLineMode() ) {
            return false;
        }
        if ( mConnectService != null ) {
            return mConnectService.isDataReadTimeOut();
        }
        return false;
    }

    /**
     * Needs a bound service, since mConnectService is used without a check.
     */
    public String getWavFilePath(){
        return mConnectService.getWavFile().getAbsolutePath();
    }

    /**
     * In line mode, counts as recording only while the recorder both runs and writes its file.
     */
    public boolean isRecording() {
        if (isLineMode()) {
            if (mp3Recorder == null) {
                return false;
            }
            return mp3Recorder.isWriteFile() && mp3Recorder.isRecording();
        }
        if (mConnectService == null) {
            return false;
        }
        return mConnectService.getRecordStatus();
    }

    /**
     * This and the device commands below act only in blue mode with a bound service; otherwise
     * they return silently.
     */
    public void tocoReset(){//Toco reset
        if ( isBlueMode()) {
            if (mConnectService == null) {
                return;
            }
            mConnectService.tocoReset();
        }
    }
    public void babyWakeUp(){//baby Wake Up
        if ( isBlueMode()) {
            if (mConnectService == null) {
                return;
            }
            mConnectService.babyWakeUp();
        }
    }
    public  void Movemen(int value){//Movement
        if ( isBlueMode()) {
            if (mConnectService == null) {
                return;
            }
            mConnectService.Movement(value);
        }
    }
    public  void Reset(){//reset
        if ( isBlueMode()) {
            if (mConnectService == null) {
                return;
            }
            mConnectService.Reset();
            // Also zeroes afmtotal through init.
            init();
        }
    }
    public  void OnlineUpgrade(){//OnlineUpgrade
        if ( isBlueMode()) {
            if (mConnectService == null) {
                return;
            }
            // The command bytes come from the config chosen by device name in getDeviceConfig.
            mConnectService.sendCommand(getDeviceConfig().getOnlineUpgrade());
        }
    }
           /**
            * Builds the name packet and splits it into 20-byte chunks, pausing 5 ms before each
            * one; the pauses block the calling thread.
            */
           public  void sendName(String name,Context context){// sends the name in 20-byte packets
         if ( isBlueMode()) {
            if (mConnectService == null) {
                return;
            }
            byte[] bytes=buildSetName(context,name);
             int k;
             // Rounds up the chunk count, so a 44-byte packet gives k = 3: bytes 0–20, 20–40 and a
             // last chunk of 40–44.
             if (bytes.length % 20 == 0) {
                 k = bytes.length / 20;
             } else{
                 k = bytes.length / 20 + 1;
             }

             for(int i=0;i<k;i++){
                 byte[] dataTemp;
                 if( i ==k-1){
                     dataTemp = Arrays.copyOfRange(bytes, i * 20, bytes.length);
                 }else{
                     dataTemp = Arrays.copyOfRange(bytes, i * 20, i * 20+20);
                 }
                 SystemClock.sleep(5);
                 sendData(dataTemp);
             }
        }
    }
       /**
        * Wraps the Font16 glyph bytes of the name in a packet with a 11-byte head and one trailing
        * byte. The bitmap starts at offset 11.
        */
       public static byte[] buildSetName(Context context,String  name) {
        Font16 font = new Font16(context);

        byte[] nameBytes = font.getStringDZMoudel(name);

        // For 32 glyph bytes the packet is 44 bytes long, byte 5 holds 43, and the bitmap fills
        // bytes 11 to 42.
        byte[] pack= new byte[nameBytes.length + 12];
        int checkByte = 0;

        pack[0] = (byte) 0xfe;
        pack[1] = (byte) 0xa0;
        pack[2] = (byte) 0x07;
        pack[3] = (byte) 0x02;
        pack[4] = (byte) 0;
        pack[5] = (byte) (pack.length - 1);
        pack[6] = (byte) 0x04;
        // Bytes 7 and 8 carry font.getLength(name) high byte first, and byte 10 carries the same
        // length divided by 8.
        pack[7] =   (byte) (font.getLength(name) >> 8);
        pack[8] =   (byte) (font.getLength(name) & 0xff);
        pack[9] = (byte) (0x10);

        pack[10] = (byte) (font.getLength(name) / 8);


        System.arraycopy(nameBytes,0,pack,11,nameBytes.length);
        pack[pack.length -1] = (byte) checkByte;

        return pack;
    }
    /**
     * Unlike sendName, this has no mode check and needs only a bound service.
     */
    public void sendData(byte[] data) {
        if (mConnectService == null) {
            return;
        }
        mConnectService.sendCommand(data);
    }
    /**
     * Sends header through the upgrade channel with no mode check.
     */
    public  void OnlineUpgradeCom() {//OnlineUpgrade
        if (mConnectService == null) {
            return;
        }
        mConnectService.sendUpgradeCommand(header);
    }

    public boolean isHaveToco(){
        return isBlueMode();
    }


    /**
     * Receives the Mp3Recorder's events in line mode: the buffer size creates the Fhr processor,
     * sample buffers feed it, and each stop of the recorder thread reports the finished file.
     */
    private OriginalInterface originalInterface = new OriginalInterface() {
        @Override
        public void getBytes(short[] buffer) {
            if (fhr != null) {
                fhr.addDataBuffer(buffer);
            }
        }

        @Override
        public void getBufferSizeInByte(int i) {
            // Fhr is built once, on the first size report. Later sizes are ignored, and getBytes
            // drops samples until then.
            if (fhr == null) {
                fhr = new Fhr(i, com.daltalix.processing.Mode.FETUS_MODE);
            }
        }

        @Override
        public void recorderThreadStop() {
            // Reports the file only when a finish callback and a recorder file exist. The recorder
            // then starts again, with a new file, only while the state is still WORKING.
            if (mFinishCallback != null && mp3Recorder!=null&& mp3Recorder.getFile()!=null) {
                Log.w("Terry_ADFH","mp3Recorder-->"+mp3Recorder.toString()+"\n"+mp3Recorder.getFile().getAbsolutePath());
                mFinishCallback.onFinish(mp3Recorder.getFile().getAbsolutePath());
                if (mWorkState != WORKING) return;
                try {
                    mp3Recorder.startRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Returns null until a reading exists, either from the first dispInfor or from prepare in line
     * mode. Otherwise it returns the last accepted snapshot, then clears the live reading and
     * stamps signal fields on the snapshot.
     */
    public FHRInfo getFHRInfo() {
        if (mFHRInfo == null) {
            return null;
        }
        // A value outside 1–239 is held back once. With current 140, a reading of 250 returns 140
        // and sets the count to 1; the next call accepts whatever arrives and resets the count to
        // 0. A missing or zero current value is replaced at once.
        if ( checkFhr(mFHRInfo.getFhr())
                || errorFixCount>=1
                || currentFhr==null
                || currentFhr.getFhr()==0
        ) {


            // The snapshot is taken by clone before mFHRInfo.clear() runs below.
            currentFhr = (FHRInfo) mFHRInfo.clone();
            errorFixCount = 0;
        } else {
            Log.w("Terry","this is fix..Compatibility is not good ");
            errorFixCount ++;
        }

        mFHRInfo.clear();
        setValue();
        return currentFhr;
    }

    /**
     * Only FhrData and LKNfhrData snapshots read the service's signal value and BLE flag; the
     * line-mode placeholder is neither, so mConnectService is not touched for it.
     */
    void setValue(){

        if(currentFhr!=null) {
            if (currentFhr instanceof FhrData) {
                ((FhrData) currentFhr).bleSignValue = mConnectService.getBleSign();
            }
            if (currentFhr instanceof FhrData) {
                ((FhrData) currentFhr).isBle = mConnectService.isBleDevice();
            }


            if (currentFhr instanceof LKNfhrData) {
                ((LKNfhrData) currentFhr).blueSignValue = mConnectService.getBleSign();
            }
            if (currentFhr instanceof LKNfhrData) {
                ((LKNfhrData) currentFhr).isBle = mConnectService.isBleDevice();
            }
        }

    }

    /**
     * Service events: raw 300D frames go to Device300d, heart-rate readings go to dispInfor, and
     * state codes go to dispServiceState.
     */
    private BlueServiceCallBack mBlueServiceCallBack = new BlueServiceCallBack() {
        @Override
        public void dispInfo300D(byte[] info) {
            L.e("@@@@@@@@@@@SDK:" + ByteHelper.bytesToHexString(info));
            if (mDevice300d != null) mDevice300d.get300Ddata(info);
        }

        @Override
        public void dispInfor(FHRInfo finfo) {
            // The first reading after connect or stopWork marks the link as working, reports
            // success on the main thread and cancels the timeout. It stores the reading even if it
            // is null.
            if ( !isConnectedAndReaded ) {
                isConnectedAndReaded = true;
                mFHRInfo = finfo;
                if ( mConnectCallback != null ) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectCallback.onConnectSuccess(mBluetoothDevice);
                        }
                    });
                }
                handler.removeCallbacks(connectTimeout);
            } else {
                // Later null readings are ignored so the last good reading is kept.
                if ( finfo != null ) {
                    mFHRInfo = finfo;
                }
            }
        }

        @Override
        public void dispServiceStatus(int serviceState) {
            dispServiceState(serviceState);
        }
    };

    private HeadSetUnit headSetUnit;


    /**
     * -1 and -2 end the attempt: the timeout is cancelled, the service is cancelled, and
     * onConnectFail gets true for -1 and false for -2. 11 reports a reconnect attempt and 5
     * reports a reconnect success; other codes are ignored. This runs on whatever thread delivers
     * the code.
     */
    private void dispServiceState(int serviceState) {
        switch (serviceState) {
            case -1:
            case -2:
                handler.removeCallbacks(connectTimeout);
                Log.w("Terry", "Bluetooth connecte fail  " + serviceState + "  mConnectCallback != null ?" + (mConnectCallback != null));
                if ( mConnectService != null ) {
                    mConnectService.cancel();
                }
                if (mConnectCallback != null) {
                    mConnectCallback.onConnectFail( serviceState == -1);
                }
                break;
            case 11:
                Log.w("Terry", "device is out of connected ,we'are tring reconnecte");
                if ( mReConnectCallback != null ) {
                    mReConnectCallback.onRetryConnecting();
                }
                break;
            case 5:
                Log.w("Terry", "we've  reconnected");

                if ( mReConnectCallback != null ) {
                    mReConnectCallback.onRetryConnectedSuccess();
                }
                break;
        }
    }


    /**
     * The headset name check wins over mode, so mode 2 with a headset-named device still counts as
     * line mode.
     */
    private boolean isLineMode() {
        return mode == 1 || is3PDevice();
    }

    private boolean is3PDevice() {

        if ( mBluetoothDevice == null ) return false;
        return "MT Fetal".equals(mBluetoothDevice.getName()) || "Fetal Doppler".equals(mBluetoothDevice.getName());
    }

    private boolean isBlueMode() {
        return mode == 2 && !is3PDevice();
    }

    private FHRInfo mFHRInfo;

    private DeviceConfig getDeviceConfig() {
        if (mBluetoothDevice == null || mBluetoothDevice.getName() == null) {
            return null ;
        }
        if (!TextUtils.isEmpty("")) {
            if (mBluetoothDevice.getName().startsWith("")) {
                JP_100SPDevice deviceConfig = new JP_100SPDevice();
                deviceConfig.initSerials(mBluetoothDevice.getName(), blueType);
                return deviceConfig;
            }
            return null;
        }
        // Name prefixes are checked in this order; an unmatched name falls back to JP_100SPDevice
        // with the broadcast type.
        if (mBluetoothDevice.getName().startsWith("JPD300A") || mBluetoothDevice.getName().startsWith("LCeFM") || mBluetoothDevice.getName().startsWith("JPD300B")) {
            return new LKNDevice();
        }
        if (mBluetoothDevice.getName().startsWith("JPD300D")) {
            JDP300DDevice deviceConfig = new JDP300DDevice();
            // This config always gets serial type 1 instead of blueType.
            deviceConfig.initSerials(mBluetoothDevice.getName(), 1);
            return deviceConfig;
        }
        if (mBluetoothDevice.getName().startsWith("JPD-300B")) {
            JPD_300BDevice deviceConfig = new JPD_300BDevice();
            deviceConfig.initSerials(mBluetoothDevice.getName(), blueType);
            return deviceConfig;
        }

        JP_100SPDevice deviceConfig = new JP_100SPDevice();
        deviceConfig.initSerials(mBluetoothDevice.getName(), blueType);
        return deviceConfig;
    }

    /**
     * The callback, config and device must be set before start so the service starts with the
     * current device; this needs mConnectService to be bound.
     */
    private void tryToConnected() {
        // 此时进行传递mBluetoothDevice进行连接
        mConnectService.setCallback(mBlueServiceCallBack);
        mConnectService.setDeviceConfig(getDeviceConfig());
        mConnectService.setBluetoothDevice(mBluetoothDevice);
        mConnectService.start();
    }

    public void setReConnectCallback(InterruptReConnectCallback callback) {
        mReConnectCallback = callback;
    }

    /**
     * Needs a bound service, since mConnectService is used without a check.
     */
    public void CloseConnected(){

        mConnectService.Close();
    }
    /**
     * Line mode only. It creates the recorder, watches for headset removal, which reports
     * onConnectFail(false), and installs a placeholder FHRInfo so getFHRInfo has data without the
     * Bluetooth service.
     */
    public void prepare() {
        if (isLineMode()) {
            // once a work: a second prepare keeps the running recorder and headset watch
            if (mp3Recorder != null) return;
            boolean isBlueMode = is3PDevice();
            // Records at 44100 Hz; the mode flag is 1 when the device has a headset name and 0 for
            // a wired line.
            mp3Recorder = new Mp3Recorder(mContext, 44100, originalInterface, null, isBlueMode?1:0, mAudioSourceType, mConfigAudio);
            Log.w("Terry_AD",isBlueMode?"BlUE_MODE":"LINE_MODE");
            headSetUnit = new HeadSetUnit(mContext);
            headSetUnit.setHeadsetListener(new HeadSetUnit.HeadsetListener() {
                public void headsetIsIn(boolean isIn) {

                }

                public void headsetOut() {
                    mConnectCallback.onConnectFail(false);
                }

                public void blueHeadsetOut() {
                    mConnectCallback.onConnectFail(false);
                }
            });
            headSetUnit.register();
            // Every getter except getFhr returns a fixed zero or false, and clear does nothing, so
            // only the heart rate changes.
            mFHRInfo = new FHRInfo() {
                public int getDevicePower() {
                    return 0;
                }

                public int getRealDevicePower() {
                    return 0;
                }

                public Integer getBlueSignValue() {
                    return 0;
                }

                public boolean isBle() {
                    return false;
                }

                // Returns the live result of the audio processor, or 0 before the first buffer
                // size report has created it.
                public int getFhr() {
                    if (fhr != null)
                        return fhr.getResult();
                    return 0;
                }

                public int getToco() {
                    return 0;
                }

                public void clear() {
                }

                public boolean isTocoResetSuccess() {
                    return false;
                }

                public boolean isBabyWakeUpSuccess() {
                    return false;
                }

                public int getiswakeUp() {
                    return 0;
                }

                public Object clone() {
                    try {
                        return super.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    // If cloning fails, the same object is returned as the snapshot.
                    return this;
                }

                public int hardVersionCode(){
                    return 0;
                }

                public int getIsfhrAutomatic() {
                    return  0;
                }

                public int getfhrModel() {
                    return  0;
                }
                public int getafmTotal() {
                    return  0;
                }
            };
        }
    }

    /**
     * Does nothing once data has arrived; otherwise it reports failure as code -1, so
     * onConnectFail receives true.
     */
    Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            Log.e("Terry", "30000L超时了");
            if (isConnectedAndReaded) return;
            dispServiceState(-1);
        }
    };

    /**
     * Walks length-prefixed advertising structures until one whose type byte is 0xFF, which is
     * manufacturer-specific data. It then refuses voice only when that structure is at least 8
     * long and its first two data bytes are a letter g–z, in either case, followed by a digit.
     * Short or unparsable records allow voice.
     */
    public static boolean isDeviceCanPlayVoice(byte[] results) {
        /**
         * 判断设备是否支持播放声音的方法
         */
        if (results == null || results.length <= 2) return true;
        int index = 1;
        int length = 0;
        // length points at each structure's length byte and index at its type byte. For [2, 0x01,
        // 0x06, 9, 0xFF, 'H', '3'], the first step gives length 3 and index 4, where 0xFF stops
        // the loop.
        while (results[index] != (byte) 0xff) {
            length += (results[length] & 0xff) + 1;
            index = length + 1;
            if (index >= results.length) {
                return true;
            }
        }
        // In the example, results[3] is 9, so the check goes on and reads "H3", which returns
        // false. Length bytes of 128 or more read as negative and pass this test.
        if (results[length] < 8) {//判断扫描包长度，如果发现扫描包长度小于8，则直接可以播放
            return true;
        }
        if (index + 2 >= results.length) {
            return true;
        }
        //如果是G-Z+1数字代表不能播放
        String checkCodeString = new String(new byte[]{results[index + 1], results[index + 2]});
        System.out.println("deviceName:" + checkCodeString);
        if (checkCodeString.matches("[g-zG-Z]\\d")) {
            return false;
        } else {
            return true;
        }
    }

    private int errorFixCount;
    private FHRInfo currentFhr;
    /**
     * Accepts only 1 through 239 bpm.
     */
    private boolean checkFhr(int currentFHR) {
        return (currentFHR > 0 && currentFHR < 240);
    }

    /**
     * Cancels the timeout, stops the headset watch, unbinds and stops the service, and clears the
     * singleton so getInstance starts over.
     */
    public void onDestroy() {
        handler.removeCallbacks(connectTimeout);
        if (headSetUnit != null) headSetUnit.unregister();
        connectTimeout = null;
        if ( blueServiceBindHelper != null ) {
            blueServiceBindHelper.unbindFhrDevice();
            blueServiceBindHelper.stopService();
        }
        ADFetalHeart.instance = null;
    }

}
