/*
 * Device property report. Every value, from cpu and ram to the statuses and version, is carried as
 * a non-null string.
 */
package com.brirafen.dynetlib.bean.mqtt

class PropertyBean(
    var cpu: String,
    var ram: String,
    var rom: String,
    var cameraStatus: String,
    var boardStatus: String,
    var scannerStatus: String,
    var net: String,
    var lockStatus: String,
    var doorStatus: String,
    var sdCard: String,
    var power: String,
    var voltage: String,
    var temperature: String,
    var version: String
)
