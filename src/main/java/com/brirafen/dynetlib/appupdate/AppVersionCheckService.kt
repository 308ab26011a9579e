/*
 * Retrofit call that POSTs a prepared body to a full URL and parses the answer as HttpResponse
 * wrapping AppUpdateBean, delivered as an RxJava Observable.
 */
package com.brirafen.dynetlib.appupdate

import com.brirafen.dynetlib.bean.base.HttpResponse
import com.brirafen.dynetlib.bean.request.AppUpdateBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface AppVersionCheckService {
    @POST
    fun getAppVersionStatus(@Url url: String, @Body body: RequestBody): Observable<HttpResponse<AppUpdateBean>>
}
