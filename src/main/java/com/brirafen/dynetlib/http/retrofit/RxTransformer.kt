/*
 * Reusable Rx transformers: one runs the upstream work on io threads and delivers results on the
 * Android main thread, and two unwrap a response envelope into its payload or fail with
 * ApiException. There are two parse transformers because HttpResponse uses Code, Message and Data
 * while DyHttpResponse uses code, message and data.
 */
package com.brirafen.dynetlib.http.retrofit

import com.brirafen.dynetlib.bean.base.DyHttpResponse
import com.brirafen.dynetlib.bean.base.HttpResponse
import com.brirafen.dynetlib.http.execption.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxTransformer {

    /** Subscribes on an io thread and delivers on the main thread. */
    fun <T> applyCommonThreadSchedulers(): ObservableTransformer<T, T> = ObservableTransformer {
        // subscribeOn picks where the request runs and observeOn picks where the downstream
        // callbacks run, so subscribers may touch views.
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Code 200 gives Data (none when Data is null); any other Code fails with ApiException(Code,
     * Message).
     */
    fun <T> dataParseTransformer(): ObservableTransformer<HttpResponse<T>, T> = ObservableTransformer {
        it.flatMap { response ->
            if (response.Code != 200) Observable.error(ApiException(response.Code, response.Message ?: ""))
            else response.Data?.let { data -> Observable.just(data) } ?: Observable.empty()
        }
    }

    /**
     * Same rule for DyHttpResponse: a non-200 code fails with ApiException(code, message or ""),
     * and a 200 with null data completes without emitting.
     */
    fun <T> dataTransformer(): ObservableTransformer<DyHttpResponse<T>, T> = ObservableTransformer {
        it.flatMap { response ->
            if (response.code != 200) Observable.error(ApiException(response.code, response.message ?: ""))
            else response.data?.let { data -> Observable.just(data) } ?: Observable.empty()
        }
    }
}
