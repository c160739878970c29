/*
 * Holds app-wide constants: broadcast action names, MMKV storage keys, the selectable server
 * environments and H5 hosts. It also has one helper that returns a named subfolder of the app's
 * external "file" directory, creating it first when it is absent.
 */
package com.example.jumper_health_international.fetalheart.utils

import com.example.jumper_health_international.MyApplication
import java.io.File

object Constant {

    object ActionKey {

        const val SWITCH_MAIN_TAB = "action.switch.main.tab" // 切换tab
        const val SAVE_MONITOR_DATA = "action.save.save_monitor_success" // 更新已经保存的数据
        const val SWITCH_HEART_RATE_MODE = "action.switch.heart.rate.mode" //切换模式
        const val UPDATE_PREMATURE_RECORD = "action.update.premature_record" //更新早产记录相关
    }

    /**
     * MMKV Key
     */
    object MMKVKey{
        const val FIND_HEART = "FIND_HEART" //係唔係已經搜索到正常胎心儀
        const val HEART_ADDRESS = "HEART_ADDRESS"                    //设备的地址
        const val HEART_NAME = "HEART_NAME"                          //设备的名称
        const val DEVICE_INFLATABLE_ID = "device_inflatable_id"      //家族id
        const val FIND_PREMATURE_HEART = "FIND_PREMATURE_HEART"      //是不是曾經搜索到過早產儀
    }

    /**
     * Each environment pairs a display name, a numeric value, a gateway host ending in a slash,
     * and an IM key. The values are not in declaration order (DEV 1, DEV_OUTER_NET 3, TEST_GRAY
     * 2), so match an environment by value, not by ordinal.
     */
    enum class NetType(val typeName: String, val value: Int, val host: String, val imKey:String) {
        DEV("内网测试", 1, "http://192.168.3.183:5555/","YOUR_DEV_IM_APP_KEY"),

        DEV_OUTER_NET("外网测试", 3, "https://test.fetal-gateway.example:5555/","YOUR_DEV_IM_APP_KEY"), //外网测试

        TEST_GRAY("灰度测试", 2, "https://gatewayapi-uat.fetal-gateway.example/","YOUR_IM_APP_KEY"),

        RELEASE("正式环境", 4, "https://gatewayapi.fetal-gateway.example/","YOUR_IM_APP_KEY"),

        PRE_RELEASE("预生产环境", 5, "https://gatewayapi-bg.fetal-gateway.example/","YOUR_IM_APP_KEY");
    }

    object H5Path {
        const val BASE_HOST: String = "https://h5.fetal-gateway.example/"
        const val UAT_BASE_HOST: String = "https://h5-uat.fetal-gateway.example/"
    }

    const val DOWNLOAD_FOLDER_NAME = "DownLoadFile"
    const val DEFAULT_TIME = 10 //短时间默认时间
    const val IM_VOICE = "IMVoice"

    /**
     * 用于创建文件夹
     */
    fun getFileCacheDir(childName: String): File {
        // If getExternalFilesDir returns null, File(null, childName) behaves like File(childName),
        // a path relative to the process working directory.
        val cacheDir = File(MyApplication.instance.getExternalFilesDir("file"), childName)
        if (!cacheDir.exists()) {
            // The result of mkdirs is ignored, so the returned File may still not exist if
            // creation failed.
            cacheDir.mkdirs()
        }
        return cacheDir
    }
}
