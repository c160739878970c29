/*
 * Handles the two buttons of a FetalheartBindDialog: cancel always calls sureToStop with the exit
 * state from getEXIT_STATE_SAVE_UPLOAD, and submit does the same only when heartSetOut is true.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor

import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

class Above30SecondBind internal constructor(private val heartSetOut: Boolean, private val activity: WireHeartMonitorActivity) :
    FetalheartBindDialog.FetalheartBind {
    override fun onSubmit() {
        if (heartSetOut) {
            activity.sureToStop(activity.getEXIT_STATE_SAVE_UPLOAD())
        }
    }

    override fun onCancel() {
        activity.sureToStop(activity.getEXIT_STATE_SAVE_UPLOAD())
    }
}
