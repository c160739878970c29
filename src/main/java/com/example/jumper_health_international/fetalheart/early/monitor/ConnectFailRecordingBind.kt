/*
 * Dialog callback that, on submit, asks the activity's mADFetalHeart to connect to mBtDevice and,
 * on cancel, calls backActivity.
 */
package com.example.jumper_health_international.fetalheart.early.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

class ConnectFailRecordingBind(private val activity: EarlyHeartMonitorActivity) :
    FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        // Does nothing when mADFetalHeart is null.
        activity.mADFetalHeart?.connect(activity.mBtDevice)
    }

    override fun onCancel() {
        activity.backActivity()
    }
}
