/*
 * Retrofit endpoint that POSTs to router/list and returns a RouterResponse of ServiceModel.
 */
package com.brirafen.dynetlib.monitor.api

import com.brirafen.dynetlib.bean.router.RouterResponse
import com.brirafen.dynetlib.bean.router.ServiceModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface RouterApiService {
    @POST("router/list")
    fun getRealmNameList(@Body body: RequestBody): Observable<RouterResponse<ServiceModel>>
}
