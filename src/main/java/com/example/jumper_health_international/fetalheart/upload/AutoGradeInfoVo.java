/*
 * Holds one automatic grading result for a monitoring session: a score and a measured value for
 * each of six aspects, plus a final result. It is Parcelable, so it can travel inside
 * MonitorResult between Android components. The Parcel constructor and writeToParcel must keep the
 * same field order, because Parcel data has no field names. Room stores it embedded in
 * MonitorResult under the autoGrade_ column prefix.
 */
package com.example.jumper_health_international.fetalheart.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoGradeInfoVo implements Parcelable {

    /**
     * monitorId : 0403b70a-a8d3-42e7-aad4-3962e36292a4
     * finalBaseLineScore : 1
     * finalBpmVarScore : 1
     * finalFreqVarScore : 1
     * finalNumAccScore : 1
     * finalNumDecScore : 1
     * finalFetalMoveScore : 1
     * finalBaseLineValue : 142
     * finalBpmVarValue : 42
     * finalFreqVarValue : 2
     * finalNumAccValue : 5
     * finalNumDecValue : 2
     * finalFetalMoveValue : 5
     * finalResult : 1
     */

    public String monitorId;
    /**
     * The fields are boxed Integers, so an instance from the no-arg constructor, or one filled
     * from data that lacks a key, can hold nulls.
     */
    public Integer finalBaseLineScore;
    public Integer finalBpmVarScore;
    public Integer finalFreqVarScore;
    public Integer finalNumAccScore;
    public Integer finalNumDecScore;
    public Integer finalFetalMoveScore;
    public Integer finalBaseLineValue;
    public Integer finalBpmVarValue;
    public Integer finalFreqVarValue;
    public Integer finalNumAccValue;
    public Integer finalNumDecValue;
    public Integer finalFetalMoveValue;
    public Integer finalResult;

    /**
     * Takes primitive ints, so every Integer field is non-null after this constructor.
     */
    public AutoGradeInfoVo(String monitorId, int finalBaseLineScore, int finalBpmVarScore, int finalFreqVarScore, int finalNumAccScore,
                           int finalNumDecScore, int finalFetalMoveScore, int finalBaseLineValue, int finalBpmVarValue, int finalFreqVarValue,
                           int finalNumAccValue, int finalNumDecValue, int finalFetalMoveValue, int finalResult) {
        this.monitorId = monitorId;
        this.finalBaseLineScore = finalBaseLineScore;
        this.finalBpmVarScore = finalBpmVarScore;
        this.finalFreqVarScore = finalFreqVarScore;
        this.finalNumAccScore = finalNumAccScore;
        this.finalNumDecScore = finalNumDecScore;
        this.finalFetalMoveScore = finalFetalMoveScore;
        this.finalBaseLineValue = finalBaseLineValue;
        this.finalBpmVarValue = finalBpmVarValue;
        this.finalFreqVarValue = finalFreqVarValue;
        this.finalNumAccValue = finalNumAccValue;
        this.finalNumDecValue = finalNumDecValue;
        this.finalFetalMoveValue = finalFetalMoveValue;
        this.finalResult = finalResult;
    }

    /**
     * Leaves all fields null, so values must be assigned before writeToParcel is called.
     */
    public AutoGradeInfoVo() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Swapping two lines would
     * silently shift values between fields.
     */
    protected AutoGradeInfoVo(Parcel in) {
        monitorId = in.readString();
        finalBaseLineScore = in.readInt();
        finalBpmVarScore = in.readInt();
        finalFreqVarScore = in.readInt();
        finalNumAccScore = in.readInt();
        finalNumDecScore = in.readInt();
        finalFetalMoveScore = in.readInt();
        finalBaseLineValue = in.readInt();
        finalBpmVarValue = in.readInt();
        finalFreqVarValue = in.readInt();
        finalNumAccValue = in.readInt();
        finalNumDecValue = in.readInt();
        finalFetalMoveValue = in.readInt();
        finalResult = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel, for example when
     * MonitorResult calls readParcelable.
     */
    public static final Creator<AutoGradeInfoVo> CREATOR = new Creator<AutoGradeInfoVo>() {
        @Override
        public AutoGradeInfoVo createFromParcel(Parcel in) {
            return new AutoGradeInfoVo(in);
        }

        @Override
        public AutoGradeInfoVo[] newArray(int size) {
            return new AutoGradeInfoVo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(monitorId);
        // writeInt unboxes each Integer, so every field must be non-null here or a
        // NullPointerException is thrown.
        parcel.writeInt(finalBaseLineScore);
        parcel.writeInt(finalBpmVarScore);
        parcel.writeInt(finalFreqVarScore);
        parcel.writeInt(finalNumAccScore);
        parcel.writeInt(finalNumDecScore);
        parcel.writeInt(finalFetalMoveScore);
        parcel.writeInt(finalBaseLineValue);
        parcel.writeInt(finalBpmVarValue);
        parcel.writeInt(finalFreqVarValue);
        parcel.writeInt(finalNumAccValue);
        parcel.writeInt(finalNumDecValue);
        parcel.writeInt(finalFetalMoveValue);
        parcel.writeInt(finalResult);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
