/*
 * Adapts one monitor's Bluetooth protocol to DeviceConfig. isHeader, isData and isVoice classify
 * incoming frames by the 0xfe 0xa0 header and a type byte, adpcm expands voice payloads, and
 * parseResult unpacks the byte positions and bit fields of a data frame into an FhrData. Outgoing
 * commands are byte frames that begin with the same header. isBle reads state stored by
 * initSerials, so one of the initSerials overloads must run first.
 */
package com.daltalix.device;

import com.daltalix.adpcm.Adpcm;
import com.daltalix.bytes.ByteHelper;
import com.daltalix.command.AppPushCmd;
import com.daltalix.command.PushCmdWrapper;
import com.daltalix.data.BluetoothData;
import com.daltalix.data.FHRInfo;
import com.daltalix.data.FhrData;
import com.daltalix.help.L;

public class JDP300DDevice implements DeviceConfig {
    public static final String SERIAL_JPD_300D = "JPD300D";
    public static final byte FHR_DATA = 0x0A;
    public static final byte FHR_VOICE = 0x05;
    public static final byte DATA_300D = 0x07;
    public static final byte[] HEAD = {(byte) 0xfe, (byte) 0xa0};
    private String serials;

    public void initSerials(String serials) {
        this.serials = serials;
    }

    /**
     * 0 means decide BLE from the serial prefix, 1 forces BLE, and any other value means not BLE.
     */
    private int blueType = 0;

    public void initSerials(String serials, int type) {
        this.serials = serials;
        this.blueType = type;
    }

    @Override
    public boolean isHeader(byte b1, byte b2) {
        return b1 == HEAD[0] && b2 == HEAD[1];
    }

    /**
     * With type 0, a serial such as "JPD300D-01" gives false and any other prefix gives true; a
     * null serial throws here.
     */
    public boolean isBle() {
        if (blueType == 0) {
            return !serials.startsWith(SERIAL_JPD_300D);
        } else if (blueType == 1) {
            return true;
        }
        return false;
    }


    @Override
    public byte[] adpcm(byte[] data) {
        byte[] result = new byte[200];
        Adpcm.decode(data, result, 0, 1f);
        return result;
    }

    @Override
    public FHRInfo parseResult(BluetoothData bluetoothData) {
        byte[] resultData = bluetoothData.mValue;
        FhrData fhrData = new FhrData();
        L.e("@@@@@@@@@@@@@宫缩11:" + ByteHelper.bytesToHexString(resultData));
        fhrData.fhr1 = resultData[3] & 0xFF;
        fhrData.toco = resultData[4];
        fhrData.fm = (byte) ((resultData[5] & 0x40) != 0 ? 1 : 0);
        // Byte 6 = 0x2B (00101 011) gives power 3 from the low three bits and hardware version 5
        // from the upper five.
        fhrData.devicePower = (byte) (resultData[6] & 0x7);
        fhrData.hardVersionCode = (byte) ((resultData[6] & 0xf8) >> 3);
        // Byte 7 = 0xC5 gives volume control 1, toco 1, zero-reset 0 and wake-up 0 from its top
        // bits, and volume 5 from the low nibble.
        fhrData.isHaveVolumeControl = (byte) ((resultData[7] & 0x80) != 0 ? 1 : 0);
        fhrData.isHaveToco = (byte) ((resultData[7] & 0x40) != 0 ? 1 : 0);
        fhrData.isTocoToZeroSuccess = (byte) ((resultData[7] & 0x20) != 0 ? 1 : 0);
        fhrData.isWakeUpSuccess = (byte) ((resultData[7] & 0x10) != 0 ? 1 : 0);
        fhrData.Volume = (byte) (resultData[7] & 0xf);
        return fhrData;
    }

    //胎心、宫缩调零
    byte[] TocoReset = {(byte) 0xfe, (byte) 0xa0, 0x7, 0x2, 0x0, 0x7, 0x1, 0x0};

    byte[] BabyWake = {(byte) 0xfe, (byte) 0xa0, 0x7, 0x2, 0x0, 0x7, 0x2, 0x0};
    byte[] Reset = {(byte) 0xfe, (byte) 0xa0, 0x7, 0x2, 0x0, 0x7, 0x5, 0x0};//工厂复位

    /**
     * Returns the shared field instance, so a caller that changes the array changes every later
     * reset command too.
     */
    @Override
    public byte[] getTocoResetCmd() {
        return TocoReset;
    }

    @Override
    public byte[] getResetCmd() {
        return Reset;
    }

    public byte[] getOnlineUpgrade() {
        return new byte[0];
    }


    @Override
    public byte[] getBabyWakeUpCmd() {
        return BabyWake;
    }

    @Override
    public byte[] getMovementCmd(int cmd) {

        return movementCmd(cmd);
    }

    @Override
    public boolean isData(byte t) {
        return t == FHR_DATA;
    }

    @Override
    public boolean isVoice(byte t) {
        return t == FHR_VOICE;
    }

    private byte[] sendCmd(String command) {
        AppPushCmd appPushCmd = new AppPushCmd(command);

        PushCmdWrapper pushCmdWrapper = new PushCmdWrapper(appPushCmd);
        return pushCmdWrapper.getTotalResponseBody();
    }

    /**
     * Only the low eight bits of seconds are sent at index 8, so 30 becomes 0x1E and 300 wraps to
     * 44.
     */
    public byte[] movementCmd(int seconds) {
        //胎动间隔时间 3
        return new byte[]{(byte) 0xfe, (byte) 0xa0, 0x7, 0x2, 0x0, 0x9, 0x3, 0x0, (byte) seconds, 0x0};
    }
}
