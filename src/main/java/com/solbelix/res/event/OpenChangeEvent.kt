/*
 * Event carrying the new open-door orientation flag.
 */
package com.solbelix.res.event

data class OpenChangeEvent(var openDoorOrientation: Boolean)
