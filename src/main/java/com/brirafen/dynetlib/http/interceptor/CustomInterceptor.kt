/*
 * OkHttp interceptor that stamps each request with a version header and, unless its URL is
 * excluded, a traceparent header and a bearer token. Excluded requests go straight on; the others
 * are timed, counted and recorded as monitor events. Repeated 500 responses, timeouts and unknown
 * hosts ask DyRequestApi to switch server, using the raw request URL.
 */
package com.brirafen.dynetlib.http.interceptor

import com.brirafen.dynetlib.bean.db.MonitorVo
import com.brirafen.dynetlib.db.controller.MonitorController
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.monitor.DyMonitor
import com.brirafen.dynetlib.monitor.StarTraceTool
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

class CustomInterceptor : Interceptor {
    /**
     * Count of 500 responses across every call through this instance; nothing here resets it, so
     * from the tenth one on, each 500 triggers a switch.
     */
    private var httpErrorNum = 0

    override fun intercept(chain: Interceptor.Chain): Response {
        val mRequest = chain.request()
        // This derived url drives exclusion, sampling and the record, while server switching uses
        // the full request URL.
        var url: String = StarTraceTool.getUrlMethod(mRequest.url().toString())
        val mBuilder = mRequest.newBuilder()
            .header(
                "HttpVersion",
                String.format("Android_SmartBox_%s", "1.0.3")
            )

        val startTime = System.currentTimeMillis()
        val requestTraceId: String = StarTraceTool.getRequestTraceId(startTime)
        val requestId: String = StarTraceTool.getRequestId(startTime)

        //设置链路跟踪的相关Header TraceParent
        var isExclude =
            StarTraceTool.checkIsExclude(url, DyMonitor.instance.excludes)

        if (!isExclude) {
            val defaultSamples = DyMonitor.instance.defaultSamples
            val sample = MonitorController.checkIsNeedSampleData(startTime, url, defaultSamples)

            // The flags part is "0" plus the sample value, so a sample of 1 gives "01" and a null
            // sample gives "00".
            mBuilder.addHeader(
                "traceparent",
                "00-" + requestTraceId + "-" + requestId + "-" + "0" + (sample ?: 0)
            )
        }
        //设置JWT的tocken信息请求头Header
        if (!isExclude && "" != DyRequestApi.INSTANCE.mJWTToken) {
            mBuilder.addHeader(
                "Authorization",
                "Bearer " + DyRequestApi.INSTANCE.mJWTToken
            )
        }
        val newRequest = mBuilder.build()
        //原始接口不处理
        if (isExclude) {
           return chain.proceed(newRequest)
        }

        // Stores a record only when the call took 1 to 60000 ms; a call of 0 ms or 75 s is not
        // recorded.
        val recordMonitor = { errorStr: String, sampleDecision: Int ->
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            if (1 <= duration && 60000 >= duration) {
                //满足1ms<=duration<=60s 相关的数据指标 存储
                DyMonitor.instance.createHttpMonitorEvent(
                    MonitorVo(
                        requestId,
                        url,
                        requestTraceId,
                        requestId,
                        // 1 链路 0 日志
                        1,
                        // 是否需要上报
                        sampleDecision,
                        // 耗时
                        duration,
                        // 链路耗时
                        duration,
                        // 日志生成到上传成功耗时
                        duration,
                        // 開始時間
                        startTime,
                        // 結束時間
                        endTime,
                        // 备注信息
                        errorStr,
                        0
                    )
                )
            }
        }
        val originalResponse: Response
        var errorStr = ""
        // Becomes 0 only for a 200; any other code keeps 1 and notes the code, so a 404 gives the
        // HttpError text with responseCode=404.
        var sampleDecision = 1
        try {
            originalResponse = chain.proceed(newRequest)
            // code值为非200时，在监控日志中记录错误信息
            val responseCode = originalResponse.code()
            // Only exactly 500 counts; 502 or 503 do not.
            if (responseCode == 500) {
                httpErrorNum++
                if (httpErrorNum >= 10) {
                    DyRequestApi.INSTANCE
                        .startChangeServerApi(mRequest.url().toString())
                }
            }
            if (responseCode == 200) {
                sampleDecision = 0
            } else {
                errorStr = "HttpError，responseCode=$responseCode"
            }
        } catch (e: Throwable) {
            // 连接超时或无法解析域名时切换服务地址
            if (e is SocketTimeoutException || e is UnknownHostException) {
                // These failures switch server at once, without using the counter.
                DyRequestApi.INSTANCE
                    .startChangeServerApi(mRequest.url().toString())
            }
            // Failed calls are recorded with no note and decision 0, then the exception is
            // rethrown unchanged to the caller.
            recordMonitor("", 0)
            throw e
        }
        recordMonitor(errorStr, sampleDecision)
        return originalResponse
    }
}
