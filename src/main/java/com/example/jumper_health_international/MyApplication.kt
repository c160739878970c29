package com.example.jumper_health_international

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.res.Configuration
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.example.jumper_health_international.fetalheart.download.Downloader
import com.example.jumper_health_international.fetalheart.upload.Uploader
import com.example.jumper_health_international.fetalheart.utils.Constant
import com.example.jumper_health_international.utils.LanguageHelper
import com.hjq.toast.ToastUtils
import com.tencent.mmkv.MMKV
import io.flutter.app.FlutterApplication

class MyApplication : FlutterApplication() {

    var mmkv: MMKV? = null

    override fun onCreate() {
        super.onCreate()
        // Set before the init and bind calls below, which receive it; reading it before onCreate
        // throws because it is lateinit.
        instance = this
        // Notification channels exist only from API 26; older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //加入Jumper channel
            val name: CharSequence = "Messages"
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("messages", name, importance)
            // Register the channel with the system; you can't change the importance  or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
        // 初始化MMKV
        MMKV.initialize(this)
        // Multi-process mode, so values written by other processes are seen here; initialize must
        // run first.
        mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
        //弹框
        ToastUtils.init(instance)
        Downloader.instant.bind(instance)
        Uploader.instant.bind(instance)
    }

    fun getNetHost(): String? {
        // The setting NET_HOST_PROPERTY points every net type at one host (such as this machine's
        // stand-in server). Otherwise, when netType holds null, the host of BASE_NET_TYPE (RELEASE) is used.
        return System.getProperty(NET_HOST_PROPERTY) ?: netType.value?.host ?: BASE_NET_TYPE.host
    }

    companion object {
        private const val TAG = "MyApplication"
        const val NET_HOST_PROPERTY = "app.net.host"
        lateinit var instance: MyApplication
        var token: String? = null
        val BASE_NET_TYPE = Constant.NetType.RELEASE
        var netType: MutableLiveData<Constant.NetType> = MutableLiveData(BASE_NET_TYPE)
    }

    fun setToken(mToken: String?) {
        try {
            token = mToken
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun tokenFailDo() {}

    // Reapply the app language after a configuration change
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs after super so the app language wins over the new configuration's locale.
        LanguageHelper.setAppLanguage(this)
    }

}
