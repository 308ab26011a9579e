/*
 * Receives only a successful result of type T; there is no error callback.
 */
package com.brirafen.dynetlib.http.callback

interface OnSubscribeBack<T> {
    fun onSuccess(t: T)
}
