/*
 * A Function3 singleton that forwards its inflater, parent and attach flag to
 * ActivityEarlyHeartMonitorBinding.inflate. This lets binding creation be passed wherever a
 * (LayoutInflater, ViewGroup?, Boolean) -> binding function is expected.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor

import android.view.LayoutInflater
import android.view.ViewGroup

import com.example.jumper_health_international.databinding.ActivityEarlyHeartMonitorBinding

internal object ActivityEarlyHeartMonitorBindingInflater :
    Function3<
        LayoutInflater, ViewGroup?, Boolean, ActivityEarlyHeartMonitorBinding> {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityEarlyHeartMonitorBinding {
        return ActivityEarlyHeartMonitorBinding.inflate(inflater, parent, attachToParent)
    }
}
