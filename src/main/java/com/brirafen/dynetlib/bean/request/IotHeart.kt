/*
 * IoT heartbeat request carrying a timestamp in the field Timestamp.
 */
package com.brirafen.dynetlib.bean.request

class IotHeart(var Timestamp: Long)
