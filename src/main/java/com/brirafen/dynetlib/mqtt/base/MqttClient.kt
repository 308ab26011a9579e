/*
 * Wraps Paho's MqttAndroidClient behind a builder and forwards its events to a single
 * ClientListener. The init block copies the Builder's values and creates the Android client with
 * this object as its callback. It also prepares the MqttConnectOptions that connect() uses later.
 * Connection and subscription results, incoming messages decoded as UTF-8, and delivery
 * confirmations all reach the ClientListener. close() releases and nulls the Android client, after
 * which connect, subscribe and publish do nothing, so a new instance must be built to reconnect.
 */
package com.brirafen.dynetlib.mqtt.base

import android.content.Context

import com.brirafen.dynetlib.mqtt.inter.ClientListener

import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * Instances come from Builder.build(), and every setting is fixed at construction because nothing
 * changes the options afterwards.
 */
class MqttClient(builder: Builder) : MqttCallbackExtended {
    //连接的地址
    private var serverUrl: String? = ""
    //用户名
    private var userName: String? = ""
    //密码
    private var passWord: String? = ""
    //client ID
    private var clientId: String? = ""
    //超时时间
    private var connectTimeOut = 10
    //心跳时间
    private var keepAliveInterval = 20
    //清除缓存
    private var cleanSession = true
    //是否自动重连
    private var autoReconnect = false
    private val mContext:Context
    //订阅主体
    private var mqttAndroidClient: MqttAndroidClient? = null
    /**
     * Set to null by close() when the release steps before it finish without an exception.
     */
    private var mClientListener: ClientListener? = null

    private var mqttConnectOptions: MqttConnectOptions? = null

    // 初始化builder中设置的各种参数
    init {
        mContext=builder.mContext
        serverUrl=builder.serverUrl
        userName=builder.userName
        passWord=builder.passWord
        clientId=builder.clientId
        connectTimeOut=builder.connectTimeOut
        keepAliveInterval=builder.keepAliveInterval
        cleanSession=builder.cleanSession
        autoReconnect=builder.autoReconnect
        mClientListener=builder.mClientListener

        // Registering this object as the callback routes connectionLost, messageArrived,
        // deliveryComplete and connectComplete to the overrides in this class.
        mqttAndroidClient = MqttAndroidClient(mContext, serverUrl, clientId).apply {
            setCallback(this@MqttClient)
        }
        //连接信息
        mqttConnectOptions = MqttConnectOptions()
        //是否清除缓存
        mqttConnectOptions?.isCleanSession = cleanSession
        //连接服务器超时时间
        mqttConnectOptions?.connectionTimeout = connectTimeOut
        //心跳包发送间隔
        mqttConnectOptions?.keepAliveInterval = keepAliveInterval
        // An empty user name or password is left unset in the options. The non-null assertions
        // hold because the Builder only stores non-null strings.
        if (userName!!.isNotEmpty()) {
            mqttConnectOptions?.userName = userName
        }
        if (passWord!!.isNotEmpty()) {
            mqttConnectOptions?.setPassword(passWord!!.toCharArray())
        }
        //自动重连
        mqttConnectOptions?.isAutomaticReconnect = autoReconnect
    }

    /**
     * Mqtt 连接丢失
     * @param cause 异常信息
     */
    override fun connectionLost(cause: Throwable?) {
        cause?.printStackTrace()
        // The listener is notified even when cause is null.
        mClientListener?.connectLost(cause)
    }



/**
 *连接成功返回的结果
 * @param reconnect 是否为重连
 * @param serverURI 服务器地址
 */
    override fun connectComplete(reconnect: Boolean, serverURI: String) {
    }

    /**
     * 接收消息
     * @param topic
     * @param message
     */
    override fun messageArrived(topic: String, message: MqttMessage?) {
        // A null message is ignored, and the payload bytes are decoded as UTF-8 before they reach
        // the listener.
        message?.run {
            mClientListener?.messageArrived(topic, payload.toString(Charsets.UTF_8))
        }
    }

    /**
     * 消息送达完成，回传MessageId
     */
    override fun deliveryComplete(token: IMqttDeliveryToken?) {
        token?.run {
            // messageId is the id Paho assigned to the published message whose delivery completed.
            mClientListener?.deliveryComplete(messageId)
        }
    }

    /**
     * 连接服务器
     */
    fun connect() {
        // After close() the client is null, so connect returns without firing any listener
        // callback.
        if (mqttAndroidClient == null) {
            return
        }
        // The call is asynchronous: connectSuccess or connectFailed arrives on the listener later.
        // Automatic reconnections only reach connectComplete, which forwards nothing.
        mqttAndroidClient?.connect(mqttConnectOptions, null, object : IMqttActionListener {

            override fun onSuccess(asyncActionToken: IMqttToken?) {
                mClientListener?.connectSuccess()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {

                mClientListener?.connectFailed(exception)

            }
        })
    }

    fun close() {
        try {
            // Resources are unregistered before disconnecting, with a 100 ms pause in between. Any
            // exception in these steps is swallowed.
            mqttAndroidClient?.unregisterResources()
            Thread.sleep(100)
            mqttAndroidClient?.disconnect()
            mqttAndroidClient?.close()
            mClientListener = null
        } catch (e: Exception) {
        } finally {
            // The finally block nulls the client even after a failure, so this instance cannot be
            // used again.
            mqttAndroidClient = null
        }
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        // Behaves exactly like close(): the Android client is released, not merely disconnected.
        close()
    }

    /**
     * 是否连接
     * @return
     */
    fun isConnected(): Boolean {
        return try {
            // Reports false when the client has been closed or when the check itself throws.
            mqttAndroidClient?.isConnected ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 批量订阅
     * @param topics topic List
     */
    fun subscribe(topics: List<String>?) {
        // A null or empty list returns without calling either subscription callback.
        if (topics.isNullOrEmpty()) {
            return
        }
        // Every topic gets QoS 1; for example, three topics give [1, 1, 1].
        val qosList = IntArray(topics.size)
        for (i in qosList.indices) {
            qosList[i] = 1
        }
        subscribe(topics.toTypedArray(), qosList)
    }


    fun subscribe(topics: Array<String>, qos: IntArray) {
        if (mqttAndroidClient == null) {
            return
        }
        // One success or failure callback covers the whole batch, not each topic.
        mqttAndroidClient?.subscribe(topics, qos, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                mClientListener?.messageSubcribeSuccess()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                mClientListener?.messageSubcribeFailed()
            }
        })
    }

    /**
     * 发布主题
     * @param topic 主题名称
     * @param qos 级别 0,1,2
     */
    fun publish(topic: String, qos: Int, retained: Boolean, msg: String) {

        // A closed client or an empty message is skipped silently.
        if (mqttAndroidClient == null || msg.isEmpty()) {
            return
        }
        // The returned delivery token is discarded; completion is reported later through
        // deliveryComplete.
        mqttAndroidClient?.publish(topic, msg.toByteArray(Charsets.UTF_8), qos, retained)
    }

    /**
     * Each setter assigns a field and returns this for chaining. The fields are also public vars
     * and can be set directly before build().
     */
    class Builder(val mContext: Context) {
        var autoReconnect=false
        var cleanSession=true
        var keepAliveInterval=30
        var connectTimeOut=20
        var passWord=""
        var userName=""
        var serverUrl=""
        var clientId=""
        var mClientListener: ClientListener? = null


        //服务器地址
        fun serverUrl(serverUrl: String): Builder {
            this.serverUrl = serverUrl
            return this
        }

        //clientId
        fun clientId(clientId: String): Builder {
            this.clientId = clientId
            return this
        }

        //client用户名
        fun userName(userName: String): Builder {
            this.userName = userName
            return this
        }

        //密码
        fun passWord(passWord: String): Builder {
            this.passWord = passWord
            return this
        }

        //连接超时时间
        fun connectTimeout(connectTimeOut: Int): Builder {
            this.connectTimeOut = connectTimeOut
            return this
        }

        //心跳时间
        fun keepAliveInterval(keepAliveInterval: Int): Builder {
            this.keepAliveInterval = keepAliveInterval
            return this
        }

        //是否清除缓存信息 建议为true，false：使用缓存主题等信息
        fun cleanSession(cleanSession: Boolean): Builder {
            this.cleanSession = cleanSession
            return this
        }

        //是否自动重连
        fun autoReconnect(autoReconnect: Boolean): Builder {
            this.autoReconnect = autoReconnect
            return this
        }

        //监听mqtt消息的接口
        fun clientListener(mClientListener: ClientListener?): Builder {
            this.mClientListener = mClientListener
            return this
        }

        /**
         * Each call creates a separate MqttClient, with its own MqttAndroidClient, from the
         * current values.
         */
        fun build(): MqttClient {
            return MqttClient(this)
        }

    }
}
