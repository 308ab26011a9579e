/*
 * Receives either a result of type T or an error code with its message.
 */
package com.brirafen.dynetlib.http.callback

interface OnResultCallBack<T> {
    fun onSuccess(t: T)

    fun onError(code: Int, errorMsg: String)
}
