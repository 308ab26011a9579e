package com.brirafen.dynetlib.bean.router

/** code 0 or 200 means success. */
class RouterResponse<T> {
    var code = 0
    var data: T? = null
}
