/*
 * Holds the raw signal series of one monitoring session: fetal event intervals as FetalRecord
 * lists, two heart rate series, uterus values, a music URL and uterus reset intervals. It is
 * Parcelable, and the Parcel constructor reads the values back in the same order writeToParcel
 * writes them.
 */
package com.example.jumper_health_international.fetalheart.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MonitorDataRecord implements Parcelable {

    public List<FetalRecord> fetalArousal;
    public List<FetalRecord> fetalMove;
    public List<FetalRecord> fetalMoveAuto;
    public List<Integer> heartRateFirst;
    public List<Integer> heartRateSecond;
    public List<Integer> uterus;
    public String musicUrl;
    public List<FetalRecord> uterusReset;

    public MonitorDataRecord() {
    }

    /**
     * The fields have no initializers, so each list is null here. The constructor creates an empty
     * ArrayList and then lets readList append the parceled items. A list that was null when
     * written comes back as an empty list, not null.
     */
    protected MonitorDataRecord(Parcel in) {
        if (fetalArousal == null) {
            fetalArousal = new ArrayList<>();
        }
        in.readList(fetalArousal, FetalRecord.class.getClassLoader());
        if (fetalMove == null) {
            fetalMove = new ArrayList<>();
        }
        in.readList(fetalMove, FetalRecord.class.getClassLoader());
        if (fetalMoveAuto == null) {
            fetalMoveAuto = new ArrayList<>();
        }
        in.readList(fetalMoveAuto, FetalRecord.class.getClassLoader());
        if (heartRateFirst == null) {
            heartRateFirst = new ArrayList<>();
        }
        // Integer.class's loader is enough for boxed integers, which Parcel writes as plain
        // values.
        in.readList(heartRateFirst, Integer.class.getClassLoader());
        if (heartRateSecond == null) {
            heartRateSecond = new ArrayList<>();
        }
        in.readList(heartRateSecond, Integer.class.getClassLoader());
        if (uterus == null) {
            uterus = new ArrayList<>();
        }
        in.readList(uterus, Integer.class.getClassLoader());
        // musicUrl sits between uterus and uterusReset in both methods, and this order must stay
        // in sync with writeToParcel.
        musicUrl = in.readString();
        if (uterusReset == null) {
            uterusReset = new ArrayList<>();
        }
        in.readList(uterusReset, FetalRecord.class.getClassLoader());
    }

    public static final Creator<MonitorDataRecord> CREATOR = new Creator<MonitorDataRecord>() {
        @Override
        public MonitorDataRecord createFromParcel(Parcel in) {
            return new MonitorDataRecord(in);
        }

        @Override
        public MonitorDataRecord[] newArray(int size) {
            return new MonitorDataRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeList writes each element as a generic value, so every FetalRecord must be a type
        // Parcel can write.
        parcel.writeList(fetalArousal);
        parcel.writeList(fetalMove);
        parcel.writeList(fetalMoveAuto);
        parcel.writeList(heartRateFirst);
        parcel.writeList(heartRateSecond);
        parcel.writeList(uterus);
        parcel.writeString(musicUrl);
        parcel.writeList(uterusReset);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
