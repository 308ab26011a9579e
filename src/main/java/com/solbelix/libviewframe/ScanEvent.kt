package com.solbelix.libviewframe

/**
 * 扫码结果事件（EventBus）
 */
class ScanEvent(val code: String)
