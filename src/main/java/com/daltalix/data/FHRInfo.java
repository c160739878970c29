package com.daltalix.data;

/** One reading of a doppler: heart rate, toco, movements, battery and the command answers. */
public interface FHRInfo extends Cloneable {
    int getDevicePower();

    int getRealDevicePower();

    Integer getBlueSignValue();

    boolean isBle();

    int getFhr();

    int getToco();

    /** Zeroes the reading: getFhr() is 0 until the next one. */
    void clear();

    boolean isTocoResetSuccess();

    boolean isBabyWakeUpSuccess();

    int getiswakeUp();

    Object clone();

    int hardVersionCode();

    int getIsfhrAutomatic();

    int getfhrModel();

    int getafmTotal();
}
