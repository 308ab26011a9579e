/*
 * Creates an implementation of the service interface cls through RetrofitManager, which builds a
 * new Retrofit and client on each call.
 */
package com.brirafen.dynetlib.http.retrofit

import okhttp3.Interceptor

object FunApi {

    @JvmStatic
    fun <T> getApiService(cls: Class<T>, baseUrl: String, timeOut: Long,
                          list: List<Interceptor?>?, useCoroutines: Boolean = false): T {
        return RetrofitManager.getRetrofit(baseUrl, timeOut, list, useCoroutines).create(cls)
    }

}
