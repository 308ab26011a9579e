/*
 * Sends device messages to an IoT HTTP backend through one shared client and reports each response
 * to an optional listener. init must run first: it builds the service proxy for the given base
 * URL, posts the device info, and saves the returned token in DyRequestApi's shared mJWTToken
 * field. Each other call follows the same path: Gson turns the params into JSON, CreateRequest
 * wraps it as a request body, DyRequestApi.commitIotHttpRequest takes the service call, and a
 * BaseHttpSubscriber passes onSuccess or onError straight to the listener.
 */
package com.brirafen.dynetlib.iot

import com.brirafen.dynetlib.bean.base.VoidResponse
import com.brirafen.dynetlib.bean.request.DeviceInfo
import com.brirafen.dynetlib.bean.request.IotGetConfig
import com.brirafen.dynetlib.bean.request.IotHeart
import com.brirafen.dynetlib.bean.request.IotSetConfig
import com.brirafen.dynetlib.bean.request.IotSetData
import com.brirafen.dynetlib.bean.request.IotStatus
import com.brirafen.dynetlib.bean.result.IotBaseResult
import com.brirafen.dynetlib.bean.result.IotGetConfigResult
import com.brirafen.dynetlib.bean.result.IotGetDataResult
import com.brirafen.dynetlib.bean.result.IotHeartResult
import com.brirafen.dynetlib.bean.result.IotInitResult
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.subscriber.BaseHttpSubscriber
import com.brirafen.dynetlib.iot.api.IotApiService
import com.brirafen.dynetlib.iot.inter.IBaseDevice
import com.brirafen.dynetlib.iot.inter.ILinkIotRequestListener
import com.brirafen.dynetlib.params.CreateRequest
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

/**
 * IOT通信
 */
class DyIotLink : IBaseDevice {

    /**
     * Set only by init, so it stays null until init has run. Because each request reaches it
     * through ?., a call made before init passes null to commitIotHttpRequest rather than throwing
     * here.
     */
    private var iotApi: IotApiService? = null

    companion object {
        /**
         * The SYNCHRONIZED lazy delegate builds the object on first access and hands back that
         * same object afterwards, so a service set by init is visible to later callers.
         */
        val instance: DyIotLink by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DyIotLink()
        }
    }

    override fun init(
        mBaseUrl: String,
        params: DeviceInfo,
        isDebug: Boolean,
        mIotListener: ILinkIotRequestListener<IotInitResult>?
    ) {
        // Calling init again replaces the service, so the base URL and logging choice of the
        // latest call apply to all later requests.
        iotApi = if (isDebug) {
            // Debug builds log full request and response bodies
            DyRequestApi.INSTANCE.create(
                IotApiService::class.java, mBaseUrl, arrayOf<Interceptor>(
                    HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
                )
            )
        } else {
            DyRequestApi.INSTANCE
                .create(IotApiService::class.java, mBaseUrl, arrayOf())
        }

        // The whole DeviceInfo object is serialized as it is, so every field it holds goes into
        // the init request.
        val body = CreateRequest.createRequestBody(Gson().toJson(params))
        val observable = DyRequestApi.commitIotHttpRequest(iotApi?.linkIotInit(body))
        observable?.subscribe(object : BaseHttpSubscriber<IotInitResult>() {
            override fun onSuccess(t: IotInitResult) {
                // A null token is stored as an empty string, so the field is never null. It is
                // written before the listener runs, so code in onSuccess that reads mJWTToken
                // already sees the new value.
                DyRequestApi.INSTANCE.mJWTToken =  t.token?:""
                mIotListener?.onSuccess(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                // The listener is optional. With a null listener, failures and results are dropped
                // without notice.
                mIotListener?.onError(code, errorMsg)
            }
        })
    }

    override fun iotHeart(params: IotHeart, mListener: ILinkIotRequestListener<IotHeartResult>?) {
        val body = CreateRequest.createRequestBody(Gson().toJson(params))
        // The heartbeat uses the same shared iotApi and the same request path as init, so it
        // depends on init having set the service first.
        val observable = DyRequestApi.commitIotHttpRequest(iotApi?.linkIotHeart(body))
        observable?.subscribe(object : BaseHttpSubscriber<IotHeartResult>() {
            override fun onSuccess(t: IotHeartResult) {
                mListener?.onSuccess(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mListener?.onError(code, errorMsg)
            }
        })
    }

    override fun iotStatus(params: IotStatus, mListener: ILinkIotRequestListener<IotBaseResult>?) {
        val body = CreateRequest.createRequestBody(Gson().toJson(params))
        // Status reports share IotBaseResult as their result type with iotSetData and
        // iotSetConfig.
        val observable = DyRequestApi.commitIotHttpRequest(iotApi?.linkIotStatus(body))
        observable?.subscribe(object : BaseHttpSubscriber<IotBaseResult>() {
            override fun onSuccess(t: IotBaseResult) {
                mListener?.onSuccess(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mListener?.onError(code, errorMsg)
            }
        })
    }

    override fun iotSetData(
        params: IotSetData,
        mListener: ILinkIotRequestListener<IotBaseResult>?
    ) {
        val body = CreateRequest.createRequestBody(Gson().toJson(params))
        val observable = DyRequestApi.commitIotHttpRequest(iotApi?.linkIotSetData(body))
        observable?.subscribe(object : BaseHttpSubscriber<IotBaseResult>() {
            override fun onSuccess(t: IotBaseResult) {
                mListener?.onSuccess(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mListener?.onError(code, errorMsg)
            }
        })
    }

    override fun iotGetData(mListener: ILinkIotRequestListener<IotGetDataResult>?) {
        // This call takes no params. It still sends a body, made by serializing an empty
        // VoidResponse with Gson.
        val body = CreateRequest.createRequestBody(Gson().toJson(VoidResponse()))
        val observable = DyRequestApi.commitIotHttpRequest(iotApi?.linkIotGetData(body))
        observable?.subscribe(object : BaseHttpSubscriber<IotGetDataResult>() {
            override fun onSuccess(t: IotGetDataResult) {
                mListener?.onSuccess(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mListener?.onError(code, errorMsg)
            }
        })
    }

    override fun iotSetConfig(
        params: IotSetConfig,
        mListener: ILinkIotRequestListener<IotBaseResult>?
    ) {
        val body = CreateRequest.createRequestBody(Gson().toJson(params))
        // The config is sent as the full serialized IotSetConfig. Success returns only an
        // IotBaseResult, with no copy of the stored config.
        val observable = DyRequestApi.commitIotHttpRequest(iotApi?.linkIotSetConfig(body))
        observable?.subscribe(object : BaseHttpSubscriber<IotBaseResult>() {
            override fun onSuccess(t: IotBaseResult) {
                mListener?.onSuccess(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mListener?.onError(code, errorMsg)
            }
        })
    }

    override fun iotGetConfig(
        params: IotGetConfig,
        mListener: ILinkIotRequestListener<IotGetConfigResult>?
    ) {
        val body = CreateRequest.createRequestBody(Gson().toJson(params))
        // Unlike iotGetData, this read takes an IotGetConfig query object, and it returns the
        // result as an IotGetConfigResult.
        val observable = DyRequestApi.commitIotHttpRequest(iotApi?.linkIotGetConfig(body))
        observable?.subscribe(object : BaseHttpSubscriber<IotGetConfigResult>() {
            override fun onSuccess(t: IotGetConfigResult) {
                mListener?.onSuccess(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mListener?.onError(code, errorMsg)
            }
        })
    }
}
