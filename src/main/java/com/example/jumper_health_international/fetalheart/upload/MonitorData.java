/*
 * A Room entity for table monitor_info that describes one fetal monitoring session. It holds
 * session metadata such as times, device, status and upload flags, and embeds the recorded data
 * and result through MonitorDatas. Parcelable lets one record pass between Android components. The
 * nested MonitorDatas, MonitorDataRecord, MonitorResult and AutoGradeInfoVo are parceled by
 * calling their own writeToParcel and CREATOR. writeToParcel and the Parcel constructor follow one
 * shared order that differs from the field declaration order.
 */
package com.example.jumper_health_international.fetalheart.upload;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 获取胎心数据
 **/

@Entity(tableName = "monitor_info")
public class MonitorData implements Parcelable {

    /**
     * beginTime : 2022-03-28T02:54:48.000+00:00
     * businessId : 2
     * collectionType : 1
     * endTime : 2022-03-28T02:56:50.000+00:00
     * equipmentName : JPD-FHR10
     * serialNumber :
     * createTime : 2022-03-28T02:54:48.000+00:00
     * type : Normal
     * version : 1.2
     * costTime : 0
     * modifyTime : 2022-03-28T02:54:48.000+00:00
     * monitorResults : 1
     * monitorType : 3
     * status : 1
     * orderId : 1e143379-a8c7-11ec-845a-005056b85fb7
     * completeTime : 2022-03-28T02:54:48.000+00:00
     * isUpload : 0
     * monitorData : {"data":{"fetalArousal":[{"beginTime":60,"endTime":80}],"fetalMove":[],"fetalMoveAuto":[{"beginTime":60,"endTime":80},{"beginTime":120,"endTime":140}],"heartRateFirst":[142,143],"heartRateSecond":[],"uterus":[],"uterusReset":[]},"monitorId":"0403b70a-a8d3-42e7-aad4-3962e36292a4","result":{"dataType":3,"monitorId":"0403b70a-a8d3-42e7-aad4-3962e36292a4","monitorResults":"NSTI-IF","resultCategoryId":1,"scoringType":2,"autoGradeInfoVo":{"monitorId":"0403b70a-a8d3-42e7-aad4-3962e36292a4","finalBaseLineScore":1,"finalBpmVarScore":1,"finalFreqVarScore":1,"finalNumAccScore":1,"finalNumDecScore":1,"finalFetalMoveScore":1,"finalBaseLineValue":142,"finalBpmVarValue":42,"finalFreqVarValue":2,"finalNumAccValue":5,"finalNumDecValue":2,"finalFetalMoveValue":5,"finalResult":1}}}
     */

    public String beginTime;
    /**
     * Room assigns a new value on insert when uid is 0. uid is also parceled, so a copy keeps the
     * row id it was loaded with.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;
    public int businessId;
    public int collectionType;
    public String endTime;
    public String equipmentMac;
    public String equipmentName;
    public String serialNumber;
    public String createTime;
    public String type;
    public String version;
    public String costTime;
    public String modifyTime;
    public String modifyId;
    public int monitorResults;
    public int monitorType;
    public int status;
    public String orderId;
    public String userId;
    public String completeTime;
    public String audioName;
    public int billType;
    public int isUpload;
    public String localFile;
    public String hospitalName;
    public String id;
    public String description;
    public int isLocal;
    /**
     * Boxed and parceled as a value, so a null (no tips yet) is carried as null.
     */
    @ColumnInfo(name = "tips")
    public Integer isTips;
    /**
     * Flattens the MonitorDatas fields into columns of this table, each name starting with
     * monitorData_. For example, its monitorId becomes monitorData_monitorId.
     */
    @Embedded(prefix = "monitorData_")
    public MonitorDatas monitorData;
    public String descriptionField;
    public int scoringResultRequired;
    public String prematureMonitorId;


    /**
     * Room builds rows through this no-arg constructor and then sets the public fields.
     */
    public MonitorData() {
    }

    @Ignore
    protected MonitorData(Parcel in) {
        // The order matches writeToParcel, not the field list: localFile, costTime, description
        // and hospitalName come right after version. Any new field must be added at the same
        // position in both methods.
        beginTime = in.readString();
        uid = in.readInt();
        businessId = in.readInt();
        collectionType = in.readInt();
        endTime = in.readString();
        equipmentMac = in.readString();
        equipmentName = in.readString();
        serialNumber = in.readString();
        createTime = in.readString();
        type = in.readString();
        version = in.readString();
        localFile = in.readString();
        costTime = in.readString();
        description = in.readString();
        hospitalName = in.readString();
        modifyTime = in.readString();
        modifyId = in.readString();
        monitorResults = in.readInt();
        monitorType = in.readInt();
        status = in.readInt();
        userId = in.readString();
        audioName = in.readString();
        isLocal = in.readInt();
        isTips = (Integer) in.readValue(Integer.class.getClassLoader());
        // readParcelable uses the MonitorDatas CREATOR and returns null if null was written, so
        // monitorData can be null in the copy.
        monitorData = in.readParcelable(MonitorDatas.class.getClassLoader());
        orderId = in.readString();
        completeTime = in.readString();
        billType = in.readInt();
        isUpload = in.readInt();
        id = in.readString();
        descriptionField = in.readString();
        scoringResultRequired = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, for example for Intent extras.
     */
    public static final Creator<MonitorData> CREATOR = new Creator<MonitorData>() {
        @Override
        public MonitorData createFromParcel(Parcel in) {
            return new MonitorData(in);
        }

        @Override
        public MonitorData[] newArray(int size) {
            return new MonitorData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(beginTime);
        parcel.writeInt(uid);
        parcel.writeInt(businessId);
        parcel.writeInt(collectionType);
        parcel.writeString(endTime);
        parcel.writeString(equipmentMac);
        parcel.writeString(equipmentName);
        parcel.writeString(serialNumber);
        parcel.writeString(createTime);
        parcel.writeString(type);
        parcel.writeString(version);
        parcel.writeString(localFile);
        parcel.writeString(costTime);
        parcel.writeString(description);
        parcel.writeString(hospitalName);
        parcel.writeString(modifyTime);
        parcel.writeString(modifyId);
        parcel.writeInt(monitorResults);
        parcel.writeInt(monitorType);
        parcel.writeInt(status);
        parcel.writeString(userId);
        parcel.writeString(audioName);
        parcel.writeInt(isLocal);
        parcel.writeValue(isTips);
        // Flags 0 means no special write options for the nested object.
        parcel.writeParcelable(monitorData, 0);
        parcel.writeString(orderId);
        parcel.writeString(completeTime);
        parcel.writeInt(billType);
        parcel.writeInt(isUpload);
        parcel.writeString(id);
        parcel.writeString(descriptionField);
        parcel.writeInt(scoringResultRequired);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, including by the nested parcelables.
        return 0;
    }
}
