/*
 * Turns RxJava Observer events into OnResultCallBack calls. Each emitted item goes to onSuccess.
 * Each error becomes a numeric code and a user-facing message passed to onError(code, message).
 * Errors that mean the login has expired also call DyRequestApi.INSTANCE.jwtTokenExpired(). The
 * Disposable kept from onSubscribe lets unSubscribe cancel the request.
 */
package com.brirafen.dynetlib.http.subscriber

import android.net.ParseException
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.callback.OnResultCallBack
import com.brirafen.dynetlib.http.execption.ApiException
import com.google.gson.JsonParseException
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import java.io.EOFException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import org.json.JSONException

/**
 * Description 请求订阅者
 */
abstract class BaseHttpSubscriber<T> : Observer<T>, OnResultCallBack<T> {
    private var mDisposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
    }

    override fun onComplete() {

    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    /**
     * Each error inside a CompositeException is handled separately, so onError(code, message) and
     * jwtTokenExpired can run more than once for one failure.
     */
    override fun onError(e: Throwable) {

        if (e is CompositeException) {
            for (throwable in e.exceptions) {
                dealWithException(throwable)
            }
        } else {
            dealWithException(e)
        }
    }

    /**
     * 统一处理异常
     */
    private fun dealWithException(e: Throwable) {
        // Branch order matters: ConnectException is a SocketException, so a refused connection
        // currently gets 5002 rather than 5003.
        if (e is ApiException) {
            onError(e.resultCode, e.message)
            if (e.resultCode == 4001) {
                DyRequestApi.INSTANCE.jwtTokenExpired()
            }
        } else if (e is HttpException) {
            if (e.code() == 401) {
                onError(4001, "登录状态过期,请重新登录")
                DyRequestApi.INSTANCE.jwtTokenExpired()
            } else {
                // Any other HTTP status, for example 500, is reported as a network failure with
                // code 5002.
                onError(5002, "请求失败,请检查您的网络状态")
            }
        } else if (e is ConnectException || e is UnknownHostException) {  //均视为网络错误
            onError(5002, "请求失败,请检查您的网络状态")
        } else if (e is InterruptedIOException) { //连接超时
            onError(5003, "请求超时,请稍后重试")
        } else if (e is SocketException) { //连接超时
            onError(5003, "请求超时,请稍后重试")
        } else if (e is JsonParseException || e is JSONException
                || e is ParseException) {  //解析错误
            onError(5004, "请求数据出错,请稍后重试")
        } else if (e is EOFException) {
            onError(5004, "请求异常,请稍后重试")
        } else if (e is IllegalStateException) {
            onError(5004,"请求数据出错,请稍后重试")
        } else {
            // Errors that match no branch get code 5004 with their message, or with the class name
            // when the message is null.
            onError(5004,e.message ?: e.javaClass.name)

        }
    }

    //解绑
    fun unSubscribe() {
        // Before onSubscribe runs, mDisposable is null, so an early call does nothing, and calls
        // after disposal also do nothing.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable?.dispose()
        }
    }


}
