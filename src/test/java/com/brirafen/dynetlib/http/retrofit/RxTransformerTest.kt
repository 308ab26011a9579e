/*
 * Checks how dataParseTransformer turns an HttpResponse into a stream. Code 4001 becomes an
 * ApiException carrying that Code as resultCode and the Message as its message. Code 200 emits
 * Data, or completes with no items when Data is null.
 */
package com.brirafen.dynetlib.http.retrofit

import com.brirafen.dynetlib.bean.base.HttpResponse
import com.brirafen.dynetlib.http.execption.ApiException
import io.reactivex.Observable
import org.junit.Test

class RxTransformerTest {

    /**
     * The message is derived from the code, so 4001 gives "msg4001" and the assert can check it.
     */
    private fun response(code: Int, data: String?) = HttpResponse<String>().apply {
        Code = code; Message = "msg$code"; Data = data
    }

    @Test
    fun failureCodeBecomesApiExceptionWithCodeAndMessage() {
        Observable.just(response(4001, "x")).compose(RxTransformer.dataParseTransformer<String>()).test()
            .assertError { it is ApiException && it.resultCode == 4001 && it.message == "msg4001" }
    }

    @Test
    fun successGivesDataAndNullDataGivesNothing() {
        Observable.just(response(200, "d")).compose(RxTransformer.dataParseTransformer<String>()).test()
            .assertResult("d")
        // Null Data must complete without emitting, because RxJava streams cannot carry null
        // items.
        Observable.just(response(200, null)).compose(RxTransformer.dataParseTransformer<String>()).test()
            .assertResult()
    }
}
