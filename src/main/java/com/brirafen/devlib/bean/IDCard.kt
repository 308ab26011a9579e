package com.brirafen.devlib.bean

/**
 * One card read from the ID-card reader: holder's name, ID number and the raw photo data.
 */
class IDCard(var name: String, var idCardNo: String, var wlt: ByteArray?)
