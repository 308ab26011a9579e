/*
 * Runs the wrapped Retrofit call synchronously and returns only the response body, which Retrofit
 * leaves null for non-2xx responses.
 */
package com.brirafen.dynetlib.http.stringcalladapter

import java.io.IOException
import retrofit2.Call

class CustomCall<R>(private val call: Call<R>) {


    @Throws(IOException::class)
    fun get(): R? {
        val response = call.execute()
        return response.body()
    }
}
