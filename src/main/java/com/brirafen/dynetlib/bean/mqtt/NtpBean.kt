/*
 * Time-sync request carrying the device's send time.
 */
package com.brirafen.dynetlib.bean.mqtt

class NtpBean(var deviceSendTime: Long)
