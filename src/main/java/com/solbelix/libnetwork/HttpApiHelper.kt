package com.solbelix.libnetwork

import com.brirafen.dynetlib.http.DyRequestApi
import com.solbelix.libnetwork.bean.HttpResponse
import com.solbelix.libnetwork.bean.UserInfo

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

object HttpApiHelper : ApiService {

    private val delegate: ApiService

    init {
        // Built once, on first access to the object. Passes true as the final create flag where
        // DownLoadHelper passes false. Each override forwards its body unchanged to the delegate.
        // Its base URL is the default and current server address, which failover starts from.
        delegate = DyRequestApi.INSTANCE.createBasicUrl(
            ApiService::class.java, "https://signinapp.example", true,
            arrayOf<Interceptor>(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)), true
        )
    }

    override suspend fun userLogin(body: RequestBody): HttpResponse<UserInfo> = delegate.userLogin(body)
    override suspend fun getPhoneByPersonCode(body: RequestBody): HttpResponse<HashMap<String, String?>> = delegate.getPhoneByPersonCode(body)
    override suspend fun addOpenDoorRecord(body: RequestBody): HttpResponse<Any> = delegate.addOpenDoorRecord(body)
}
