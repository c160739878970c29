/*
 * Holds the FetalHeartService proxy for monitoring and firmware calls, keeping it between calls
 * and re-requesting it from IClient.getService only when the recorded network type differs from
 * the application's current one.
 */
package com.example.jumper_health_international.fetalheart.http

import com.example.jumper_health_international.MyApplication

object FetalHeartClient : IClient<FetalHeartService>() {
    override val TAG = "FetalHeartClient"

    const val CLIENT_ID: String = "YOUR_CLIENT_ID"

    const val CLIENT_SECRET: String = "YOUR_CLIENT_SECRET"

    private var service = getService<FetalHeartService>()

    fun setService(service: FetalHeartService) {
        this.service = service
    }

    fun getApi(): FetalHeartService {
        if (nowNetType.value != MyApplication.netType.value?.value) {
            service = getService()
        }
        return service
    }
}
