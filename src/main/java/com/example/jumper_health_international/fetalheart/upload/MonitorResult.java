/*
 * Holds the evaluation of a monitoring session: ids, a result label and remarks, an optional
 * nested automatic grade, a scoring type and optional fetal rate figures. It is embedded in
 * MonitorDatas under the result_ prefix and is Parcelable. Nullable Integer fields go through
 * writeValue and readValue so that a missing value survives a round trip.
 */
package com.example.jumper_health_international.fetalheart.upload;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Embedded;

public class MonitorResult implements Parcelable {
    /**
     * dataType : 3
     * monitorId : 0403b70a-a8d3-42e7-aad4-3962e36292a4
     * monitorResults : NSTI-IF
     * resultCategoryId : 1
     * scoringType : 2
     * autoGradeInfoVo : {"monitorId":"0403b70a-a8d3-42e7-aad4-3962e36292a4","finalBaseLineScore":1,"finalBpmVarScore":1,"finalFreqVarScore":1,"finalNumAccScore":1,"finalNumDecScore":1,"finalFetalMoveScore":1,"finalBaseLineValue":142,"finalBpmVarValue":42,"finalFreqVarValue":2,"finalNumAccValue":5,"finalNumDecValue":2,"finalFetalMoveValue":5,"finalResult":1}
     */

    public Integer dataType;
    public String monitorId;
    public String monitorResultsId;
    public String monitorResults;
    public String description;
    public String resultId;
    public String resultRemark;
    /**
     * The AutoGradeInfoVo columns start with autoGrade_. For example, finalResult becomes
     * autoGrade_finalResult.
     */
    @Embedded(prefix = "autoGrade_")
    public AutoGradeInfoVo autoGradeInfoVo;
    public String modifyId;
    public Integer resultCategoryId;
    /**
     * scoringType is kept as a String, unlike the Integer category and rate fields, so any
     * comparison on it must use string values.
     */
    public String scoringType;
    public Integer minFetalRateValue;
    public Integer maxFetalRateValue;
    public Integer avgFetalRate;

    /**
     * Field order here must match the Parcel constructor below. dataType, resultCategoryId and the
     * three fetal rate fields are parceled as values, so a field the server left out stays null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(dataType);
        parcel.writeString(monitorId);
        parcel.writeString(monitorResultsId);
        parcel.writeString(monitorResults);
        parcel.writeString(description);
        parcel.writeString(resultId);
        parcel.writeString(resultRemark);
        // writeParcelable accepts a null autoGradeInfoVo. A non-null one must have all its Integer
        // fields set, because its own writeToParcel unboxes them.
        parcel.writeParcelable(autoGradeInfoVo, 0);
        parcel.writeString(modifyId);
        parcel.writeValue(resultCategoryId);
        parcel.writeString(scoringType);
        parcel.writeValue(minFetalRateValue);
        parcel.writeValue(maxFetalRateValue);
        parcel.writeValue(avgFetalRate);
    }

    public MonitorResult() {
    }

    /**
     * Mirrors writeToParcel field for field.
     */
    protected MonitorResult(Parcel in) {
        // readValue returns Object, so a cast is needed. A value written as null reads back as
        // null.
        dataType = (Integer) in.readValue(Integer.class.getClassLoader());
        monitorId = in.readString();
        monitorResultsId = in.readString();
        monitorResults = in.readString();
        description = in.readString();
        resultId = in.readString();
        resultRemark = in.readString();
        // Reads the nested grade through AutoGradeInfoVo's CREATOR. It yields null when none was
        // written.
        autoGradeInfoVo = in.readParcelable(AutoGradeInfoVo.class.getClassLoader());
        modifyId = in.readString();
        resultCategoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        scoringType = in.readString();
        minFetalRateValue = (Integer) in.readValue(Integer.class.getClassLoader());
        maxFetalRateValue = (Integer) in.readValue(Integer.class.getClassLoader());
        avgFetalRate = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses CREATOR when MonitorDatas calls readParcelable for its result.
     */
    public static final Creator<MonitorResult> CREATOR = new Creator<MonitorResult>() {
        @Override
        public MonitorResult createFromParcel(Parcel in) {
            return new MonitorResult(in);
        }

        @Override
        public MonitorResult[] newArray(int size) {
            return new MonitorResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
