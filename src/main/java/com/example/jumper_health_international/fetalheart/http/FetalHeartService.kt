/*
 * Declares the Retrofit suspend endpoints for fetal monitoring data: uploading a record, fetching
 * one record by its id, and looking up a firmware URL for a device. Each returns the shared
 * BaseResponse wrapper, and a null battery argument leaves that query parameter out of the
 * request.
 */
package com.example.jumper_health_international.fetalheart.http

import com.example.jumper_health_international.fetalheart.base.bean.BaseResponse
import com.example.jumper_health_international.fetalheart.upload.MonitorData

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @description  胎心业务相关接口
 */
interface FetalHeartService {

    /**
     * With no leading slash, Retrofit resolves this path against the base URL's own path rather
     * than the host root, as BaseService's paths do.
     */
    @POST("abroad/v1/monitor/saveEarlyFetalData")
    suspend fun saveOrUpdateEarlyFetalData(@Body monitorData: MonitorData): BaseResponse<String>

    //获取固件地址
    @GET("abroad/v1/firmware/getFirmwareUrlByParam")
    suspend fun getFirmwareUrlByParam(
        @Query("battery") battery: Int?,
        @Query("devmodelSn") devmodelSn: String,
        @Query("model") model: String,
        @Query("name") name: String,
        @Query("versionCode") versionCode: String
    ): BaseResponse<Any>

    // 根据monitorId获取对应的内容
    @GET("abroad/v1/monitor/getUserEarlyFetalDetail")
    suspend fun getUserEarlyFetalDetail(@Query("id") id: String): BaseResponse<MonitorData>
}
