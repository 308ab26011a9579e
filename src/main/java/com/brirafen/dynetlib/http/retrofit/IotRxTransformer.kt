/*
 * Rx transformers for IoT calls: one reuses the common io/main-thread schedulers, and the other
 * unwraps an IotResponse into its Data or an ApiException.
 */
package com.brirafen.dynetlib.http.retrofit

import com.brirafen.dynetlib.bean.base.IotResponse
import com.brirafen.dynetlib.http.execption.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

object IotRxTransformer {

    fun <T> applyIotThreadSchedulers(): ObservableTransformer<T, T> = RxTransformer.applyCommonThreadSchedulers()

    /** Code 200 gives Data (none when Data is null); any other Code fails with ApiException. */
    fun <T> dataParseTransformer(): ObservableTransformer<IotResponse<T>, T> = ObservableTransformer {
        // flatMap turns each response into one item, an error or nothing; a 200 with null Data
        // only completes, so onNext never runs.
        it.flatMap { response ->
            if (response.Code != 200) Observable.error(ApiException(response.Code, response.Message ?: ""))
            else response.Data?.let { data -> Observable.just(data) } ?: Observable.empty()
        }
    }
}
