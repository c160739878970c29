/*
 * Adapts a third monitor's Bluetooth protocol to DeviceConfig. Frames share the 0xfe 0xa0 header
 * and type bytes, and parseResult checks the checksum of each data frame before unpacking its bit
 * fields. The toco-reset and wake-up commands are built by wrapping a short command string in
 * AppPushCmd and PushCmdWrapper instead of being stored as byte frames. Reset, movement and
 * upgrade requests return empty arrays.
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

public class JP_100SPDevice implements DeviceConfig {
    public static final String SERIAL_JPD_100 = "JPD100S";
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

    public boolean isBle() {
        if (blueType == 0) {
            // With type 0, serials starting "JPD100S" give false and any other prefix gives true;
            // a null serial throws.
            return !serials.startsWith(SERIAL_JPD_100);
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
        if (bluetoothData.checkSum()) {
            byte[] resultData = bluetoothData.mValue;
            FhrData fhrData = new FhrData();
            L.e("原始数据－－－》" + ByteHelper.bytesToHexString(resultData));
            fhrData.fhr1 = resultData[3] & 0xFF;
            fhrData.toco = resultData[4];
            // Byte 5 packs a flag in bit 7, fm in bit 6 and a count in bits 0 to 5: 0x8C gives
            // afmFlag 1, fm 0, afm 12.
            fhrData.afmFlag = (byte) ((resultData[5] & 0x80) != 0 ? 1 : 0);
            fhrData.fm = (byte) ((resultData[5] & 0x40) != 0 ? 1 : 0);
            // afm is only written when the flag is set; otherwise it keeps the value FhrData
            // starts with.
            if (fhrData.afmFlag > 0) {
                fhrData.afm = (byte) ((resultData[5]) & 0x3f);
            }
            //硬件版本号　5bit
            fhrData.hardVersionCode = (byte) ((resultData[6] & 0xf8) >> 3);
            // Byte 7 = 0x5A gives volume control 0, toco 1, zero-reset 0, wake-up 1 and volume 10.
            fhrData.isHaveVolumeControl = (byte) ((resultData[7] & 0x80) != 0 ? 1 : 0);
            fhrData.isHaveToco = (byte) ((resultData[7] & 0x40) != 0 ? 1 : 0);
            fhrData.isTocoToZeroSuccess = (byte) ((resultData[7] & 0x20) != 0 ? 1 : 0);
            fhrData.isWakeUpSuccess = (byte) ((resultData[7] & 0x10) != 0 ? 1 : 0);
            fhrData.Volume = (byte) (resultData[7] & 0xf);
            return fhrData;
        } else {
            return null;
        }
    }

    @Override
    public byte[] getTocoResetCmd() {
        // The frame comes from a new AppPushCmd and PushCmdWrapper pair on each call, with "0101"
        // as the command string.
        return sendCmd("0101");
    }

    @Override
    public byte[] getBabyWakeUpCmd() {
        return sendCmd("0202");
    }

    /**
     * Wraps the command string in AppPushCmd, wraps that in PushCmdWrapper and returns its total
     * response body, which becomes the outgoing frame.
     */
    private byte[] sendCmd(String command) {
        AppPushCmd appPushCmd = new AppPushCmd(command);

        PushCmdWrapper pushCmdWrapper = new PushCmdWrapper(appPushCmd);
        return pushCmdWrapper.getTotalResponseBody();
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

    @Override
    public byte[] getResetCmd() {
        return new byte[0];
    }

    @Override
    public byte[] getOnlineUpgrade() {
        return new byte[0];
    }


}
