/*
 * Device status values as strings, each "0" when not given.
 */
package com.brirafen.dynetlib.bean.mqtt

class DeviceStatusBean(
    var cameraSta: String = "0",
    var boardSta: String = "0",
    var voltage: String = "0",
    var temperature: String = "0"
)
