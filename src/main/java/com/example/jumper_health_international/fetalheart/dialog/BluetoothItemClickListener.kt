/*
 * A callback that receives a selected Bluetooth device together with its position in a list.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.bluetooth.BluetoothDevice

interface BluetoothItemClickListener {
    fun itemClick(order: BluetoothDevice, position: Int)
}
