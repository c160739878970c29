package com.daltalix.data;

/** A reading of the LKN family (55 AA frames): two heart rates, toco and movements. */
public class LKNfhrData extends DopplerReading {
    public int fhr2;
    public int afm, fhrSignal, afmFlag;
    public int isHaveFhr1, isHaveFhr2, isHaveToco, isHaveAfm;
    public Integer blueSignValue;

    public LKNfhrData() {
    }

    @Override
    public Integer getBlueSignValue() {
        return blueSignValue;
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
