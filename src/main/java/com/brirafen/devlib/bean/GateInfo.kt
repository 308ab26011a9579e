package com.brirafen.devlib.bean

/**
 * One gate lock pair as the board reports it (GateCmdUtils.CMD_DEVICE_INFO).
 */
data class GateInfo(
    val devDesk: Int,
    val isInsideOpen: Boolean,
    val isOutsideOpen: Boolean,
    val isAlwaysOpen: Boolean
)
