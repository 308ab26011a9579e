/*
 * Owns one MqttClient for an Android Service and turns its callbacks into a login sequence.
 * connectMqttServer builds the client with signed credentials and connects, and connectSuccess
 * subscribes to subcribeTopicList. messageSubcribeSuccess then sets isConnect and calls
 * mqttSubcribeSucess. isMqttConnected needs both that flag and the client's own state. Every
 * failure path reports through onMqttConnectExecption. Connect errors, lost connections and failed
 * subscriptions also tear the client down, so the next connect rebuilds it with a new timestamp.
 */
package com.brirafen.dynetlib.mqtt

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.brirafen.dynetlib.mqtt.base.MqttClient
import com.brirafen.dynetlib.mqtt.inter.ClientListener
import com.brirafen.dynetlib.mqtt.inter.IMqttService
import com.brirafen.dynetlib.tool.ShaSecret

abstract class BasicMqttService:Service(), IMqttService, ClientListener{
    /**
     * 母服务是否连接成功
     */
    var isConnect=false

    /**
     * mqtt客户端
     */
    private var mqttClient:MqttClient?=null

    /**
     * 订阅emq的主题
     */
    val subcribeTopicList:MutableList<String> =ArrayList()

    protected abstract val deviceName:String

    protected abstract val deviceSecret:String

    protected abstract val appName:String

    protected abstract val appVersion:String

    protected abstract val mqttUrl:String

    protected abstract val productKey:String

    protected abstract val mqttTopicList:MutableList<String>

    override fun onStartCommand(intent:Intent?, flags:Int, startId:Int):Int {
        // A restart while connected drops the session and reloads the topics; reconnecting is left
        // to the caller.
        if(isMqttConnected()) {
            disConnectMqttServer()
            subcribeTopicList.clear()
            subcribeTopicList.addAll(mqttTopicList)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent:Intent):IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        disConnectMqttServer()
    }
    /****************后面为mqtt的供客户端调用*************/
    /**
     * mqtt是否连接
     */
    override fun isMqttConnected():Boolean = (isConnect&&mqttClient?.isConnected()==true)

    /**
     * 连接mqtt服务
     */
    override fun connectMqttServer() {
        if(mqttClient==null) {
            // Names shorter than 10 characters return before any client is built or connect is
            // attempted.
            if(deviceName.isEmpty()||deviceName.length<10) return
            // For example, productKey pk, deviceName dev0000001, appName app and appVersion 1.0
            // give clientId pk|dev0000001|app|1.0. With timestamp 1000 the username is
            // dev0000001|1000.
            val clientId="$productKey|$deviceName|$appName|$appVersion"
            val timestamp=System.currentTimeMillis()
            // The password is ShaSecret.hmacSha256 of deviceSecret and this string. The timestamp
            // is fixed when the client is built, so a reused client keeps its first credentials.
            val toSign="${productKey}${deviceName}DeviceName${deviceName}ProductKey" +
                    "${productKey}Timestamp${timestamp}"
            val builder = MqttClient.Builder(this)
                .serverUrl(mqttUrl) //服务器地址
                .clientId(clientId) //客户端Id
                .userName("$deviceName|$timestamp")  //用户名
                .passWord(ShaSecret.hmacSha256(deviceSecret, toSign)) //密码

            mqttClient = builder.clientListener(this) //对mqtt连接状态的监听
                .build()
        }
        try {
            // A connect exception tears the client down, so the next attempt rebuilds it.
            mqttClient?.connect()
        }
        catch(e:Exception) {
            disConnectMqttServer()
            onMqttConnectExecption("connectExecption")
        }
    }

    protected abstract fun onMqttConnectExecption(msg:String)

    /**
     * 断开emq服务器的连接
     */
    override fun disConnectMqttServer() {
        try {
            mqttClient?.disconnect()
        }
        catch(e:Exception) {
            onMqttConnectExecption("disconnectExecption")
        }
        finally {
            // This runs in finally, so the client is dropped and isConnect cleared even when
            // disconnect throws.
            mqttClient=null
            isConnect=false
        }
    }

    /**
     * 发送消息
     */
    override fun sendMqttMsg(msg:String?,topic:String?) {
        try {
            // A null or empty topic or message is skipped silently, as is any publish while no
            // client exists. Messages go out at QoS 1 and are not retained.
            if(!topic.isNullOrEmpty()&&!msg.isNullOrEmpty()) {
                mqttClient?.publish(topic,1,false,msg)
            }
        }
        catch(e:Exception) {
            onMqttConnectExecption("publishExecption")
        }
    }
    /***************后面为mqtt接口的实现*****************/
    /**
     * 接通mqtt服务器回调
     */
    override fun connectSuccess() {
        try {
            // Only the first successful connect copies mqttTopicList; later ones subscribe to the
            // list as it stands.
            if(subcribeTopicList.isEmpty()) subcribeTopicList.addAll(mqttTopicList)
            mqttClient?.subscribe(subcribeTopicList)
        }
        catch(e:Exception) {
            onMqttConnectExecption("subscribeExecption")
        }
    }

    /**
     * 接通mqtt失败回调
     * @param: exception Throwable异常实例
     */
    override fun connectFailed(exception:Throwable?) {
        // The client is kept here, so the next connectMqttServer retries with it and its first
        // credentials.
        isConnect=false
        onMqttConnectExecption("mqtt connectFailed")
    }

    /**
     * 失去mqtt连接回调
     * @param: exception Throwable异常实例
     */
    override fun connectLost(exception:Throwable?) {
        disConnectMqttServer()
        onMqttConnectExecption("mqtt connectLost")
    }

    /**
     * 订阅topic成功
     */
    override fun messageSubcribeSuccess() {
        // Only here does isConnect become true, completing the login sequence before the subclass
        // hook runs.
        isConnect=true
        mqttSubcribeSucess()
    }

    /**
     * 登陆成功
     */
    protected abstract fun mqttSubcribeSucess()

    /**
     * 订阅topic失败
     */
    override fun messageSubcribeFailed() {
        disConnectMqttServer()
        onMqttConnectExecption("messageSubcribeFailed")
    }

    /**
     * 接收到消息
     */
    override fun messageArrived(topic:String?,message:String?) {
        // Forwards the message unchanged, leaving null topics or messages to the subclass.
        mqttServerMsgReceived(topic,message)
    }

    protected abstract fun mqttServerMsgReceived(topic:String?,msgContent:String?)

    /**
     * 消息发送完成
     */
    override fun deliveryComplete(messageId:Int) {
    }
}
