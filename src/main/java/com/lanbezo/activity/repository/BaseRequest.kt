package com.lanbezo.activity.repository

import com.brirafen.dynetlib.params.CreateRequest
import com.brirafen.dynetlib.params.DiyiSignUtils
import com.lanbezo.MyApplication
import okhttp3.RequestBody

/**
 * The parameters every app-server request starts from, and the signed JSON body it is sent as.
 */
object BaseRequest {

    fun getBaseParams(): MutableMap<String, Any> = mutableMapOf(
        "TenantID" to (MyApplication.get().getTenantID() ?: ""),
        "Timestamp" to System.currentTimeMillis() / 1000,
        "Nonce" to DiyiSignUtils.getRandomStringByLength(16)
    )

    /**
     * Signs the parameters with the user's token as the key.
     */
    fun getRequestBody(params: MutableMap<String, Any>, token: String?): RequestBody =
        CreateRequest.createRequestBody(CreateRequest.createRequest(DiyiSignUtils.addSignMD5(params, token ?: "")))
}
