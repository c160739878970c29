/*
 * Dialog callback for a denied permission: submit calls the activity's backActivity, while cancel
 * does nothing.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

class PermissionDeniedBind internal constructor(private val activity: WireHeartMonitorActivity) : FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        activity.backActivity()
    }

    override fun onCancel() {

    }
}
