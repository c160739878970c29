/*
 * Dialog callback that, on submit, asks the activity's mADFetalHeart to connect to mBtDevice
 * again, which is skipped when it is null; on cancel it calls backActivity.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

class ConnectFailReconnectBind internal constructor(private val activity: WireHeartMonitorActivity) :
    FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        activity.mADFetalHeart?.connect(activity.mBtDevice)
    }

    override fun onCancel() {
        activity.backActivity()
    }
}
