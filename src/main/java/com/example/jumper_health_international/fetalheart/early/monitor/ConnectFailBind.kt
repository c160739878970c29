package com.example.jumper_health_international.fetalheart.early.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

/**
 * Same as FetalheartBindOnConnectFail1: submit retries the connection, cancel leaves.
 */
class FetalheartBindOnConnectFail2(private val activity: EarlyHeartMonitorActivity) :
    FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        activity.mADFetalHeart?.connect(activity.mBtDevice)
    }

    override fun onCannel() {
        activity.backActivity()
    }
}
