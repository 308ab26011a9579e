/*
 * Time-sync answer: the device's send time plus the server's receive and send times.
 */
package com.brirafen.dynetlib.bean.mqtt

class NtpResult(var deviceSendTime: Long, var serverRecvTime: Long, var serverSendTime: Long)
