/*
 * Decodes a device byte stream in one of two modes picked by setIsWiFi. In Bluetooth mode, putData
 * feeds a RingBuffer, and DecodeThread pulls BluetoothData packets parsed with the current
 * DeviceConfig. dataAnalyze then sends type-2 results to the listener as FHRInfo, and turns type-1
 * payloads into PCM for playback and recording. In Wi-Fi mode, the thread instead decodes the
 * latest 107-byte packet handed to putWiFiBytes. Device commands leave through the listener's
 * sendCommand, and toco-reset and wake-up commands may be resent once when the next four data
 * packets bring no confirmation. prepare must run before the ring buffer is used.
 */
package com.daltalix.audiodecoder;

import com.daltalix.adpcm.Adpcm;
import com.daltalix.audioplay.MyAudioTrack8Bit;
import com.daltalix.bytes.RingBuffer;
import com.daltalix.data.BluetoothData;
import com.daltalix.data.FHRInfo;
import com.daltalix.data.FhrByteDataBuffer;
import com.daltalix.device.DeviceConfig;
import com.daltalix.help.CycleThread;
import com.daltalix.record.FileRecord;

import java.util.Arrays;

/**
 * Bytes from putData go both to the collect300DFrames frame scanner and to a ring buffer that a
 * background thread parses into data packets (type 2) and audio packets (type 1).
 */
public class ZJDecoder {
    private static final float DEFAULT_OP_RATE = 1;

    private DeviceConfig mDeviceConfig;
    private BluetoothData mBluetoothData;
    private ZJLosePackageListener mZjLosePackageListener;
    private ZJLogListener mZjLogListener;

    private float mOpRate = DEFAULT_OP_RATE;
    private FhrByteDataBuffer mByteDataBuffer = null;
    private DecodeThread mDecodeThread = null;
    private MyAudioTrack8Bit mMyAudioTrack8Bit = null;
    private RingBuffer mRingBuffer = null;

    private ZJDecoderListener mZJDecoderListener = null;

    private boolean isWorking = false;
    private boolean isRecording = false;
    private boolean isVoiceOn = false;

    /**
     * Number of type-2 packets still to wait for a toco-reset confirmation; 0 means no
     * confirmation is pending.
     */
    private int tocoCounter = 0;
    private int babyWakeUpCounter = 0;

    private FileRecord mFileRecord = null;

    /**
     * Index in mData of the next byte of the frame being assembled; 0 means a leading FE is still
     * being sought.
     */
    int  mDataIndex = 0;

    /**
     * The same array is handed to the listener for every frame and overwritten by the next one, so
     * a listener that keeps a frame must copy it.
     */
    private byte[] mData=new byte[20];


    private boolean isWiFiDevice = false;

    /**
     * Single-slot mailbox between putWiFiBytes and DecodeThread; a newer packet replaces one not
     * yet decoded, so only the latest survives.
     */
    private volatile byte[] wifiBytes=new byte[107];

    public ZJDecoder(){
    }

    /**
     * Creates the ring buffer that setDeviceConfig, putData and beginRecordWave use, so it has to
     * come first.
     */
    public boolean prepare() {
        mRingBuffer = new RingBuffer();
        mByteDataBuffer = new FhrByteDataBuffer();
        mMyAudioTrack8Bit = new MyAudioTrack8Bit();
        mMyAudioTrack8Bit.prepareAudioTrack();
        isWorking = false;
        return true;
    }

    public void startWork() {
        mDecodeThread = new DecodeThread();
        mDecodeThread.start();
        isWorking = true;
    }

    public void setDeviceConfig(DeviceConfig deviceConfig) {
        mDeviceConfig = deviceConfig;
        // Bytes buffered under the previous config are dropped so they are not parsed with the new
        // one.
        mRingBuffer.clear();
    }

    public DeviceConfig getDeviceConfig() {
        return mDeviceConfig;
    }

    public void setIsVoiceOn(boolean enable) {
        isVoiceOn = enable;
    }

    public void stopWork() {
        // Recording is closed before isWorking turns false because finishRecordWave checks
        // isWorking.
        if (isRecording) {
            finishRecordWave();
        }
        isWorking = false;
        if (mDecodeThread != null) {
            mDecodeThread.cancel();
        }
        mDecodeThread = null;
    }

    public void release() {
        if (isWorking) {
            stopWork();
        }
        mByteDataBuffer = null;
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
        // Frame scanning runs even when not working; only the ring-buffer write depends on
        // isWorking. A frame that comes while no listener is set is dropped.
        collect300DFrames(buf);
        if (isWorking) {
            mRingBuffer.write(buf, buf.length);
        }
    }


    // Collects 20-byte frames that start with FE A0 07 and passes each one to the listener.
    public void collect300DFrames(byte[] data){
        // mDataIndex persists across calls, so a frame split over two putData calls is still
        // assembled. A header mismatch starts again, and a mismatching FE is taken as a new start,
        // so in FE FE A0 07 the frame begins at the second FE.
        for (int i = 0;i < data.length;i++) {
            if(mDataIndex==0)
            {
                if (data[i] == (byte) 0xFE)
                {
                    mData[mDataIndex++] = data[i];
                }
                else
                {
                    mDataIndex = 0;
                }
            }
            else if(mDataIndex == 1)
            {
                if (data[i] == (byte) 0xA0)
                {
                    mData[mDataIndex++] = data[i];
                }
                else
                {
                    mDataIndex = data[i] == (byte) 0xFE ? 1 : 0;
                }
            }
            else if(mDataIndex == 2)
            {
                if (data[i] == (byte) 0x07)
                {
                    mData[mDataIndex++] = data[i];
                }
                else
                {
                    mDataIndex = data[i] == (byte) 0xFE ? 1 : 0;
                }
            }
            else
            {
                // After the three header bytes, 17 more are copied unchecked, even FE; for example
                // a call ending 9 bytes after FE A0 07 leaves mDataIndex at 12, and the next call
                // needs 8 bytes to finish the frame.
                mData[mDataIndex++] = data[i];
                if(mDataIndex == 20)
                {
                    // The index is reset before the callback, so scanning resumes with a fresh
                    // header search after the frame is handed over.
                    mDataIndex = 0;
                    if (mZJDecoderListener != null) mZJDecoderListener.fhrData300D(mData);
                }
            }
        }
    }

    /**
     * Unlike putData(byte[]), this skips frame scanning; the log listener gets a copy of exactly
     * the offset..offset+len range that went into the ring buffer.
     */
    public void putData(byte[] buf, int offset, int len) {
        if  (isWorking) {
                    mRingBuffer.write(buf, offset, len);
                if (mZjLogListener != null) {
                    byte[] bys = Arrays.copyOfRange(buf, offset, offset + len);
                    mZjLogListener.getData(bys);
                }
        }
    }

    private void dataAnalyze(BluetoothData bData) {
        if (bData.dataType == 2) {
            // Type-2 packets need a config to parse; without one they are dropped and the retry
            // counters do not move.
            if (mDeviceConfig == null) return;
            FHRInfo info =mDeviceConfig.parseResult(bData);
            if (mZJDecoderListener != null) {
                if (info != null) {
                    mZJDecoderListener.fhrDataChanged(info);
                }
            }

            // Example: tocoReset(true) sets the counter to 4; four data packets without
            // isTocoResetSuccess (a null info counts as one) take it to 3, 2, 1, 0, and at 0 the
            // command is sent once more without re-arming. A success clears it at once.
            if (tocoCounter > 0) {
                if (info != null && info.isTocoResetSuccess()) {
                    tocoCounter = 0;
                } else {
                    tocoCounter--;
                    if (tocoCounter == 0) {
                        tocoReset(false);
                    }
                }
            }

            if (babyWakeUpCounter > 0) {
                if (info != null && info.isBabyWakeUpSuccess()) {
                    babyWakeUpCounter = 0;
                } else {
                    babyWakeUpCounter--;
                    if (babyWakeUpCounter == 0) {
                        babyWakeUp(false);
                    }
                }
            }
        }else if(bData.dataType == 1){
            if (mDeviceConfig == null) return;
            // The track gets the first 200 bytes of the PCM, while the recording gets the whole
            // array returned by adpcm.
            byte[] pcm= mDeviceConfig.adpcm(bData.mValue);
            if (mMyAudioTrack8Bit != null && isVoiceOn) {
                mMyAudioTrack8Bit.writeAudioTrack(pcm, 0, 200);
            }
            if (isRecording && mFileRecord != null) {
                mFileRecord.writeWaveData(pcm);
            }
            if (mZjLosePackageListener != null) {
                byte[] dataBytes = bData.mValue;
                // The raw payload's last byte is its packet index, passed on so the listener can
                // spot gaps.
                byte packIndex = dataBytes[dataBytes.length - 1];
                mZjLosePackageListener.onPackageCome(packIndex);
            }
        }
    }

    private void dataAnalyzeWiFiData(byte[] dataReal) {
        // Only 107-byte packets are decoded, scaled by mOpRate into 200 bytes; a null from an
        // empty mailbox returns here.
        if(dataReal==null||dataReal.length!=107){
            return;
        }
        byte[] decodeBytes = new byte[200];
        Adpcm.decodeWiFiPacket(dataReal, decodeBytes, 0, mOpRate);
        if (mMyAudioTrack8Bit != null && isVoiceOn) {
            mMyAudioTrack8Bit.writeAudioTrack(decodeBytes, 0, 200);
        }
        if (isRecording && mFileRecord != null) {
            mFileRecord.writeWaveData(decodeBytes);
        }
    }

    public void setIsWiFi(boolean wiFi){
        isWiFiDevice=wiFi;
    }


    public boolean beginRecordWave(String waveFileName) {
        if (!isWorking) {
            isRecording = false;
        } else {
            // Bytes still buffered are discarded, so the recording starts with data arriving after
            // this call.
            mRingBuffer.clear();
            mFileRecord = new FileRecord();
            mFileRecord.prepareWaveFile(waveFileName);
            isRecording = true;
        }

        return isRecording;
    }

    public void finishRecordWave() {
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

    /**
     * Adds rather than sets, so two looped sends in a row give 8 packets before a resend.
     */
    private synchronized void initTocoCounter() {
        tocoCounter += 4;
    }

    private synchronized void initBabyWakeUpCounter() {
        babyWakeUpCounter += 4;
    }

    public void setLMTPDecoderListener(ZJDecoderListener listener) {
        mZJDecoderListener = listener;
    }

    /**
     * Needs a listener and a device config; with no listener nothing is sent and the counter is
     * not armed.
     */
    public void tocoReset(boolean loop) {
        if (mZJDecoderListener != null) {
            mZJDecoderListener.sendCommand(getDeviceConfig().getTocoResetCmd());
            if (loop) initTocoCounter();
        }
    }

    public void putWiFiBytes(byte[] hexBytes){
        if (isWorking ) {
            wifiBytes=hexBytes;
        }
    }

    public void babyWakeUp(boolean loop) {
        if (mZJDecoderListener != null) {
            mZJDecoderListener.sendCommand(getDeviceConfig().getBabyWakeUpCmd());
            if (loop) initBabyWakeUpCounter();
        }
    }

    /**
     * The argument goes straight to getMovementCmd; this class does not check its range.
     */
    public void Movement(int i) {
        if (mZJDecoderListener != null) {
            mZJDecoderListener.sendCommand(getDeviceConfig().getMovementCmd(i));
        }
    }

    public void Reset() {
        if (mZJDecoderListener != null) {
            mZJDecoderListener.sendCommand(getDeviceConfig().getResetCmd());
        }
    }

    public void setOpRate(float opRate) {
        mOpRate = opRate;
    }

    class DecodeThread extends CycleThread {
        @Override
        public void cycle() {
                   if(isWiFiDevice){
                       // Each packet is decoded once; while none is new the thread waits.
                       byte[] packet = wifiBytes;
                       wifiBytes = null;
                       dataAnalyzeWiFiData(packet);
                       if (packet == null) {
                           try {
                               Thread.sleep(40);
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                           }
                       }
                   }else{
                       // When the buffer can be read but getData returns null, the loop goes round
                       // again without sleeping; the 40 ms pause only applies when nothing can be
                       // read.
                       if (mRingBuffer.canRead()) {
                           BluetoothData bData = mRingBuffer.getData(mDeviceConfig);
                           if (bData != null) {
                               dataAnalyze(bData);
                           }
                       }  else {
                           try {
                               Thread.sleep(40);
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                           }
                       }
                   }

            }


    }
}
