/*
 * Base for the HTTP client singletons: it builds one OkHttpClient per client object and a Retrofit
 * instance on top of it, and subclasses turn that Retrofit into service proxies through
 * getService. Every request passes through a header interceptor that adds a JSON device
 * description and, when a token exists, a bearer Authorization header. getRetrofit rebuilds
 * Retrofit whenever the application's network type differs from nowNetType, then records the new
 * type, so the base URL follows the current host.
 */
package com.example.jumper_health_international.fetalheart.http

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.fetalheart.bean.DeviceInformation
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class IClient<T> {
    private val logTag = "IClient"

    /**
     * Subclasses override this so the logging interceptor tags lines with the client's own name.
     */
    protected open val TAG = logTag

    /**
     * 当前的网络状态
     */
    protected var nowNetType = MyApplication.BASE_NET_TYPE

    /**
     * 用于创建 HttpApi 接口的实现类。
     */
    private var retrofit: Retrofit? = null

    /**
     * 用于设置请求超时、持续时间等。
     * new OkHttpClient.Builder：创建 OkHttpClient 实例的构建器。
     * callTimeout：以秒为单位设置 call 调用的超时时间。
     * connectTimeout：以秒为单位设置连接超时时间。
     * readTimeout：以秒为单位设置读取超时时间。
     * writeTimeout：以秒为单位设置写入超时时间。
     * addInterceptor：设置请求日志打印拦截器及请求头拦截器
     * retryOnConnectionFailure：设置当出现连接问题时是否尝试重新连接。 true 表示启用重试。true
     * build：根据要求创建一个 OkHttpClient 实例。
     */
    protected open val okHttpClient: OkHttpClient by lazy {

        // Built lazily once per client object and reused by every rebuilt Retrofit. Application
        // interceptors run in the order added, so the logger sees each request before the header
        // interceptor adds its headers.
        OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).addInterceptor(initLogger()).addInterceptor {
                val newBuilder = it.request().newBuilder()

                // Read on each request, so a token set after startup applies to later calls
                // without rebuilding the client.
                val token = MyApplication.token
                val deviceInformation = DeviceInformation()
                val pm: PackageManager = MyApplication.instance.packageManager
                val name = MyApplication.instance.packageName
                val packageInfo = pm.getPackageInfo(name, 0)
                deviceInformation.appVersion = packageInfo.versionName
                deviceInformation.sysVersion = Build.VERSION.RELEASE
                deviceInformation.sysName = "Android"
                deviceInformation.bundleId = name
                deviceInformation.deviceName = Build.MODEL

                // The device details, including the app version from PackageManager, are gathered
                // and serialised again for every request.
                val deviceInfo = Gson().toJson(deviceInformation)
                newBuilder.addHeader("DeviceInformation", deviceInfo)

                // A null or blank token leaves the Authorization header off entirely.
                if (!token.isNullOrBlank()) {
                    newBuilder.addHeader("Authorization", "Bearer $token")
                }
                Log.e(logTag, deviceInfo)
                it.proceed(newBuilder.build())
            }.retryOnConnectionFailure(true).build()
    }

    /**
     * 获取创建HttpApi接口实现类。
     * @return Retrofit 一个实现类的创建者
     */
    protected open fun getRetrofit(): Retrofit {//环境变量
        // Rebuilds when nothing is cached yet or when the application's network type value differs
        // from the one in use when Retrofit was last built; otherwise the cached instance is
        // returned.
        if (retrofit == null || nowNetType.value != MyApplication.netType.value?.value) {
            retrofit =
                Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(MyApplication.instance.getNetHost()!!)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            // Falls back to BASE_NET_TYPE when the application's netType holds no value.
            nowNetType = MyApplication.netType.value ?: MyApplication.BASE_NET_TYPE
        }
        // Not null here, because the branch above assigns it whenever it was null.
        return retrofit!!
    }

    /**
     * Only forces the next getRetrofit call to rebuild; proxies the subclasses already hold keep
     * using the old instance until they request a new one.
     */
    protected open fun refreshRetrofit() {
        retrofit = null
    }


    /**
     * 创建网络请求接口对实例。
     * @param T 传入类型
     * @return T类型，网络请求接口对象
     */
    protected inline fun <reified T> getService(): T {
        // Inline with a reified type so T::class.java is available at runtime; each call asks
        // Retrofit for a new proxy object.
        return getRetrofit().create(T::class.java)
    }


    /**
     * 请求日志打印
     *
     * @return 一个用于记录请求日志的拦截器
     */
    protected open fun initLogger(): HttpLoggingInterceptor {
        // Forwards each log line to Log.e under the subclass's TAG.
        val httpLoggingInterceptor = HttpLoggingInterceptor {
            Log.e(TAG, it)
        }
        // With level NONE this interceptor logs nothing unless a subclass overrides initLogger.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        return httpLoggingInterceptor
    }


}
