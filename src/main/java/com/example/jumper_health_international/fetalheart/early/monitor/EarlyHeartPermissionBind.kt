/*
 * Dialog callback where submitting leaves through the activity's backActivity and cancelling does
 * nothing.
 */
package com.example.jumper_health_international.fetalheart.early.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

class EarlyHeartPermissionBind(private val activity: EarlyHeartMonitorActivity) : FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        activity.backActivity()
    }

    /**
     * Left empty, so cancel triggers no action on the activity.
     */
    override fun onCancel() {
    }
}
