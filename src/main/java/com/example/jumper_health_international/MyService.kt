/*
 * Keeps the app in the foreground with a visible notification for as long as this service lives.
 * onCreate builds the notification and, on Android O and later, first registers its channel and
 * ties the builder to it. It then promotes the service with startForeground. The service offers no
 * binding, so it can only be started.
 */
package com.example.jumper_health_international

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat

class MyService : Service() {
    override fun onCreate() {
        super.onCreate()
        Log.e("MyService", "启动服务")
        val builder = NotificationCompat.Builder(applicationContext)
            .setAutoCancel(true)
                // 设置通知的大标题
            .setContentTitle("Jumper Health")
                // 设置通知的小标题
            .setContentText("Jumper Health")
                // 设置通知的小图
            .setSmallIcon(R.mipmap.ic_launcher)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setDefaults(Notification.DEFAULT_ALL)
        // Channels exist only from API 26; on older systems the builder's priority and defaults
        // shape the notification, and setChannelId is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建 通知管理器
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // One fixed id, so a service created again reuses its channel.
            val notificationChannelId = "channelId"
            val notificationChannelName = resources.getString(R.string.app_name) //name
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(notificationChannelId, notificationChannelName, importance)
            //向notification manager 提交channel
            notificationManager.createNotificationChannel(notificationChannel)
            // This id must match the channel registered just above, or the system rejects the
            // notification on API 26 and later.
            builder.setChannelId(notificationChannelId) //为builder 对象设置渠道ID

        }
        //设置打开
        builder.setContentIntent(null)
        //发起通知
        startForeground(222, builder.build())

    }

    /**
     * Returning null refuses binding, so callers must start the service rather than bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
