/*
 * Adapts RxJava Observer events to OnSubscribeBack by passing each item to onSuccess and keeping
 * the Disposable so that unSubscribe can cancel the request.
 */
package com.brirafen.dynetlib.http.subscriber

import com.brirafen.dynetlib.http.callback.OnSubscribeBack
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description 基类网络请求订阅者
 */
abstract class BaseSubscriber<T> : Observer<T>, OnSubscribeBack<T> {
    private var mDisposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        // 网络请求链接后可在这里加入加载框显示
        mDisposable = d
    }


    override fun onNext(t: T) {
        // 网络请求数据没有任何问题
        onSuccess(t)
    }

    /**
     * Errors and completion are ignored here, so a subclass must override these to react to
     * failures.
     */
    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

    /**
     * 取消订阅
     */
    fun unSubscribe() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable?.dispose()
        }
    }
}
