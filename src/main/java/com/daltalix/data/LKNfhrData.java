package com.daltalix.data;

/** A reading of the LKN family (55 AA frames): two heart rates, toco and movements. */
public class LKNfhrData implements FHRInfo {
    public int fhr1, fhr2;
    public int toco, afm, fhrSignal, afmFlag, devicePower;
    public int isHaveFhr1, isHaveFhr2, isHaveToco, isHaveAfm;
    public Integer blueSignValue;
    public boolean isBle;

    public LKNfhrData() {
    }

    @Override
    public int getDevicePower() {
        return Math.min(100, devicePower * 100 / 7);
    }

    @Override
    public int getRealDevicePower() {
        return devicePower;
    }

    @Override
    public Integer getBlueSignValue() {
        return blueSignValue;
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
    public void clear() {
        fhr1 = fhr2 = toco = afm = 0;
    }

    /** The LKN family does not answer the toco reset. */
    @Override
    public boolean isTocoResetSuccess() {
        return false;
    }

    @Override
    public boolean isBabyWakeUpSuccess() {
        return false;
    }

    @Override
    public int getiswakeUp() {
        return 0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int hardVersionCode() {
        return 0;
    }

    @Override
    public int getIsfhrAutomatic() {
        return 0;
    }

    @Override
    public int getfhrModel() {
        return 0;
    }

    @Override
    public int getafmTotal() {
        return afm;
    }
}
