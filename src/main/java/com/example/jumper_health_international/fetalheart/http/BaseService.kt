package com.example.jumper_health_international.fetalheart.http

import com.example.jumper_health_international.fetalheart.base.bean.BaseResponse

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * @Description 系统接口
 */
interface BaseService {
    /**
     * 获取七牛Key
     */
    @GET("/abroad/v1/utils/getQiNiuToken")
    suspend fun getQiniuToken(): BaseResponse<String>


    /**
     * 更新monitor声音数据信息
     */
    @GET("/abroad/v1/monitor/saveOrUpdateAudioUrl")
    suspend fun saveOrUpdateAudioUrl(
        @Query("audioUrl") audioUrl: String, @Query("monitorId") monitorId: String
    ): BaseResponse<Any>
}
