/*
 * Listener for a FetalheartBindDialog: submit asks mADFetalHeart to connect to mBtDevice again,
 * and is skipped when it is null; cancel calls backActivity.
 */
package com.example.jumper_health_international.fetalheart.early.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

/**
 * Same as ConnectFailRecordingBind: submit retries the connection, cancel leaves.
 */
class ConnectFailBind(private val activity: EarlyHeartMonitorActivity) :
    FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        activity.mADFetalHeart?.connect(activity.mBtDevice)
    }

    override fun onCancel() {
        activity.backActivity()
    }
}
