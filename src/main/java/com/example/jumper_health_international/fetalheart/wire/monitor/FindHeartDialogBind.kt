/*
 * Implements FindHeartFragment.FindHeartBind, holding an isCancel flag; its onSubmit takes no
 * action.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor

import com.example.jumper_health_international.fetalheart.early.fragment.FindHeartFragment

class FindHeartDialogBind internal constructor(private val isCancel: Boolean) : FindHeartFragment.FindHeartBind {
    override fun onSubmit() {

    }
}
