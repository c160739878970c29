/*
 * A broadcast receiver whose onReceive has an empty body, plus a static helper that builds a
 * notification on the "messages" channel. The notification uses the app name as its title and the
 * given text as its body, and tapping it fires the supplied PendingIntent.
 */
package com.example.jumper_health_international.fetalheart.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.example.jumper_health_international.R;

public class MyReceiver extends BroadcastReceiver {

    /**
     * 构建通知栏消息
     */
    public static Notification getNotification(Context context, PendingIntent pendingIntent, String msgs, int notificationId, boolean autoCancel, boolean isNeedSound) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "messages").setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis()).setAutoCancel(autoCancel) // 设置这个标志当用户单击面板就可以让通知将自动取消
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(msgs);

        Notification notification = mBuilder.build();

        // The defaults flags are OR-ed onto the already built Notification. Lights and vibration
        // are always added, and sound only when isNeedSound is true.
        if (isNeedSound) {
            // 通知音乐
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // 通知闪灯
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // 通知震动
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The notification is only built here, not posted, so the caller must hand it to the
        // notification manager.
        return notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
