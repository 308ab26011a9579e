package com.brirafen.dynetlib.bean.base

/**
 * Server answer {"code":200,"message":"ok","data":...}; code 200 means success.
 */
class DyHttpResponse<T> {
    var code = 0
    var message: String? = null
    var data: T? = null
}
