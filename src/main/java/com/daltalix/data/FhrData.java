package com.daltalix.data;

/** A reading of the JPD family (FE A0 frames). The battery is 0..7, shown as 0..100 %. */
public class FhrData implements FHRInfo {
    public int fhr1;
    public int toco;
    public int fm;
    public int devicePower;
    public int hardVersionCode;
    public int isHaveVolumeControl, isHaveToco, isTocoToZeroSuccess, isWakeUpSuccess, Volume;
    public int afmtotal;
    public int afmFlag, afm;
    public Integer bleSignValue;
    public boolean isBle;
    public int fhrModel, isfhrAutomatic;

    public FhrData() {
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
        return bleSignValue;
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
        fhr1 = toco = fm = afm = afmtotal = 0;
        isTocoToZeroSuccess = isWakeUpSuccess = 0;
    }

    @Override
    public boolean isTocoResetSuccess() {
        return isTocoToZeroSuccess == 1;
    }

    @Override
    public boolean isBabyWakeUpSuccess() {
        return isWakeUpSuccess == 1;
    }

    @Override
    public int getiswakeUp() {
        return isWakeUpSuccess;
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
        return hardVersionCode;
    }

    @Override
    public int getIsfhrAutomatic() {
        return isfhrAutomatic;
    }

    @Override
    public int getfhrModel() {
        return fhrModel;
    }

    @Override
    public int getafmTotal() {
        return afmtotal;
    }
}
