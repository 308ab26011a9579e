/*
 * Singleton ApiService that forwards each call unchanged to a delegate, which is built once when
 * the object is first accessed.
 */
package com.solbelix.libnetwork

import com.brirafen.dynetlib.http.DyRequestApi
import com.solbelix.libnetwork.bean.HttpResponse
import com.solbelix.libnetwork.bean.UserInfo

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

object DownLoadHelper : ApiService {
    private val delegate: ApiService

    init {
        // DyRequestApi.create receives the interface, the base URL, a logging interceptor at BASIC
        // level and false as its final flag. BASIC logs request and response lines.
        delegate = DyRequestApi.INSTANCE.create(
            ApiService::class.java, "https://signinapp.example",
            arrayOf<Interceptor>(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)), false
        )
    }

    override suspend fun userLogin(body: RequestBody): HttpResponse<UserInfo> = delegate.userLogin(body)
    override suspend fun getPhoneByPersonCode(body: RequestBody): HttpResponse<HashMap<String, String?>> = delegate.getPhoneByPersonCode(body)
    override suspend fun addOpenDoorRecord(body: RequestBody): HttpResponse<Any> = delegate.addOpenDoorRecord(body)
}
