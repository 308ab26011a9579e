/*
 * Bundles a device serial, password and version as non-null strings.
 */
package com.brirafen.dynetlib.bean.request

data class DeviceInfo (
    var DeviceSn: String,
    var DevicePassword: String,
    var Version: String,
)
