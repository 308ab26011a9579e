/*
 * Collects monitoring events, buffers them in a local database and periodically uploads them to a
 * monitoring server, while also refreshing service addresses from a router. Callers obtain the
 * shared instance, call init (and optionally startRouterService), then report events, which a
 * single-thread executor writes through MonitorController or AppMonitorController. A scheduler
 * created in init runs every 20 seconds: it handles the periodic router lookup, lock release and
 * cleanup, then uploads one pending batch of HTTP events and one of app events. The upload format
 * depends on the base URL given to init, and server responses update the shared sampling and
 * timing settings. unInit stops both executors, after which new events are dropped.
 */
package com.brirafen.dynetlib.monitor

import android.content.Context
import android.util.Log
import com.brirafen.dynetlib.bean.db.AppMonitorVo
import com.brirafen.dynetlib.bean.db.MonitorVo
import com.brirafen.dynetlib.bean.request.MonitorParams
import com.brirafen.dynetlib.bean.request.StarMonitorRequest
import com.brirafen.dynetlib.bean.result.MonitorEventResult
import com.brirafen.dynetlib.bean.result.StarMonitorResult
import com.brirafen.dynetlib.bean.router.RouterResponse
import com.brirafen.dynetlib.bean.router.ServiceItem
import com.brirafen.dynetlib.bean.router.ServiceModel
import com.brirafen.dynetlib.bean.router.ServiceRequest
import com.brirafen.dynetlib.db.MySQLiteOpenHelper
import com.brirafen.dynetlib.db.controller.AppMonitorController
import com.brirafen.dynetlib.db.controller.MonitorController
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.retrofit.RxTransformer
import com.brirafen.dynetlib.http.subscriber.BaseHttpSubscriber
import com.brirafen.dynetlib.monitor.api.MonitorApiService
import com.brirafen.dynetlib.monitor.api.RouterApiService
import com.brirafen.dynetlib.monitor.inter.IMonitor
import com.brirafen.dynetlib.params.CreateRequest
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Singleton behind IMonitor; the private constructor leaves the companion's instance as the only
 * way to get one.
 */
class DyMonitor private constructor() : IMonitor {

    var mContext: Context? = null
    /**
     * Interval in milliseconds passed when storing HTTP events; upload responses replace it with
     * the server's period times 1000.
     */
    var defaultMonitorTime = 60 * 1000
    /**
     * Both timestamps start at 0, so the first scheduler tick runs the router lookup and the
     * cleanup right away.
     */
    private var lastTaskTime: Long = 0
    private var lastHourTime: Long = 0
    /**
     * Replaced by the maxSamples and maxErrors values of each successful upload response.
     */
    var defaultSamples = 1
    var defaultErrorSamples = 10
    /**
     * In milliseconds; only a successful new-format upload response changes it.
     */
    var timeout: Int = 40 * 1000
    var excludes:String?=null

    /**
     * Chooses the upload protocol: 1 uses starMonitorParams and the Star endpoint, 0 uses
     * baseParam and the plain endpoint.
     */
    private var monitorVersion = 0//0 默认版本，1 新版

    /**
     * Only one of these two is set by init, matching monitorVersion.
     */
    private var baseParam: MonitorParams? = null
    private var starMonitorParams: StarMonitorRequest? = null

    private var monitorApi: MonitorApiService? = null
    private var routerApi: RouterApiService? = null

    private var executor: ExecutorService? = null
    private var mScheduledExecutorService: ScheduledExecutorService? = null
    private var mServiceRequest: ServiceRequest? = null

    companion object {
        /**
         * Synchronized lazy creation, so concurrent first calls still build a single instance.
         */
        val instance: DyMonitor by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DyMonitor()
        }
    }

    override fun init(mContext: Context, mBaseUrl: String, params: StarMonitorRequest, isDebug: Boolean): Int? {
        this.mContext = mContext
        // Only this one exact base URL selects the new format; any other URL, even a similar one,
        // falls back to version 0.
        if (mBaseUrl == "https://monitor.example:6600") {
            monitorVersion = 1
            starMonitorParams = params
        } else {
            monitorVersion = 0
            baseParam = MonitorParams(params.AppName, params.AppId)
        }
        // Debug builds log full request and response bodies; release builds add no interceptors.
        monitorApi = if (isDebug) {
            val logging = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
            DyRequestApi.INSTANCE.create(MonitorApiService::class.java, mBaseUrl, arrayOf<Interceptor>(logging))
        } else {
            DyRequestApi.INSTANCE.create(MonitorApiService::class.java, mBaseUrl, arrayOf<Interceptor>())
        }
        // Called only to create or open the database helper before any write; the returned
        // instance is not kept.
        MySQLiteOpenHelper.getInstance(mContext)
        // The executor is reused if it already exists, so repeated init calls keep one write
        // thread.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor()
        }
        // A new scheduler is made only when none exists or the old one was shut down, so calling
        // init twice does not double the 20-second task. The first run starts with no delay, and
        // each later run starts 20 s after the previous one ends.
        if (mScheduledExecutorService == null || mScheduledExecutorService!!.isShutdown || mScheduledExecutorService!!.isTerminated) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1)
            mScheduledExecutorService!!.scheduleWithFixedDelay({
                startTimeTask()
                startUploadTask()
                startUploadAppMonitorTask()
            }, 0, 20 * 1000, TimeUnit.MILLISECONDS)
        }
        // Always returns 0.
        return 0
    }

    /**
     * Until this runs, routerApi is null and the periodic router lookup does nothing. The router
     * client always logs bodies, whatever the debug flag given to init.
     */
    fun startRouterService(appId: String?, station: String?, user: String?, version: String?) {
        val logging = HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY)
        routerApi = DyRequestApi.INSTANCE.create(RouterApiService::class.java, "http://router.example:10001", arrayOf<Interceptor>(logging))
        mServiceRequest = ServiceRequest(appId, station, user, version, "Android")
    }

    /**
     * Nulling the executors lets a later init build new ones; monitorApi becomes null, so uploads
     * already queued there do nothing.
     */
    override fun unInit() {
        if (executor != null) {
            executor!!.shutdownNow()
            executor = null
        }
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService!!.shutdownNow()
            mScheduledExecutorService = null
        }
        monitorApi = null
    }

    /**
     * Affects only version-0 uploads and the board names derived from baseParam.
     */
    override fun resetBaseParam(params: MonitorParams) {
        baseParam = params
    }

    /**
     * Events sent before init or after unInit are silently dropped because the executor is null.
     */
    override fun createHttpMonitorEvent(vo: MonitorVo) {
        if (executor != null) executor!!.submit(WriteThread(vo))
    }

    /**
     * duration fills all three timing fields, so a call with startTime 1000 and endTime 1250
     * stores 250 in each; the request id comes from startTime and the trace id from endTime.
     */
    override fun createAppMonitorEvent(name: String, startTime: Long,
                                       endTime: Long, isError: Int, errorMsg: String) {
        val requestId = StarTraceTool.getRequestId(startTime)
        val duration = endTime - startTime
        if (executor != null) executor!!.submit(WriteThread(1,
                AppMonitorVo(
                        requestId,
                        name,
                        StarTraceTool.getRequestTraceId(endTime),
                        requestId,
                        1,
                        1,
                        isError,
                        duration,
                        duration,
                        duration,
                        startTime,
                        endTime,
                        errorMsg,
                        0
                )
        ))
    }

    /**
     * Writes one event on the executor thread; monitorType 1 marks an app event, and the MonitorVo
     * constructor leaves it at 0.
     */
    inner class WriteThread : Runnable {
        private var monitor: MonitorVo? = null
        private var monitorType = 0
        private var appMonitorVo: AppMonitorVo? = null

        constructor(monitor: MonitorVo?) {
            this.monitor = monitor
        }

        constructor(monitorType: Int, appMonitorVo: AppMonitorVo?) {
            this.monitorType = monitorType
            this.appMonitorVo = appMonitorVo
        }

        override fun run() {
            // App events are stored with a fixed 60000 while HTTP events use the current
            // server-provided defaultMonitorTime.
            if (monitorType == 1 && appMonitorVo != null) AppMonitorController.insertMonitorVo(appMonitorVo!!, 60000) else if (monitor != null) MonitorController.insertMonitorVo(monitor!!, defaultMonitorTime)
        }
    }

    /**
     * Runs on every 20-second tick but acts only once per 10 minutes and once per hour.
     */
    private fun startTimeTask() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTaskTime > 10 * 60 * 1000) {
            lastTaskTime = currentTime
            getRealmNameList()
            // Releases upload locks that failed batches set through lockMonitorUpflag, so those
            // events are picked up again.
            MonitorController.unlockMonitorUpflag()
            AppMonitorController.unlockMonitorUpflag()
        }
        if (currentTime - lastHourTime > 60 * 60 * 1000) {
            lastHourTime = currentTime
            // The cutoff is 2 days (172,800,000 ms) before the current time, for both tables.
            MonitorController.delete(lastHourTime - 2 * 24 * 60 * 60 * 1000)
            AppMonitorController.delete(lastHourTime - 2 * 24 * 60 * 60 * 1000)
        }
    }

    /**
     * Sends at most one pending batch per tick; a batch is settled by its first event's EventId,
     * both on success and on failure.
     */
    private fun startUploadTask() {
        val list = MonitorController.needUploadMonitorEvents
        if (list != null && !list.isEmpty()) {
            if (monitorVersion != 1) {
                // The batch is put into the shared baseParam object before serializing, so the
                // next tick replaces it.
                baseParam?.list= list
                monitorApi?.uploadMonitorEvents(CreateRequest.createRequestBody(Gson().toJson(baseParam)))
                        ?.compose(RxTransformer.dataParseTransformer())
                        ?.subscribe(object : BaseHttpSubscriber<MonitorEventResult>() {
                            override fun onSuccess(t: MonitorEventResult) {
                                // The server gives the period in seconds; 60 becomes 60000 ms.
                                defaultMonitorTime = t.period*1000
                                defaultSamples = t.maxSamples
                                defaultErrorSamples = t.maxErrors
                                MonitorController.delete(list[0].EventId)
                            }

                            override fun onError(code: Int, errorMsg: String) {
                                // The pre-increment raises the in-memory lock count first and
                                // passes the new value.
                                MonitorController.lockMonitorUpflag(list[0].EventId, ++list[0].lockNum)
                            }
                        })
            } else {
                // This path skips dataParseTransformer, and the settings are read from the
                // response's data field.
                starMonitorParams?.Builders = list
                monitorApi?.uploadMonitorEventsToStar(CreateRequest.createRequestBody(Gson().toJson(starMonitorParams)))
                        ?.subscribe(object : BaseHttpSubscriber<StarMonitorResult>() {
                            override fun onSuccess(t: StarMonitorResult) {
                                t.data?.apply {
                                    defaultMonitorTime = period*1000
                                    defaultSamples = maxSamples
                                    defaultErrorSamples = maxErrors
                                    // The qualified receiver is required because inside apply the
                                    // plain names refer to fields of the response data.
                                    this@DyMonitor.timeout=timeout
                                    this@DyMonitor.excludes=excludes
                                }
                                MonitorController.delete(list[0].EventId)
                            }

                            override fun onError(code: Int, errorMsg: String) {
                                MonitorController.lockMonitorUpflag(list[0].EventId, ++list[0].lockNum)
                            }
                        })
            }

        }
    }

    /**
     * Sends app events under the app's name and id with board suffixes; the response settings are
     * ignored here.
     */
    private fun startUploadAppMonitorTask() {
        val list = AppMonitorController.needUploadMonitorEvents
        if (list != null && !list.isEmpty()) {
            if (monitorVersion!=1) {
                // If baseParam is null, Kotlin concatenation yields the text null followed by the
                // suffix.
                val params = MonitorParams(baseParam?.appName + "_主板", baseParam?.appId + "_board")
                params.list=list
                monitorApi?.uploadMonitorEvents(CreateRequest.createRequestBody(Gson().toJson(params)))
                        ?.compose(RxTransformer.dataParseTransformer())
                        ?.subscribe(object : BaseHttpSubscriber<MonitorEventResult>() {
                            override fun onSuccess(t: MonitorEventResult) {
                                AppMonitorController.delete(list[0].EventId)
                            }

                            override fun onError(code: Int, errorMsg: String) {
                                AppMonitorController.lockMonitorUpflag(list[0].EventId, ++list[0].lockNum)
                            }
                        })
            } else {
                // The client id is copied unchanged; only name and id get the suffixes.
                val request= StarMonitorRequest(starMonitorParams?.AppName + "_主板", starMonitorParams?.AppId + "_board",starMonitorParams?.ClientId)
                request.Builders = list
                monitorApi?.uploadMonitorEventsToStar(CreateRequest.createRequestBody(Gson().toJson(request)))
                        ?.subscribe(object : BaseHttpSubscriber<StarMonitorResult>() {
                            override fun onSuccess(t: StarMonitorResult) {
                                AppMonitorController.delete(list[0].EventId)
                            }

                            override fun onError(code: Int, errorMsg: String) {
                                AppMonitorController.lockMonitorUpflag(list[0].EventId, ++list[0].lockNum)
                            }
                        })
            }
        }
    }

    /**
     * Does nothing unless startRouterService has set routerApi.
     */
    private fun getRealmNameList() {
        routerApi?.getRealmNameList(CreateRequest.createRequestBody(Gson().toJson(mServiceRequest)))
                ?.compose(RxTransformer.applyCommonThreadSchedulers())
                ?.subscribe(object : BaseHttpSubscriber<RouterResponse<ServiceModel>>() {
                    override fun onSuccess(t: RouterResponse<ServiceModel>) {
                        // The router marks success with either 0 or 200; any other code is
                        // ignored.
                        if (t.code == 0 || t.code == 200) {
                            val serviceItems: MutableList<ServiceItem> = ArrayList()
                            // Concatenated addresses act as a fingerprint for comparison: with new
                            // items A and B, newUrl is AB, and it is compared with the current
                            // addresses in list order.
                            var newUrl = ""
                            var oldUrl = ""
                            val serviceModel = t.data
                            val items = serviceModel?.services
                            if (serviceModel != null && items != null) {
                                for (item in items) {
                                    if (item.address != null && item.address!!.length > 0) {
                                        serviceItems.add(item)
                                        newUrl += item.address
                                    }
                                }
                            }
                            val apis: List<ServiceItem> = DyRequestApi.INSTANCE.adressList
                            for (api in apis) {
                                if (api.address != null && api.address!!.length > 0) {
                                    // The defUrl entry is left out of the comparison because the
                                    // router response is not expected to contain it.
                                    if ("defUrl" != api.name) oldUrl += api.address
                                }
                            }
                            // Refresh happens only on a change and a non-empty result, so an empty
                            // router reply keeps the current addresses.
                            if (oldUrl != newUrl && !serviceItems.isEmpty()) DyRequestApi.INSTANCE.serverApiRefresh(serviceItems)
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // Failures are only logged; the next attempt comes with the next 10-minute
                        // window.
                        Log.e("getRealmNameList", errorMsg)
                    }
                })
    }

}
