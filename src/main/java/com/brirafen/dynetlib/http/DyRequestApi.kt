/*
 * Builds Retrofit service interfaces and wraps their RxJava streams with thread scheduling and
 * response-envelope unwrapping, through a lazily created shared instance. That instance holds the
 * context, the JWT token, a server address list, and the current and default base URLs.
 * createBasicUrl records those URLs; serverApiRefresh and startChangeServerApi later compare the
 * address list against them and report a switch through the listener's onServerExpired. init has
 * to run first, because startIotInit and startMonitorInit only log an error when no context is
 * set.
 */
package com.brirafen.dynetlib.http

import android.content.Context
import android.util.Log

import com.brirafen.dynetlib.bean.base.DyHttpResponse
import com.brirafen.dynetlib.bean.base.HttpResponse
import com.brirafen.dynetlib.bean.base.IotResponse
import com.brirafen.dynetlib.bean.request.DeviceInfo
import com.brirafen.dynetlib.bean.request.StarMonitorRequest
import com.brirafen.dynetlib.bean.result.IotInitResult
import com.brirafen.dynetlib.bean.router.ServiceItem
import com.brirafen.dynetlib.http.api.IDyConnectListener
import com.brirafen.dynetlib.http.download.DownLoadListener
import com.brirafen.dynetlib.http.retrofit.FunApi
import com.brirafen.dynetlib.http.retrofit.IotRxTransformer
import com.brirafen.dynetlib.http.retrofit.RxTransformer
import com.brirafen.dynetlib.http.subscriber.BaseSubscriber
import com.brirafen.dynetlib.iot.DyIotLink
import com.brirafen.dynetlib.iot.inter.ILinkIotRequestListener
import com.brirafen.dynetlib.monitor.DyMonitor
import com.brirafen.dynetlib.tool.NetUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.Interceptor
import okhttp3.ResponseBody

/**
 *  category: Retrofit 管理层
 */
class DyRequestApi {

    companion object {

        /**
         * Created on first access, with creation guarded by a lock so concurrent first callers get
         * the same object.
         */
        val INSTANCE: DyRequestApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DyRequestApi()
        }

        /**
         * Applies the IoT scheduling transformer first, then unwraps the IotResponse envelope to
         * its payload; a null input gives null.
         */
        fun <T> commitIotHttpRequest(observable: Observable<IotResponse<T>>?): Observable<T>? {
            return observable?.compose(IotRxTransformer.applyIotThreadSchedulers())?.compose(
                IotRxTransformer.dataParseTransformer()
            )
        }


        fun <T> commitHttpRequest(observable: Observable<HttpResponse<T>>?): Observable<T>? {
            return observable?.compose(RxTransformer.applyCommonThreadSchedulers())
                ?.compose(RxTransformer.dataParseTransformer())
        }

        /**
         * Same scheduling as commitHttpRequest, but unwraps the DyHttpResponse envelope with
         * dataTransformer instead of dataParseTransformer.
         */
        fun <T> commitRequest(observable: Observable<DyHttpResponse<T>>?): Observable<T>? {
            return observable?.compose(RxTransformer.applyCommonThreadSchedulers())
                ?.compose(RxTransformer.dataTransformer())
        }

        /**
         * Only schedules threads, so the subscriber gets the raw emitted type with no envelope
         * handling.
         */
        fun <T> commitHttpRequestNoDataParse(observable: Observable<T>): Observable<T> {
            return observable.compose(RxTransformer.applyCommonThreadSchedulers())
        }


        fun commitDownloadRequest(
            observable: Observable<ResponseBody>,
            destFileDir: String,
            destFileName: String,
            mListener: DownLoadListener<File>
        ) {
            // The subscription and the saveFile map both run on the io scheduler, so the disk
            // write stays off the main thread; only the listener callbacks are moved to the main
            // thread.
            observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // An exception thrown while saving goes down the stream to onError and reaches
                    // the listener as onDownLoadFail.
                    mListener.saveFile(it, destFileDir, destFileName)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<File>() {
                    override fun onSuccess(t: File) {
                        mListener.onDownLoadSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mListener.onDownLoadFail(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mListener.onComplete()
                    }
                })
        }
    }

    private var mContext: Context? = null

    /**
     * Set by setJwtToken and cleared to empty by jwtTokenExpired.
     */
    var mJWTToken = ""

    /**
     * Address list used for rotation; serverApiRefresh treats its first entry as the server's
     * preferred address.
     */
    var adressList = mutableListOf<ServiceItem>()

    /**
     * currentUrl is set by every createBasicUrl call; defaultUrl is set only when that call passes
     * isDefault.
     */
    private var currentUrl: String? = null
    private var defaultUrl: String? = null

    private var mIDyConnectListener: IDyConnectListener? = null

    fun init(
        mContext: Context, mListener: IDyConnectListener?
    ): DyRequestApi {
        this.mContext = mContext
        // A null listener keeps the one already registered, so a second init does not drop it.
        if (mListener != null) mIDyConnectListener = mListener
        return this
    }

    fun jwtTokenExpired() {
        this.mJWTToken = ""
        mIDyConnectListener?.onInitExpired()
    }

    /** server地址更新 */
    fun serverApiRefresh(list: List<ServiceItem>) {
        // An empty list leaves the old list untouched, which also keeps the adressList[0] read
        // below in range.
        if (list.isEmpty()) {
            return
        }
        adressList.clear()
        adressList.addAll(list)

        // 判断是否含有默认地址
        var hasDefault = false
        for (mItem in adressList) {
            if (mItem.address == defaultUrl) {
                hasDefault = true
            }
        }
        // 没有默认地址增加本地的
        if (!hasDefault && !(defaultUrl == null || defaultUrl!!.isEmpty())) {
            adressList.add(ServiceItem().apply {
                address = defaultUrl
                name = "defUrl"
            })
        }
        // 服务端切换地址
        if (adressList[0].address != currentUrl && adressList[0].address != null)
            mIDyConnectListener?.onServerExpired(adressList[0].address ?: "")
    }

    /** 请求中断地址排查 */
    fun startChangeServerApi(errorUrl: String) {
        // While offline, a failed request does not rotate the address.
        if (!NetUtil.isNetworkConnected(mContext)) {
            return
        }
        // Only failures under the current base URL count; when no current URL is set, the -1
        // prefix makes ordinary request URLs fail this check.
        if (!errorUrl.startsWith(currentUrl ?: "-1")) return
        var isNext = false
        var newUrl = ""
        // Takes the first http entry after the current one, skipping any non-http entries: [A,
        // B(current), ftp, C] gives C.
        for (mItem in adressList) {
            val url = mItem.address
            if (!isNext || url == null || !url.startsWith("http")) {
                if (mItem.address == currentUrl) {
                    isNext = true
                }
            } else {
                newUrl = mItem.address ?: ""
                break
            }
        }
        // Wraps around when nothing follows the current entry: [A, B, C(current)] gives A.
        if (newUrl.isEmpty()) {
            for (mItem in adressList) {
                val url = mItem.address
                if (url != null && url.startsWith("http")) {//列表中第一个http地址
                    newUrl = mItem.address ?: ""
                    break
                }
            }
        }
        // When the only http entry is the current one, nothing changes and no callback fires.
        if (newUrl.isNotEmpty() && this.currentUrl != newUrl) {
            currentUrl = newUrl
            mIDyConnectListener?.onServerExpired(newUrl)
        }
    }


    fun startIotInit(
        httpUrl: String,
        params: DeviceInfo,
        isDebug: Boolean,
        mListener: ILinkIotRequestListener<IotInitResult>?
    ): DyRequestApi {
        // Without init the IoT link is not started, but the instance is still returned for
        // chaining.
        if (mContext == null) Log.e("DyRequestApi", "openFailed withOut DyRequestApi init")
        else
            DyIotLink.instance.init(httpUrl, params, isDebug, mListener)
        return this
    }


    fun startMonitorInit(
        appName: String,
        appId: String,
        clientId: String,
        baseUrl: String,
        isDebug: Boolean
    ): DyRequestApi {
        if (mContext == null) {
            Log.e("DyRequestApi", "openFailed withOut DyRequestApi init")
        } else {
            // An empty baseUrl is replaced with the built-in monitor address.
            mContext?.let {
                DyMonitor.instance
                    .init(
                        it,
                        if (baseUrl == "") "https://monitor.example:6600" else baseUrl,
                        StarMonitorRequest(appName, appId, clientId),
                        isDebug
                    )

            }
        }
        return this
    }


    fun <T> createBasicUrl(
        service: Class<T>,
        baseUrl: String,
        isDefault: Boolean,
        childInterceptor: Array<Interceptor>,
        useCoroutines: Boolean = false
    ): T {
        // The URLs stored here feed serverApiRefresh and startChangeServerApi. The timeout passed
        // on is 20 * 1000 = 20000, in whatever unit FunApi uses.
        if (isDefault) {
            defaultUrl = baseUrl
        }
        currentUrl = baseUrl
        return FunApi.getApiService(service, baseUrl, 20 * 1000, childInterceptor.asList(), useCoroutines)

    }


    /**
     * Unlike createBasicUrl, this leaves currentUrl and defaultUrl unchanged, so these services
     * are not part of address switching.
     */
    fun <T> create(
        service: Class<T>,
        baseUrl: String,
        childInterceptor: Array<Interceptor>,
        useCoroutines: Boolean = false
    ): T {
        return FunApi.getApiService(service, baseUrl, 20 * 1000, childInterceptor.asList(), useCoroutines)
    }


    /**
     * Same as the other create, but with a caller-chosen timeout instead of 20 * 1000.
     */
    fun <T> create(
        service: Class<T>,
        baseUrl: String,
        timeOut: Long,
        childInterceptor: Array<Interceptor>,
        useCoroutines: Boolean = false
    ): T {
        return FunApi.getApiService(service, baseUrl, timeOut, childInterceptor.asList(), useCoroutines)
    }

    fun setJwtToken(jwtToken: String) {
        this.mJWTToken = jwtToken
    }


}
