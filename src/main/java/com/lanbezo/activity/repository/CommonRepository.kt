/*
 * Builds request bodies from BaseRequest.getBaseParams() and calls HttpApiHelper endpoints for
 * login, phone lookup by person code, and recording a door opening. Login encodes the password
 * together with the phone and wraps the params through DiyiSignUtils and CreateRequest. The other
 * two calls add StationId from the stored user's first station and go through
 * BaseRequest.getRequestBody with the saved token. Each method returns the response's Data.
 */
package com.lanbezo.activity.repository

import com.brirafen.dynetlib.params.CreateRequest
import com.brirafen.dynetlib.params.DiyiSignUtils
import com.lanbezo.MyApplication
import com.solbelix.libnetwork.HttpApiHelper
import com.solbelix.libnetwork.bean.HttpResponse
import com.solbelix.libnetwork.bean.UserInfo
import okhttp3.RequestBody

class CommonRepository {

    suspend fun doLogin(phone: String, password: String): UserInfo {
        val passEncoding = DiyiSignUtils.encodePassword(phone, password)
        val createRequest = BaseRequest.getBaseParams()
        // Any TenantID in the base params is removed for login only; the other two calls send it
        // unchanged.
        createRequest.remove("TenantID")
        createRequest["Phone"] = phone
        createRequest["Password"] = passEncoding
        val createRequestBody: RequestBody = CreateRequest.createRequestBody(
            CreateRequest.createRequest(
                DiyiSignUtils.addSignMD5(
                    createRequest, ""
                )
            )
        )
        val httpResponse: HttpResponse<UserInfo> = HttpApiHelper.userLogin(createRequestBody)
        // A null Data throws NullPointerException instead of returning.
        return httpResponse.Data!!
    }

    suspend fun getPhoneByPersonCode(personCode: String): HashMap<String, String?> {
        val createRequest = BaseRequest.getBaseParams()
        // With no logged-in user, StationId is left out and the request is still sent.
        if (MyApplication.get().getUserInfo() != null) {
            val userInfo = MyApplication.get().getUserInfo()!!
            createRequest["StationId"] = userInfo.stationFirst.stationId
        }
        createRequest["ExclusiveCode"] = personCode
        val requestBody: RequestBody =
            BaseRequest.getRequestBody(createRequest, MyApplication.get().getToken())
        val httpResponse: HttpResponse<HashMap<String, String?>> =
            HttpApiHelper.getPhoneByPersonCode(requestBody)
        return httpResponse.Data!!
    }

    suspend fun addOpenDoorRecord(personCode: String, mobile: String): Any {
        val createRequest = BaseRequest.getBaseParams()
        if (MyApplication.get().getUserInfo() != null) {
            val userInfo = MyApplication.get().getUserInfo()!!
            createRequest["StationId"] = userInfo.stationFirst.stationId
        }
        createRequest["UserCode"] = personCode
        createRequest["Mobile"] = mobile
        createRequest["Remark"] = ""
        createRequest["Type"] = 1
        val requestBody: RequestBody =
            BaseRequest.getRequestBody(createRequest, MyApplication.get().getToken())
        val httpResponse: HttpResponse<Any> = HttpApiHelper.addOpenDoorRecord(requestBody)
        return httpResponse.Data!!
    }
}
