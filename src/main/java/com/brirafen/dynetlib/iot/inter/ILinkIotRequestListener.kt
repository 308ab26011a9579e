/*
 * Receives one IoT request's result, or an error code with its message.
 */
package com.brirafen.dynetlib.iot.inter

interface ILinkIotRequestListener<T> {
    fun onSuccess(t: T)

    fun onError(code: Int, errorMsg: String)
}
