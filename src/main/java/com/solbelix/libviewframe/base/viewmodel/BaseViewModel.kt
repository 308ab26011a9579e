/*
 * Runs ViewModel work in viewModelScope coroutines and turns failures into an error code and
 * message. launch can post ShowProgress to mStateLiveData before the block and DismissProgress
 * after it or after any exception. Cancellation goes to the cancel callback, and other exceptions
 * go to onError. onError maps the exception type to a code above plus a string resource and passes
 * both to showError, which calls the caller's error callback or shows a toast when none is given.
 */
package com.solbelix.libviewframe.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.solbelix.libbasic.BaseApplication
import com.solbelix.libbasic.util.ToastUtils
import com.solbelix.libnetwork.base.ApiException
import com.solbelix.libviewframe.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 错误码
 * 5000 未知错误
 * 5001 网络连接失败
 * 5002 网络请求超时
 * 5003 数据解析错误
 */
const val ERROR_CONNECT = 5001
const val ERROR_TIMEOUT = 5002
const val ERROR_DATA = 5003
const val ERROR_UNKNOWN = 5000

open class BaseViewModel : ViewModel() {
    /**
     * The view observes this for progress events. launch assigns .value, which LiveData accepts
     * only on the main thread, and that thread is the default dispatcher of viewModelScope.
     */
    val mStateLiveData = MutableLiveData<StateActionEvent>()

    /**
     * @param block 运行再协程中的代码块
     * @param error 错误信息回调
     * @param cancel 取消异常
     * @return 协程Job
     */
    protected fun launch(
        block: suspend () -> Unit,
        error: (suspend (code: Int, message: String) -> Unit)? = null,
        cancel: (suspend (e: Exception) -> Unit)? = null,
        isShow: Boolean = false,
        message: String? = null,
        isCancelable: Boolean = false
    ): Job {
        // The Job belongs to viewModelScope, so it is cancelled when the ViewModel is cleared.
        return viewModelScope.launch {
            try {
                if (isShow) mStateLiveData.value = ShowProgress(message, isCancelable)
                block()
                // This line is skipped when block throws, so each catch branch dismisses the
                // progress itself.
                if (isShow) mStateLiveData.value = DismissProgress
            } catch (e: Exception) {
                when (e) {
                    is CancellationException -> {
                        if (isShow) mStateLiveData.value = DismissProgress
                        cancel?.invoke(e)
                    }
                    else -> {
                        if (isShow) mStateLiveData.value = DismissProgress
                        onError(e, error)
                    }
                }
            }
        }
    }

    protected fun <T> async(block: suspend () -> T): Deferred<T> {
        // There is no error handling here; a failure in block surfaces when the caller awaits the
        // result.
        return viewModelScope.async { block() }
    }

    protected fun cancelJob(job: Job?) {
        // A null job, or one that has already finished or been cancelled, is left alone.
        job?.takeIf { it.isActive && !it.isCompleted && !it.isCancelled }?.cancel()
    }

    suspend fun onError(e: Exception, error: (suspend (code: Int, message: String) -> Unit)?) {
        e.printStackTrace()
        when (e) {
            is ApiException -> {
                showError(e.code, e.message, error)
            }
            is ConnectException -> {
                showError(ERROR_CONNECT, BaseApplication.instance.getString(R.string.network_connection_failed), error)
            }
            is SocketTimeoutException -> {
                showError(ERROR_TIMEOUT, BaseApplication.instance.getString(R.string.network_request_timeout), error)
            }
            is JsonParseException -> {
                showError(ERROR_DATA, BaseApplication.instance.getString(R.string.api_data_parse_error), error)
            }
            is JsonSyntaxException -> {
                showError(ERROR_DATA, BaseApplication.instance.getString(R.string.api_data_parse_error), error)
            }
            else -> {
                // An unrecognised exception with a null message reaches neither the callback nor a
                // toast.
                e.message?.let {
                    showError(ERROR_UNKNOWN, it, error)
                }
            }
        }
    }

    private suspend fun showError(code: Int, message: String, error: (suspend (c: Int, m: String) -> Unit)?) {
        // A supplied callback replaces the toast: a timeout with a callback gives error(5002,
        // timeout text) and shows no toast.
        if (error != null) {
            error(code, message)
        } else {
            sendShowToast(message)
        }
    }

    fun sendShowToast(message: String) {
        ToastUtils.show(message)
    }
}
