package com.brirafen.devlib.gate

/**
 * The gate board's own messages. On the wire a message is its position here + 1 (GateCmdUtils).
 */
enum class GateMessageEnum(val type: String) {
    LEFT_PASS("left_pass"),
    RIGHT_PASS("right_pass"),
    LEFT_PASS_OUT_TIME("left_pass_out_time"),
    RIGHT_PASS_OUT_TIME("right_pass_out_time"),
    LEFT_PASSING_OUT_TIME("left_passing_out_time"),
    RIGHT_PASSING__OUT_TIME("right_passing__out_time"),
    LEFT_RETROGRADE("left_retrograde"),
    RIGHT_RETROGRADE("right_retrograde"),
    LEFT_TRAILING("left_trailing"),
    RIGHT_TRAILING("right_trailing"),
    ILLEGAL_PASS("illegal_pass")
}
