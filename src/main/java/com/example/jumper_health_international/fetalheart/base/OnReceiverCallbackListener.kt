package com.example.jumper_health_international.fetalheart.base

import android.content.Intent

/**
 * Callback through which BaseBroadcastReceiver passes on each received intent, possibly null.
 */
interface OnReceiverCallbackListener {
    fun receiverUpdate(intent: Intent?)
}
