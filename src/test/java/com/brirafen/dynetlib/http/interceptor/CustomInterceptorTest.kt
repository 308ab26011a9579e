/*
 * Checks how DyRequestApi reacts to failing HTTP replies, using a JDK HttpServer on 127.0.0.1.
 * Each test calls serve once to fix the status and body for every path, then builds a
 * MonitorApiService through api(). Requests pass through dataParseTransformer, so the subscriber
 * gets error codes and the listener callbacks land in events. The tests cover three cases: ten
 * HTTP 500s move to the next address of the refreshed server list, and both a body Code of 4001
 * and an HTTP 401 clear the JWT token and report expiry.
 */
package com.brirafen.dynetlib.http.interceptor

import org.robolectric.RuntimeEnvironment
import com.brirafen.dynetlib.bean.result.MonitorEventResult
import com.brirafen.dynetlib.bean.router.ServiceItem
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.api.IDyConnectListener
import com.brirafen.dynetlib.http.retrofit.RxTransformer
import com.brirafen.dynetlib.http.subscriber.BaseHttpSubscriber
import com.brirafen.dynetlib.monitor.api.MonitorApiService
import com.brirafen.dynetlib.params.CreateRequest
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomInterceptorTest {

    /**
     * Listener callbacks in arrival order. onInitExpired adds "expired" and onServerExpired adds
     * the base URL it is given, so the asserts compare plain strings.
     */
    private val events = mutableListOf<String>()
    private val listener = object : IDyConnectListener {
        override fun onInitExpired() { events.add("expired") }
        override fun onServerExpired(baseUrl: String) { events.add(baseUrl) }
    }
    /**
     * Authorization header of the latest request the server handled, or null if the request had
     * none.
     */
    private var seenAuth: String? = null
    /**
     * Port 0 lets the system pick a free port, which serve reads back from server.address.port. A
     * backlog of 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /**
     * Registers one handler at "/", so every path gets this status and body, then starts the
     * server. Call it once per test, because the JDK server refuses a second handler for the same
     * path.
     */
    private fun serve(status: Int, body: String): String {
        server.createContext("/") { ex ->
            seenAuth = ex.requestHeaders.getFirst("Authorization")
            val bytes = body.toByteArray()
            // The length is the byte count of the encoded body, not its character count.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            // Closing the response stream completes the exchange.
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Re-initialises the singleton with this test instance's listener, so callbacks reach this
     * test's events.
     */
    private fun api() = DyRequestApi.INSTANCE.init(RuntimeEnvironment.getApplication(), listener)

    /**
     * Posts a "{}" body. The transformer turns failures into onError calls that carry a code.
     */
    private fun upload(service: MonitorApiService, subscriber: BaseHttpSubscriber<MonitorEventResult>) =
        service.uploadMonitorEvents(CreateRequest.createRequestBody("{}"))
            .compose(RxTransformer.dataParseTransformer()).subscribe(subscriber)

    /**
     * Keeps only error codes. Success is ignored.
     */
    private fun subscriber(errors: MutableList<Int>) = object : BaseHttpSubscriber<MonitorEventResult>() {
        override fun onSuccess(t: MonitorEventResult) {}
        override fun onError(code: Int, errorMsg: String) { errors.add(code) }
    }

    @Test
    fun tenthHttp500SwitchesToNextServerAndTellsListener() {
        val url = serve(500, "")
        val service = api().createBasicUrl(MonitorApiService::class.java, url, true, arrayOf<Interceptor>())
        // Order matters: the first entry is this failing server and the second is the address the
        // test expects to be named next.
        DyRequestApi.INSTANCE.serverApiRefresh(listOf(ServiceItem().apply { address = url },
            ServiceItem().apply { address = "http://127.0.0.1:1/" }))
        val errors = mutableListOf<Int>()
        // Nine failures stay under the switch threshold, so the listener must still be silent.
        repeat(9) { upload(service, subscriber(errors)) }
        assertEquals(emptyList<String>(), events)
        // The tenth failure triggers onServerExpired with the second address.
        upload(service, subscriber(errors))
        assertEquals(listOf("http://127.0.0.1:1/"), events)
        // Every upload still reports its own error, including the one that caused the switch.
        assertEquals(10, errors.size)
    }

    @Test
    fun code4001ClearsTokenAndReportsExpiry() {
        // An HTTP 200 whose body carries Code 4001 counts as expiry.
        val url = serve(200, """{"Code":4001,"Message":"expired"}""")
        val service = api().create(MonitorApiService::class.java, url, arrayOf<Interceptor>())
        // The token set here is sent as "Bearer tok" (see the seenAuth check).
        DyRequestApi.INSTANCE.setJwtToken("tok")
        val errors = mutableListOf<Int>()
        upload(service, subscriber(errors))
        assertEquals("Bearer tok", seenAuth)
        assertEquals(listOf(4001), errors)
        // Expiry leaves the token as an empty string, not null.
        assertEquals("", DyRequestApi.INSTANCE.mJWTToken)
        assertEquals(listOf("expired"), events)
    }

    @Test
    fun http401ClearsTokenAndReportsExpiry() {
        // An HTTP 401 with an empty body must map to the same 4001 code, token clearing and
        // callback as the body code.
        val url = serve(401, "")
        val service = api().create(MonitorApiService::class.java, url, arrayOf<Interceptor>())
        DyRequestApi.INSTANCE.setJwtToken("tok")
        val errors = mutableListOf<Int>()
        upload(service, subscriber(errors))
        assertEquals(listOf(4001), errors)
        assertEquals("", DyRequestApi.INSTANCE.mJWTToken)
        assertEquals(listOf("expired"), events)
    }
}
