/*
 * OkHttp interceptor that swaps each response body for a DownloadResponseBody, so reading that
 * body reports byte progress to the given listener.
 */
package com.brirafen.dynetlib.http.download

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 响应拦截器 用于给 OkHttpClient 添加下载进度监听 进度由listener负责回调
 */
internal class DownloadInterceptor(private val listener: DownloadProgressListener) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originResponse = chain.proceed(chain.request())
        return originResponse.newBuilder().body(DownloadResponseBody(originResponse.body(),listener)).build()
    }
}
