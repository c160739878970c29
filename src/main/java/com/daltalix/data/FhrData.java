/*
 * Holds one decoded JPD reading in public fields that the parser fills, and maps them onto
 * FHRInfo.
 */
package com.daltalix.data;

/** A reading of the JPD family (FE A0 frames). */
public class FhrData extends DopplerReading {
    public int fm;
    public int hardVersionCode;
    public int isHaveVolumeControl, isHaveToco, isTocoToZeroSuccess, isWakeUpSuccess, Volume;
    public int afmtotal;
    public int afmFlag, afm;
    /**
     * Null when no signal strength was given.
     */
    public Integer bleSignValue;
    public int fhrModel, isfhrAutomatic;

    public FhrData() {
    }

    @Override
    public Integer getBlueSignValue() {
        return bleSignValue;
    }

    @Override
    public void clear() {
        // Only the measures and the command answers are zeroed; battery, version, model and
        // capability flags keep their last values.
        fhr1 = toco = fm = afm = afmtotal = 0;
        isTocoToZeroSuccess = isWakeUpSuccess = 0;
    }

    @Override
    public boolean isTocoResetSuccess() {
        // The answer fields are flags, and only 1 counts as success.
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
