package com.example.jumper_health_international.fetalheart.early.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

class FetalheartBindOnConnectFail1(private val activity: EarlyHeartMonitorActivity) :
    FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        // Retries the same device; does nothing when mADFetalHeart is null.
        activity.mADFetalHeart?.connect(activity.mBtDevice)
    }

    override fun onCannel() {
        activity.backActivity()
    }
}
