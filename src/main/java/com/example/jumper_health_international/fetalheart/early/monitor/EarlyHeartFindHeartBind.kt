/*
 * FindHeartFragment callback that starts the activity's discovery on submit, unless the instance
 * was built with isCancel true.
 */
package com.example.jumper_health_international.fetalheart.early.monitor

import com.example.jumper_health_international.fetalheart.early.fragment.FindHeartFragment

class EarlyHeartFindHeartBind(private val isCancel:Boolean,private val activity: EarlyHeartMonitorActivity): FindHeartFragment.FindHeartBind {
    override fun onSubmit() {
       // isCancel is fixed at construction, so each instance behaves the same on every submit.
       if(!isCancel){
           activity.startDiscovery()
       }
    }

}
