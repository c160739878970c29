package com.daltalix.data;

/** What the readings of every doppler family hold: heart rate, toco, battery (0..7) and the link kind. */
public abstract class DopplerReading implements FHRInfo {
    public int fhr1;
    public int toco;
    public int devicePower;
    public boolean isBle;

    /** The battery as a percentage. */
    @Override
    public int getDevicePower() {
        return Math.min(100, devicePower * 100 / 7);
    }

    @Override
    public int getRealDevicePower() {
        return devicePower;
    }

    @Override
    public boolean isBle() {
        return isBle;
    }

    @Override
    public int getFhr() {
        return fhr1;
    }

    @Override
    public int getToco() {
        return toco;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
