/*
 * Retrofit endpoints of the IoT platform. Each one POSTs a prebuilt RequestBody and returns an
 * Observable of an IotResponse envelope, which IotRxTransformer.dataParseTransformer can unwrap
 * into its Data, or into an ApiException for a non-200 code.
 */
package com.brirafen.dynetlib.iot.api

import com.brirafen.dynetlib.bean.base.IotResponse
import com.brirafen.dynetlib.bean.result.IotBaseResult
import com.brirafen.dynetlib.bean.result.IotGetConfigResult
import com.brirafen.dynetlib.bean.result.IotGetDataResult
import com.brirafen.dynetlib.bean.result.IotHeartResult
import com.brirafen.dynetlib.bean.result.IotInitResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface IotApiService {
    /**
     * The paths have no leading slash, so Retrofit resolves them against the base URL's path,
     * which must end with "/".
     */
    @POST("iot/init")
    fun linkIotInit(@Body body: RequestBody): Observable<IotResponse<IotInitResult>>

    @POST("iot/heart")
    fun linkIotHeart(@Body body: RequestBody): Observable<IotResponse<IotHeartResult>>

    /**
     * status, setData and setConfig all answer with the same IotBaseResult payload.
     */
    @POST("iot/status")
    fun linkIotStatus(@Body body: RequestBody): Observable<IotResponse<IotBaseResult>>

    @POST("iot/setData")
    fun linkIotSetData(@Body body: RequestBody): Observable<IotResponse<IotBaseResult>>

    @POST("iot/getData")
    fun linkIotGetData(@Body body: RequestBody): Observable<IotResponse<IotGetDataResult>>

    @POST("iot/setConfig")
    fun linkIotSetConfig(@Body body: RequestBody): Observable<IotResponse<IotBaseResult>>

    @POST("iot/getConfig")
    fun linkIotGetConfig(@Body body: RequestBody): Observable<IotResponse<IotGetConfigResult>>
}
