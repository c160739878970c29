/*
 * Mutable data holder for five strings that describe the app, its operating system and the device.
 */
package com.example.jumper_health_international.fetalheart.bean

data class DeviceInformation(
    var appVersion: String="",
    var sysVersion: String="",
    var sysName: String="",
    var bundleId: String="",
    var deviceName: String="",
)
