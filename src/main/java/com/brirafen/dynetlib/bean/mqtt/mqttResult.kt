/*
 * Result payload carrying only a numeric code.
 */
package com.brirafen.dynetlib.bean.mqtt

class mqttResult(var code: Int)
