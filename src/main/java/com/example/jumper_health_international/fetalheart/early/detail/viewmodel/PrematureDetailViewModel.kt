/*
 * Fetches one monitoring record's detail by id through launchClient and posts it to
 * monitorDataDetailLiveData for observers; on error it shows the returned message as a toast.
 */
package com.example.jumper_health_international.fetalheart.early.detail.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.jumper_health_international.fetalheart.base.BaseViewModel
import com.example.jumper_health_international.fetalheart.http.FetalHeartClient
import com.example.jumper_health_international.fetalheart.upload.MonitorData
import com.hjq.toast.ToastUtils

class PrematureDetailViewModel: BaseViewModel() {
    var monitorDataDetailLiveData = MutableLiveData<MonitorData>()
    val monitorLiveData = MutableLiveData<MonitorData>()
    // 监护失败
    val monitorFailLiveData = MutableLiveData<Boolean>()

    /**
     * Each call starts a new request, and postValue works from any thread; if several posts land
     * before the main thread runs, observers receive only the last.
     */
    fun getMonitorDataDetail(monitorId :String) {
        launchClient(
            request = { FetalHeartClient.getApi().getUserEarlyFetalDetail(monitorId) },
            success = { data, _, _ ->
                monitorDataDetailLiveData.postValue(data)
            },
            error = { msg, _, _ -> ToastUtils.show(msg) }
        )
    }

}
