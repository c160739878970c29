/*
 * Function type matching the generated binding's inflate(inflater, parent, attachToParent)
 * signature for the early heart monitor layout.
 */
package com.example.jumper_health_international.fetalheart.early.monitor

import android.view.LayoutInflater
import android.view.ViewGroup
import com.example.jumper_health_international.databinding.ActivityEarlyHeartMonitorBinding

typealias EarlyHeartMonitorBindingInflater = (LayoutInflater, ViewGroup?, Boolean) -> ActivityEarlyHeartMonitorBinding
