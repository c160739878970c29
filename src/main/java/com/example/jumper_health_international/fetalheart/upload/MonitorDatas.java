/*
 * Groups one session's raw series (data), its monitor id and its evaluation (result). It is
 * embedded in MonitorData and is itself Parcelable. Room flattens data with no extra prefix and
 * puts result under result_. Parceling goes data, then monitorId, then result, and the Parcel
 * constructor reads them back in that order.
 */
package com.example.jumper_health_international.fetalheart.upload;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Embedded;
import androidx.room.Ignore;

public class MonitorDatas implements Parcelable {

    /**
     * data : {"fetalArousal":[{"beginTime":60,"endTime":80}],"fetalMove":[],"fetalMoveAuto":[{"beginTime":60,"endTime":80},{"beginTime":120,"endTime":140}],"heartRateFirst":[142,143],"heartRateSecond":[],"uterus":[],"uterusReset":[]}
     * monitorId : 0403b70a-a8d3-42e7-aad4-3962e36292a4
     * result : {"dataType":3,"monitorId":"0403b70a-a8d3-42e7-aad4-3962e36292a4","monitorResults":"NSTI-IF","resultCategoryId":1,"scoringType":2,"autoGradeInfoVo":{"monitorId":"0403b70a-a8d3-42e7-aad4-3962e36292a4","finalBaseLineScore":1,"finalBpmVarScore":1,"finalFreqVarScore":1,"finalNumAccScore":1,"finalNumDecScore":1,"finalFetalMoveScore":1,"finalBaseLineValue":142,"finalBpmVarValue":42,"finalFreqVarValue":2,"finalNumAccValue":5,"finalNumDecValue":2,"finalFetalMoveValue":5,"finalResult":1}}
     */

    @Embedded
    public MonitorDataRecord data;
    /**
     * For example, under MonitorData's prefix this field becomes the column monitorData_monitorId.
     */
    public String monitorId;
    @Embedded(prefix = "result_")
    public MonitorResult result;

    public MonitorDatas() {
    }

    @Ignore
    protected MonitorDatas(Parcel in) {
        // readParcelable returns null when null was written, so data and result can both come back
        // null.
        data = in.readParcelable(MonitorDataRecord.class.getClassLoader());
        monitorId = in.readString();
        result = in.readParcelable(MonitorResult.class.getClassLoader());
    }

    public static final Creator<MonitorDatas> CREATOR = new Creator<MonitorDatas>() {
        @Override
        public MonitorDatas createFromParcel(Parcel in) {
            return new MonitorDatas(in);
        }

        @Override
        public MonitorDatas[] newArray(int size) {
            return new MonitorDatas[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each nested object is written through its own writeToParcel, with flags 0.
        parcel.writeParcelable(data, 0);
        parcel.writeString(monitorId);
        parcel.writeParcelable(result, 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
