package com.brirafen.dynetlib.bean.base

/**
 * IoT answer {"Code":200,"Message":"ok","Data":...}; Code 200 means success.
 */
class IotResponse<T> {
    var Code = 0
    var Message: String? = null
    var Data: T? = null
}
