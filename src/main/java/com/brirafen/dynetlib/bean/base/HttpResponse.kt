package com.brirafen.dynetlib.bean.base

/**
 * Server answer {"Code":200,"Message":"ok","Data":...}; Code 200 means success.
 */
class HttpResponse<T> {
    var Code = 0
    var Message: String? = null
    var Data: T? = null
}
