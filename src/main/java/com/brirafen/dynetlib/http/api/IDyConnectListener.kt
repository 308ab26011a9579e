package com.brirafen.dynetlib.http.api

interface IDyConnectListener {
    /** The JWT has expired (HTTP 401 or code 4001). */
    fun onInitExpired()

    /** The server address to use has changed to baseUrl. */
    fun onServerExpired(baseUrl: String)
}
