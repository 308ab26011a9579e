/*
 * Retrofit interface for three suspending POST calls. Each takes a prebuilt RequestBody and
 * returns an HttpResponse envelope whose Data getter throws unless Code is 200.
 */
package com.solbelix.libnetwork

import com.solbelix.libnetwork.bean.HttpResponse
import com.solbelix.libnetwork.bean.UserInfo

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * - ```用户进行登陆```
     * @param body String="{\"UserCode\":\"<user>\",\"Password\":\"<password>\",\"MacCode\":\"<mac>\"}"
     * @return HttpResponse<UserInfo>
     */
    @POST("User/Login")
    suspend fun userLogin(@Body body: RequestBody): HttpResponse<UserInfo>

    /**
     * ```根据条码获取手机号```
     */
    @POST("Station/SelMobileByExclusiveCode")
    suspend fun getPhoneByPersonCode(@Body body: RequestBody): HttpResponse<HashMap<String, String?>>

    /**
     * 插入🆔卡开门记录
     */
    @POST("/Station/InsertExclusiveCodeScanHistory")
    suspend fun addOpenDoorRecord(@Body body: RequestBody): HttpResponse<Any>
}
