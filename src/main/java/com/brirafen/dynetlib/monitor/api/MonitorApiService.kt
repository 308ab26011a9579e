/*
 * Retrofit endpoints that upload monitor events to two different paths.
 */
package com.brirafen.dynetlib.monitor.api

import com.brirafen.dynetlib.bean.base.HttpResponse
import com.brirafen.dynetlib.bean.result.MonitorEventResult
import com.brirafen.dynetlib.bean.result.StarMonitorResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface MonitorApiService {
    @POST("api/monitor/upload")
    fun uploadMonitorEvents(@Body body: RequestBody): Observable<HttpResponse<MonitorEventResult>>

    /**
     * This call returns StarMonitorResult directly rather than an HttpResponse envelope, so
     * RxTransformer.dataParseTransformer cannot be applied to it.
     */
    @POST("api/v1/monitor/upload")
    fun uploadMonitorEventsToStar(@Body body: RequestBody): Observable<StarMonitorResult>
}
