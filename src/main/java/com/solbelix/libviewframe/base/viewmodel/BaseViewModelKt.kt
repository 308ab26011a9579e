package com.solbelix.libviewframe.base.viewmodel

/**
 * 错误码
 * 5000 未知错误
 * 5001 网络连接失败
 * 5002 网络请求超时
 * 5003 数据解析错误
 */
const val ERROR_CONNECT = 5001
const val ERROR_TIMEOUT = 5002
const val ERROR_DATA = 5003
/**
 * Used for any other exception, but only if it has a message.
 */
const val ERROR_UNKNOWN = 5000
