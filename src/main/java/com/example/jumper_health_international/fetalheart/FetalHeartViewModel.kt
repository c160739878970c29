/*
 * Sends a fetal monitor record to the server through launchClient and reports the outcome in two
 * LiveData fields. On success, the record, with any id the server returns, goes to
 * monitorLiveData, and a SAVE_MONITOR_DATA event is posted on LiveEventBus. On failure,
 * monitorFailLiveData is set to false.
 */
package com.example.jumper_health_international.fetalheart

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.example.jumper_health_international.fetalheart.base.BaseViewModel
import com.example.jumper_health_international.fetalheart.http.FetalHeartClient
import com.example.jumper_health_international.fetalheart.upload.MonitorData
import com.example.jumper_health_international.fetalheart.utils.Constant
import com.jeremyliao.liveeventbus.LiveEventBus

class FetalHeartViewModel : BaseViewModel() {
    /**
     * This field is filled with postValue, so it can be updated from any thread.
     */
    val monitorLiveData: MutableLiveData<MonitorData?> = MutableLiveData()
    val monitorFailLiveData:MutableLiveData<Boolean?> = MutableLiveData()

    fun saveOrUpdateEarlyFetalData(monitorData: MonitorData) {
        launchClient(request = {
            Log.e("onComplete", "saveOrUpdateEarlyFetalData")
            FetalHeartClient.getApi().saveOrUpdateEarlyFetalData(monitorData)
        }, success = { token, _, _ ->
            if (token != null) {
                // The first value the success callback receives is stored as the record's id. A
                // later save of the same object then carries that id, and a null value leaves the
                // old id in place.
                monitorData.id = token
                Log.e("onComplete", "saveOrUpdateEarlyFetalData success")
            }
            monitorLiveData.postValue(monitorData)
            LiveEventBus.get<Boolean>(
                Constant.ActionKey.SAVE_MONITOR_DATA
            ).post(true)

        }, error = { errorMsg, _, _ ->
            Log.e("onComplete", "saveOrUpdateEarlyFetalData monitorFailLiveData" + errorMsg)
            monitorFailLiveData.value = false
        })
    }

}
