/*
 * Queues Wi-Fi audio packets passed to putWiFiBytes and decodes them on a background DecodeThread,
 * where each 104-byte packet becomes 200 bytes via Adpcm. The decoded bytes go to an 8-bit audio
 * track when voice is on and to a wave file while recording. Calls run in order: prepare creates
 * the track, startWork starts the thread and empties the queue, stopWork closes any recording and
 * cancels the thread, and release stops work if needed and releases the track. The thread drains
 * the queue only after setIsWiFi(true). Static helpers append text to files, one of them under an
 * external-storage "jumper" folder.
 */
package com.daltalix.audiodecoder;

import android.os.Environment;

import com.daltalix.adpcm.Adpcm;
import com.daltalix.audioplay.MyAudioTrack8Bit;
import com.daltalix.device.DeviceConfig;
import com.daltalix.help.CycleThread;
import com.daltalix.help.L;
import com.daltalix.record.FileRecord;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WiFiDecoder {
    private static final float DEFAULT_OP_RATE = 1;

    private DeviceConfig mDeviceConfig;
    private ZJLosePackageListener mZjLosePackageListener;
    private ZJLogListener mZjLogListener;

    private float mOpRate = DEFAULT_OP_RATE;

    private DecodeThread mDecodeThread = null;
    private MyAudioTrack8Bit mMyAudioTrack8Bit = null;

    /**
     * Written by putWiFiBytes on the caller's thread and read by DecodeThread; the synchronized
     * wrapper guards single calls, and DecodeThread also locks on it so its empty check and get(0)
     * act as one step.
     */
    private List<byte[]> packets= Collections.synchronizedList(new LinkedList<byte[]>());

    private ZJDecoderListener mZJDecoderListener = null;

    private boolean isWorking = false;
    private boolean isRecording = false;
    private boolean isVoiceOn = false;

    private int tocoCounter = 0;
    private int babyWakeUpCounter = 0;

    private FileRecord mFileRecord = null;

    private boolean isWiFiDevice = false;
    private byte[] wifiBytes=new byte[107];

    public WiFiDecoder(){
    }

    /**
     * Must run before release, which calls releaseAudioTrack on the track created here without a
     * null check.
     */
    public boolean prepare() {
        mMyAudioTrack8Bit = new MyAudioTrack8Bit();
        mMyAudioTrack8Bit.prepareAudioTrack();
        isWorking = false;
        return true;
    }

    /**
     * The thread starts before isWorking turns true, so putWiFiBytes calls made in between are
     * dropped; the clear discards packets left from an earlier session.
     */
    public void startWork() {
        mDecodeThread = new DecodeThread();
        mDecodeThread.start();
        packets.clear();
        isWorking = true;
    }

    public void setIsVoiceOn(boolean enable) {
        isVoiceOn = enable;
    }

    public void stopWork() {
        // Recording is closed before isWorking turns false because finishRecordWave only acts
        // while isWorking is still true.
        if (isRecording) {
            finishRecordWave();
        }
        isWorking = false;
        packets.clear();
        if (mDecodeThread != null) {
            mDecodeThread.cancel();
        }
        mDecodeThread = null;
    }

    /**
     * Stops work only if it is running; the listener is dropped so no callbacks reach it after
     * release.
     */
    public void release() {
        if (isWorking) {
            stopWork();
        }
        mZJDecoderListener = null;
        mMyAudioTrack8Bit.releaseAudioTrack();
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void setZjLosePackageListener(ZJLosePackageListener zjLosePackageListener) {
        mZjLosePackageListener = zjLosePackageListener;
    }

    public void setZjLogListener(ZJLogListener zjLogListener) {
        mZjLogListener = zjLogListener;
    }


    public void putData(byte[] buf) {
    }

    private void dataAnalyzeWiFiData(byte[] dataReal) {
        // Null input and any length other than 104 are skipped silently.
        if(dataReal==null||dataReal.length!=104){
            return;
        }
        byte[] decodeBytes = new byte[200];
        L.e("@@@@@@@@@11:");
        Adpcm.decodeWiFiPacket(dataReal, decodeBytes,0,1.0f);

        // The same 200 decoded bytes feed both the speaker and the recording, each gated by its
        // own flag.
        if (mMyAudioTrack8Bit != null && isVoiceOn) {
            mMyAudioTrack8Bit.writeAudioTrack(decodeBytes, 0, decodeBytes.length);
        }
        if (isRecording && mFileRecord != null) {
            mFileRecord.writeWaveData(decodeBytes);
        }
    }

    public void setIsWiFi(boolean wiFi){
        isWiFiDevice=wiFi;
    }


    /**
     * Returns false and leaves no file open unless startWork has run; each successful call makes a
     * new FileRecord.
     */
    public boolean beginRecordWave(String waveFileName) {
        if (!isWorking) {
            isRecording = false;
        } else {
            wifiBytes=null;
            mFileRecord = new FileRecord();
            mFileRecord.prepareWaveFile(waveFileName);
            isRecording = true;
        }

        return isRecording;
    }

    public void finishRecordWave() {
        // Does nothing unless both flags are set; isRecording is cleared before the file is
        // finished, so the decode thread stops writing first.
        if (isWorking && isRecording) {
            if (mFileRecord != null) {
                isRecording = false;
                mFileRecord.finished();
            }
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    private synchronized void initTocoCounter() {
        tocoCounter += 4;
    }

    private synchronized void initBabyWakeUpCounter() {
        babyWakeUpCounter += 4;
    }

    public void setLMTPDecoderListener(ZJDecoderListener listener) {
        mZJDecoderListener = listener;
    }

    public void putWiFiBytes(byte[] hexBytes){
        // The caller's array is queued by reference, so the caller must not reuse it before it is
        // decoded; arrays passed while not working are discarded.
        if (isWorking ) {
                packets.add(hexBytes);
        }
    }



    public void setOpRate(float opRate) {
        mOpRate = opRate;
    }

    class DecodeThread extends CycleThread {
        @Override
        public void cycle() {
               // Packets are consumed only while isWiFiDevice is true; otherwise they stay in
               // packets until stopWork or startWork clears it.
               if(isWiFiDevice){
                   byte[] data;
                   boolean queued;
                   synchronized (packets) {
                       queued = !packets.isEmpty();
                       data = queued ? packets.get(0) : null;
                   }
                   if(queued){
                       dataAnalyzeWiFiData(data);
                       // That packet is removed only after decoding (a clear may have taken it
                       // already), then the thread sleeps 50 ms, so at most about 20 packets per
                       // second are drained.
                       packets.remove(data);
                       try {
                           Thread.sleep(50);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
               }
            }


    }

    /**
     * Opens in append mode, so existing content is kept; an IOException is printed and swallowed,
     * and the writer is closed in finally even after a failed write.
     */
    public static void appendToFile(String filePath, String content) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(filePath, true);
            fileWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static String getFilePath() {
        // The trailing separator lets a caller append a file name directly, giving external root +
        // "/jumper/" + name.
        String filePath = Environment.getExternalStorageDirectory() + File.separator;
        return filePath + "jumper" + File.separator;
    }
    /**
     * Creates any missing parent folders and the file, then appends jsonTxt; writing the same text
     * twice leaves it twice in the file.
     */
    public static void writeJsonFile(String filePath,String jsonTxt) {
        File file = new File(filePath);
        L.e("@@@@@@@@@"+filePath);
        FileWriter fw= null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(file, true);
            fw.write(jsonTxt);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            // write failures are ignored
        }finally {
            closeSilently(fw);
        }
    }

    public static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // also covers a null closeable
        }
    }
}
