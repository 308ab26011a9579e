/*
 * Builds a Retrofit instance over a newly configured OkHttpClient on each call. getRetrofit gets
 * the client from getRetrofitBuilder, then adds a string converter, a Gson converter and, unless
 * coroutines are requested, an RxJava2 call adapter. The client gets equal millisecond timeouts
 * and a CustomInterceptor ahead of the caller's interceptors. Flags in Constants decide whether it
 * also gets a TLS socket factory backed by the shared trustManager and a disk response cache.
 */
package com.brirafen.dynetlib.http.retrofit

import com.brirafen.dynetlib.http.constants.Constants
import com.brirafen.dynetlib.http.converter.StringConverterFactory
import com.brirafen.dynetlib.http.interceptor.CustomInterceptor
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.ByteArrayInputStream
import java.io.File
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @Description Retrofit管理者
 */
object RetrofitManager {

    /**
     * Accepts a server chain only if every certificate in it is within its validity period and
     * signed by the key of the certificate parsed from Constants.PUB_KEY.
     */
    private val trustManager = object : X509TrustManager {
        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            try {
                val cf = CertificateFactory.getInstance("X.509")
                val bytes = Constants.PUB_KEY.toByteArray()
                val cert = cf.generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
                // Leaf and issuer certificates must all verify against this one key, so a chain
                // whose intermediate or root is signed by another key is rejected with
                // SecurityException.
                for (x509Certificate in chain) {
                    x509Certificate.checkValidity()//检查证书是否在有效期内
                    try {
                        x509Certificate.verify(cert.publicKey)
                    } catch (e: Exception) {
                        throw SecurityException("证书错误！")
                    }

                }
            } catch (cause: Throwable) {
                throw cause
            }

        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }


    /**
     * Each call creates its own OkHttpClient, so the returned Retrofit instances do not share
     * connection pools.
     */
    fun getRetrofit(baseUrl: String, defaultTime: Long, list: List<Interceptor?>?, useCoroutines: Boolean = false): Retrofit {
        val client = getRetrofitBuilder(defaultTime, list).build()
        val builder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(StringConverterFactory.create())//添加通用转换器
                .addConverterFactory(GsonConverterFactory.create(Gson()))
        // When useCoroutines is true no RxJava adapter is registered, so service methods that
        // return RxJava types cannot be created from this Retrofit.
        if(!useCoroutines) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())//添加转换成RxJava形式的转换器
        }
        return   builder
                .build()

    }

    private fun getRetrofitBuilder(defaultTime: Long, interceptors: List<Interceptor?>?): OkHttpClient.Builder {

        val builder = OkHttpClient.Builder()
        builder.retryOnConnectionFailure(false) //根据实际情况而定
        // defaultTime is in milliseconds; for example, 15000 gives each of connect, read and write
        // a 15-second limit.
        builder.connectTimeout(defaultTime, TimeUnit.MILLISECONDS)
        builder.readTimeout(defaultTime, TimeUnit.MILLISECONDS)
        builder.writeTimeout(defaultTime, TimeUnit.MILLISECONDS)
        // CustomInterceptor is added first, so it runs before the caller's interceptors on every
        // request; null entries in the list are skipped.
        builder.addInterceptor(CustomInterceptor())
        interceptors?.forEach { interceptor ->
            if (interceptor != null)
                builder.addInterceptor(interceptor)
        }
        if (Constants.isHttpsRequest) {
            // Stays null if TLS setup fails below, and the client then keeps OkHttp's default TLS
            // settings.
            var sslSocketFactory: SSLSocketFactory? = null
            try {
                val sc = SSLContext.getInstance("TLS")
                sc.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                sslSocketFactory = sc.socketFactory
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            }

            // Host names are checked by OkHttp's own verifier against the certificate's names.
            if (sslSocketFactory != null)
                builder.sslSocketFactory(sslSocketFactory,trustManager)
        }

        if (Constants.isCache) {
            // java.io.tmpdir is the app's own cache directory on Android.
            val cacheDirectory = File(System.getProperty("java.io.tmpdir"), "cache")
            // The size limit is 100 × 1024 × 1024 = 104857600 bytes.
            val cache = Cache(cacheDirectory, 100L * 1024 * 1024)
            builder.cache(cache)
        }

        return builder
    }

}
