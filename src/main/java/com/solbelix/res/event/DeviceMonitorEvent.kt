/*
 * Event carrying whether a device monitor is closed, default false.
 */
package com.solbelix.res.event

class DeviceMonitorEvent(var isClose: Boolean = false)
