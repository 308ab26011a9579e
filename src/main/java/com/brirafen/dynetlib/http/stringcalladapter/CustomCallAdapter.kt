/*
 * Retrofit call adapter that wraps each Call in a CustomCall and reports the type it was built
 * with as the response type.
 */
package com.brirafen.dynetlib.http.stringcalladapter

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class CustomCallAdapter(private val type: Type) : CallAdapter<Any, CustomCall<Any>> {
    override fun responseType(): Type = type

    override fun adapt(call: Call<Any>): CustomCall<Any> = CustomCall(call)
}
