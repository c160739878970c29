/*
 * Adapts another monitor's Bluetooth protocol to DeviceConfig, with the same 0xfe 0xa0 header and
 * type bytes as its siblings but a different data layout. parseResult verifies the frame checksum
 * first and returns null on failure, then reads whole bytes for movement total, hardware version
 * and power. Fixed command frames are kept in fields and returned as they are, and isBle depends
 * on initSerials having run.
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

public class JPD_300BDevice implements DeviceConfig {
    public static final String SERIAL_JPD_300 = "JPD300";
    public static final String SERIAL_JPD = "JPD";
    public static final byte FHR_DATA = 0x0A;
    public static final byte FHR_VOICE = 0x05;
    public static final byte[] HEAD = {(byte) 0xfe, (byte) 0xa0};
    private String serials;

    public void initSerials(String serials) {
        this.serials = serials;
    }

    private int blueType = 0;

    public void initSerials(String serials, int type) {
        this.serials = serials;
        this.blueType = type;
    }

    @Override
    public boolean isHeader(byte b1, byte b2) {
        return b1 == HEAD[0] && b2 == HEAD[1];
    }

    /***
     * 判断是否为BLE
     */
    public boolean isBle() {
        if (blueType == 0) {
            // The prefix "JPD300" also matches serials starting "JPD300D", so with type 0 both
            // give false and other serials give true.
            return !serials.startsWith(SERIAL_JPD_300);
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
        // Rejected before any index is read, so a corrupt frame produces null rather than misread
        // values, and callers must handle null.
        if (!bluetoothData.checkSum()) return null;
        byte[] resultData = bluetoothData.mValue;
        FhrData fhrData = new FhrData();
        L.e("原始数据－－－》" + ByteHelper.bytesToHexString(resultData));
        fhrData.fhr1 = resultData[3] & 0xFF;
        fhrData.toco = resultData[4];
        // Bytes 5 and 6 are read whole and unsigned, so 0xC8 gives 200 rather than -56; power
        // comes from byte 8, so the frame needs at least 9 bytes.
        fhrData.afmtotal = resultData[5] & 0xFF;
        fhrData.devicePower = resultData[8];
        fhrData.hardVersionCode = resultData[6] & 0xFF;
        // Byte 7 = 0x93 gives volume control 1, toco 0, zero-reset 0, wake-up 1 and volume 3.
        fhrData.isHaveVolumeControl = (byte) ((resultData[7] & 0x80) != 0 ? 1 : 0);
        fhrData.isHaveToco = (byte) ((resultData[7] & 0x40) != 0 ? 1 : 0);
        fhrData.isTocoToZeroSuccess = (byte) ((resultData[7] & 0x20) != 0 ? 1 : 0);
        fhrData.isWakeUpSuccess = (byte) ((resultData[7] & 0x10) != 0 ? 1 : 0);
        fhrData.Volume = (byte) (resultData[7] & 0xf);
        return fhrData;
    }

    /**
     * Returned by getOnlineUpgrade; unlike the command frames below, it starts with 0xfe 0x01
     * rather than the header.
     */
    byte[] header = {(byte) 0xfe, (byte) 0x01, 0x00, 0x0e, 0x75, 0x31, 0x00, 0x00, 0x00, 0x60, 0x60, 0x00, 0x00, 0x00};
    /**
     * These frames end one byte earlier than the 300D versions, and each getter returns the same
     * array instance, so callers must not modify them.
     */
    byte[] TocoReset = {(byte) 0xfe, (byte) 0xa0, 0x7, 0x2, 0x0, 0x7, 0x1};
    byte[] BabyWake = {(byte) 0xfe, (byte) 0xa0, 0x7, 0x2, 0x0, 0x7, 0x2};
    byte[] Reset = {(byte) 0xfe, (byte) 0xa0, 0x7, 0x2, 0x0, 0x7, 0x5};//工厂复位

    @Override
    public byte[] getTocoResetCmd() {
        return TocoReset;
    }

    @Override
    public byte[] getResetCmd() {
        return Reset;
    }

    public byte[] getOnlineUpgrade() {
        return header;
    }

    @Override
    public byte[] getBabyWakeUpCmd() {
        return BabyWake;
    }

    @Override
    public byte[] getMovementCmd(int cmd) {
        return new byte[0];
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


}
