/*
 * Heartbeat payload saying whether a time sync is wanted.
 */
package com.brirafen.dynetlib.bean.mqtt

class HeartBean(var needTimeSync: Boolean)
