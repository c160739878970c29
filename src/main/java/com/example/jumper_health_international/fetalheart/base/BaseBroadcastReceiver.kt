/*
 * Broadcast receiver that forwards each received intent, possibly null, to its listener; a null
 * listener drops it.
 */
package com.example.jumper_health_international.fetalheart.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BaseBroadcastReceiver(var listener: OnReceiverCallbackListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.receiverUpdate(intent)
    }
}
