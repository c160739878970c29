/*
 * Adapts a monitor with a different protocol to DeviceConfig. Its frames start 0x55 0xAA, and two
 * type bytes each mark data and voice. adpcm decodes a 100-byte voice payload with the library
 * ADPCM decoder, and parseResult maps a data frame into LKNfhrData with two fhr channels and
 * presence flags. Only toco reset has a command, which carries its own additive checksum; the
 * other commands are empty arrays.
 */
package com.daltalix.device;

import com.daltalix.data.BluetoothData;
import com.daltalix.data.FHRInfo;
import com.daltalix.data.LKNfhrData;
import com.luckcome.lmtpdecorder.help.ADPCM;

public class LKNDevice implements DeviceConfig {
    public static final byte FHR_DATA = 0x01;
    public static final byte FHR_VOICE = 0x08;
    public static final byte FHR_DATA_1 = 0x03;
    public static final byte FHR_VOICE_1 = 0x09;
    public static final byte[] HEAD = {(byte) 0x55, (byte) 0xAA};

    @Override
    public boolean isHeader(byte b1, byte b2) {
        return b1 == HEAD[0] && b2 == HEAD[1];
    }

    @Override
    public byte[] adpcm(byte[] bytes) {
        byte[] result = new byte[200];
        // Reads payload bytes 3 to 102 and bytes 104 to 106, so the frame needs at least 107
        // bytes; the output is a fresh 200-byte buffer.
        ADPCM.decodeAdpcm(result, 0, bytes, 3, 100, bytes[104], bytes[105], bytes[106]);
        return result;
    }

    @Override
    public FHRInfo parseResult(BluetoothData bluetoothData) {
        byte[] given = bluetoothData.mValue;
        LKNfhrData fhrModel = new LKNfhrData();

        //0 - ff
        fhrModel.fhr1 = given[3] & 0xFF;

        fhrModel.fhr2 = given[4] & 0xFF;

        fhrModel.toco = given[5];

        fhrModel.afm = given[6];

        // In byte 7, the low two bits give fhrSignal (0 to 3) and bit 6 gives the afm flag, so
        // 0x42 yields signal 2 and flag 1.
        fhrModel.fhrSignal = (byte) (given[7] & 0x03);

        fhrModel.afmFlag = (byte) ((given[7] & 0x40) != 0 ? 1 : 0);

        // Byte 8 = 0xD4 (1101 0100) gives power 4 and presence flags fhr1 1, fhr2 0, toco 1, afm
        // 1.
        fhrModel.devicePower = (byte) (given[8] & 0x07);

        fhrModel.isHaveFhr1 = (byte) ((given[8] & 0x10) != 0 ? 1 : 0);
        fhrModel.isHaveFhr2 = (byte) ((given[8] & 0x20) != 0 ? 1 : 0);
        fhrModel.isHaveToco = (byte) ((given[8] & 0x40) != 0 ? 1 : 0);
        fhrModel.isHaveAfm = (byte) ((given[8] & 0x80) != 0 ? 1 : 0);
        return fhrModel;

    }

    @Override
    public byte[] getTocoResetCmd() {
        return tocoReset(1);
    }

    private byte[] tocoReset(int pro) {
        byte[] command = new byte[9];

        byte pointRtca = 0x00;

        // Values outside 0 to 3 fall back to 0 rather than failing; getTocoResetCmd always passes
        // 1.
        if (pro > 3 || pro < 0) {

            pro = 0x00;

        }

        pointRtca = (byte) pro;

        command[0] = (byte) 0x55;

        command[1] = (byte) 0xAA;

        command[2] = (byte) 0x0A;

        command[3] = (byte) 0xFF;

        command[4] = pointRtca;

        command[5] = (byte) 0x01;

        command[6] = (byte) 0xFF;

        command[7] = (byte) 0xFF;

        command[8] = makeSum(command);

        return command;
    }

    /**
     * Adds bytes 3 through length-2 with byte wraparound, skipping the first three bytes and the
     * final checksum slot. For the pro = 1 frame, FF+01+01+FF+FF sums to 767, which wraps to 0xFF
     * and lands in byte 8.
     */
    private byte makeSum(byte[] resultData) {
        byte checkSum = 0;
        int length = resultData.length - 4;
        for (int i = 0; i < length; i++) {
            byte orderValue = resultData[3 + i];
            checkSum += orderValue;
            checkSum &= 0xFF;
        }
        return checkSum;
    }


    @Override
    public byte[] getBabyWakeUpCmd() {
        return new byte[0];
    }

    @Override
    public byte[] getMovementCmd(int cmd) {
        return new byte[0];
    }

    @Override
    public boolean isData(byte t) {
        return t == FHR_DATA || t == FHR_DATA_1;
    }

    @Override
    public boolean isVoice(byte t) {
        return t == FHR_VOICE || t == FHR_VOICE_1;
    }

    @Override
    public byte[] getOnlineUpgrade() {
        return new byte[0];
    }

    @Override
    public byte[] getResetCmd() {
        return new byte[0];
    }


}
