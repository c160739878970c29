/*
 * Handles a connect-failure FetalheartBindDialog: submit retries connecting to the activity's
 * mBtDevice through mADFetalHeart, doing nothing if that is null, and cancel calls backActivity.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

class ConnectFailExitBind internal constructor(private val activity: WireHeartMonitorActivity) : FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        activity.mADFetalHeart?.connect(activity.mBtDevice)
    }

    override fun onCancel() {
        activity.backActivity()
    }
}
