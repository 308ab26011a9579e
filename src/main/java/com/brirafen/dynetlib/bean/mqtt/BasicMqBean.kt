/*
 * Message header fields: message id, method name and timestamp.
 */
package com.brirafen.dynetlib.bean.mqtt

class BasicMqBean(var mid: String?, var method: String?, var timestamp: Long)
