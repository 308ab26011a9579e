/*
 * Retrofit call that fetches any URL as a streamed body, so a large file need not fit in memory.
 */
package com.brirafen.dynetlib.appupdate

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AppDownloadService {
    @Streaming
    @GET
    fun downLoadFile(@Url url: String): Observable<ResponseBody>
}
