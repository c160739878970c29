/*
 * Holds the BaseService proxy for general utility calls; getApi always re-requests it from
 * IClient.getService, so callers get a proxy built on the current network host.
 */
package com.example.jumper_health_international.fetalheart.http

import com.example.jumper_health_international.MyApplication

/**
 * @Description 系统接口
 */
object BaseClient : IClient<BaseService>() {
    override val TAG = "BaseClient"
    private var api = getService<BaseService>()

    fun setApi(api: BaseService) {
        this.api = api
    }

    fun getApi(): BaseService {
        if (nowNetType.value != MyApplication.netType.value?.value) {
            api = getService()
        }
        api = getService()
        return api
    }
}
