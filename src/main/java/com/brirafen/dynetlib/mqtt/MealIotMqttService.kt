/*
 * Runs a background Android service that keeps a device connected to an MQTT broker and reports to
 * it on a timer. onCreate starts a single-thread scheduler that calls deviceTimeTask every 30 s,
 * and starts MqttQueueManager with this service as its command listener. Each tick either
 * reconnects, or sends an Ntp request when flagged, a Ping and, every 5 minutes, a property
 * report, all on topics built from the product key and device name copied in onStartCommand.
 * Incoming messages are deduplicated by mid through MqttQueueManager and dropped for age once the
 * clock is synced. Ping and Ntp replies are consumed here and every other message is queued.
 */
package com.brirafen.dynetlib.mqtt

import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.brirafen.dynetlib.bean.mqtt.BasicMqBean
import com.brirafen.dynetlib.bean.mqtt.HeartBean
import com.brirafen.dynetlib.bean.mqtt.MqttBean
import com.brirafen.dynetlib.bean.mqtt.MqttMsgBean
import com.brirafen.dynetlib.bean.mqtt.NtpBean
import com.brirafen.dynetlib.bean.mqtt.NtpResult
import com.brirafen.dynetlib.bean.mqtt.PropertyBean
import com.brirafen.dynetlib.bean.mqtt.mqttResult
import com.brirafen.dynetlib.mqtt.inter.IMqttDevice
import com.brirafen.dynetlib.mqtt.queue.IMqttCmdExcuteListener
import com.brirafen.dynetlib.mqtt.queue.MqttQueueManager
import com.brirafen.dynetlib.params.DiyiSignUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 外卖柜mqtt
 */
abstract class MealIotMqttService : BasicMqttService(), IMqttDevice, IMqttCmdExcuteListener {
    /**
     * Created at most once per service life: it is recreated only if absent or already shut down,
     * and it is shut down and cleared in onDestroy.
     */
    private var mScheduledExecutorService: ScheduledExecutorService? = null
    /**
     * Both stay empty until onStartCommand copies deviceName and productKey, so any topic or mid
     * built before then has blank segments.
     */
    private var mDeviceName: String = ""
    private var mProductKey: String = ""

    /**
     * Starts true and is set again by every 5-minute status report. The next connected tick sends
     * an Ntp request, and the Ping sent right after it carries the flag before uploadDeviceVersion
     * clears it.
     */
    private var isNeedTimeSync = true //定时器是否需要提交SNTP获取服务器时间

    /**
     * Becomes true only when an Ntp reply yields an offset under 10 s and is never reset here.
     * Once true, it turns on the 30 s age filter in mqttServerMsgReceived.
     */
    private var isTimeSync = false

    override fun onCreate() {
        super.onCreate()
        if (mScheduledExecutorService == null || mScheduledExecutorService!!.isShutdown || mScheduledExecutorService!!.isTerminated) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1)
            // scheduleWithFixedDelay waits 30000 ms after each run finishes, so a slow reconnect
            // pushes later ticks back instead of overlapping them. The first run starts
            // immediately.
            mScheduledExecutorService?.scheduleWithFixedDelay(object : Runnable {
                override fun run() {
                    deviceTimeTask(System.currentTimeMillis())
                }
            }, 0, 30000, TimeUnit.MILLISECONDS)
        }
        // This service is passed as the IMqttCmdExcuteListener that receives queued work, and
        // onDestroy stops the same singleton.
        MqttQueueManager.instance.init(2).startWork(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mScheduledExecutorService != null) {
            // shutdownNow also tries to interrupt a tick that is still running.
            mScheduledExecutorService?.shutdownNow()
        }
        mScheduledExecutorService = null
        MqttQueueManager.instance.stopWork()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mDeviceName = deviceName
        mProductKey = productKey
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 设备状态上报定时任务  5分钟上报一次设备状态
     */
    private var lastUploadDeviceInfo = 0L
    /**
     * Stays 0 until the first Ping reply with code 200. Until then the 1000000 ms check in
     * deviceTimeTask holds on every connected tick and keeps lastConnectedTime cleared.
     */
    private var lastHeartTime = 0L

    /**
     * Set when subscription succeeds; a value of 0 means no timed reconnect is pending.
     */
    private var lastConnectedTime = 0L//最后一次成功连接的时间
    fun deviceTimeTask(nowTime: Long) {
        // Reconnects when not connected, or when 600000 ms (10 minutes) have passed since the last
        // successful subscribe. For example, after a subscribe at t=0, the first tick at t≥600000
        // disconnects and reconnects. A lastConnectedTime of 0 disables the timed branch.
        if ((lastConnectedTime > 0 && nowTime - lastConnectedTime >= 10 * 60 * 1000) || !isMqttConnected()) {
            if (isMqttConnected()) {
                disConnectMqttServer()
            }
            connectMqttServer()
        } else {
            if (isNeedTimeSync) {
                serverTimeSNTP()
            }
            uploadDeviceVersion()
            // lastUploadDeviceInfo starts at 0, so the first connected tick reports status. After
            // that, a report goes out once more than 300000 ms have passed since the previous one.
            if (nowTime - lastUploadDeviceInfo > 5 * 60 * 1000) {
                lastUploadDeviceInfo = nowTime
                isNeedTimeSync = true//标记需要进行SNTP获取时间
                uploadDeviceStatus()
            }
            // 1000 * 1000 is 1000000 ms, about 16.7 minutes without a successful Ping reply.
            // Clearing lastConnectedTime disables the timed reconnect until the next subscribe
            // sets it again.
            if (nowTime - lastHeartTime  >= 1000 * 1000) {//长时间没有收到平台心跳回复 重置连接状态
                lastConnectedTime = 0L
            }
        }
    }


    /**
     * Each read appends the three system topics, in this order, to the list returned by
     * childTopic; the receive handler's index checks depend on this order.
     */
    override val mqttTopicList: MutableList<String>
        get() {
            val topics = childTopic
            topics.add("sys/$mProductKey/$mDeviceName/thing/event/ping/post_reply")
            topics.add("sys/$mProductKey/$mDeviceName/thing/event/property/post_reply")
            topics.add("ext/ntp/$mProductKey/$mDeviceName/response")
            return topics
        }

    /**
     * Subclass topics come first in the subscription list, and the three system topics follow
     * them.
     */
    protected abstract val childTopic: MutableList<String>

    override fun mqttSubcribeSucess() {
        lastConnectedTime = System.currentTimeMillis()
    }

    override fun mqttServerMsgReceived(topic: String?, msgContent: String?) {
        try {
            // Each message is first parsed as BasicMqBean only to read mid, method and timestamp;
            // the typed body is parsed again below where needed.
            val mqttBean = Gson().fromJson<BasicMqBean>(
                    msgContent,
                    object : TypeToken<BasicMqBean>() {}.type
            )
            // When addHistoryMid returns false, the message is dropped. A missing mid or method is
            // passed as an empty string.
            if (!MqttQueueManager.instance.addHistoryMid(mqttBean.mid
                            ?: "", mqttBean.method ?: "", System.currentTimeMillis())) {
                return
            }

            // No age check applies before sync. Afterwards, a message whose timestamp is more than
            // 30000 ms behind the local clock is dropped.
            if (isTimeSync && System.currentTimeMillis() - mqttBean.timestamp > 30000) { //时间服务器同步成功
                return
            }
            // The three system topics come after childTopic's: the third from last carries Ping
            // replies, the last Ntp responses, and any other topic goes to the queue.
            if (topic == subcribeTopicList[subcribeTopicList.size - 3]) {
                when (mqttBean.method) {
                    "Ping" -> {
                        // Only code 200 refreshes lastHeartTime; other codes or missing params
                        // leave it unchanged.
                        val mqttPingResult = Gson().fromJson<MqttBean<mqttResult>>(msgContent, object : TypeToken<MqttBean<mqttResult>>() {}.type)
                        val pingResult = mqttPingResult.params
                        if (pingResult != null) {
                            if (pingResult.code == 200) {//心跳请求成功
                                lastHeartTime = System.currentTimeMillis()
                            }
                        }
                    }
                    else -> {
                    }
                }
            } else if(topic == subcribeTopicList[subcribeTopicList.size - 1]) {
                when(mqttBean.method){
                    "Ntp"->{
                        val serverBean = Gson().fromJson<MqttBean<NtpResult>>(msgContent, object : TypeToken<MqttBean<NtpResult>>() {}.type)
                        val nowTime = System.currentTimeMillis()
                        val params = serverBean.params
                        if(params != null){
                            // Uses Long arithmetic with integer division. For example,
                            // deviceSendTime 1000, serverRecvTime 1100, serverSendTime 1120 and
                            // nowTime 1200 give 200/2 + 2220/2 = 100 + 1110 = 1210, a diff of 10
                            // ms, which counts as synced.
                            val actionTime = (nowTime - params.deviceSendTime)/2 + (params.serverRecvTime + params.serverSendTime)/2 //时间偏移解码
                            val diff = Math.abs(nowTime - actionTime)
                            if (diff < 10000) { //时间服务器同步成功
                                isTimeSync = true
                            }
                        }
                    }
                }
            }else {
                MqttQueueManager.instance.addTask(MqttMsgBean(topic, msgContent))//添加到缓存队列
            }
        } catch (e: Exception) {
            // Any exception, such as malformed JSON or a null body, is printed and the message is
            // discarded.
            e.printStackTrace()
        }

    }

    /**
     * 发送消息
     */
    fun sendMqttResponse(msg: String?, topic: String, retained: Boolean) {
        // A null msg is ignored without any error.
        if (msg != null) {
            sendMqttMsg(msg, topic)
        }
    }

    /**
     * 上报设备版本
     */
    private fun uploadDeviceVersion() {
        val pingTopic = "sys/$mProductKey/$mDeviceName/thing/event/ping/post"
        // The HeartBean carries the current isNeedTimeSync, so the Ping that follows an Ntp
        // request in the same tick reports true.
        val pingMqttBean = MqttBean(getMid(), System.currentTimeMillis(), "Ping", mProductKey, mDeviceName, "1.0", HeartBean(isNeedTimeSync))
        if (isNeedTimeSync) {
            isNeedTimeSync = false
        }
        val pingJson = Gson().toJson(pingMqttBean)
        Log.e("mqtt", pingJson)
        sendMqttMsg(pingJson, pingTopic)
    }

    /**
     * 设备状态上报
     */
    private fun uploadDeviceStatus() {
        val topic = "sys/$mProductKey/$mDeviceName/thing/event/property/post"
        // The property values are fixed literals, so every report carries the same content apart
        // from mid and timestamp.
        val propertyBean = PropertyBean("0.5", "2623", "251", "1", "1", "1", "5", "1", "1", "580000", "1", "12", "20", "1.0.0")
        val userPropertyBean = MqttBean(getMid(), System.currentTimeMillis(), "PostProperty", mProductKey, mDeviceName, "1.0", propertyBean)
        sendMqttMsg(Gson().toJson(userPropertyBean), topic)
    }

    /**
     *服务器提交SNTP获取时间
     */
    private fun serverTimeSNTP() {
        val topic = "ext/ntp/$mProductKey/$mDeviceName/request"
        // NtpBean carries the local send time. The reply handler's offset formula combines
        // NtpResult.deviceSendTime with the server's receive and send times.
        val ntpRequest = MqttBean(getMid(), System.currentTimeMillis(), "Ntp", mProductKey, mDeviceName, "1.0", NtpBean(System.currentTimeMillis()))
        sendMqttMsg(Gson().toJson(ntpRequest), topic)
    }
    private fun getMid():String{
        // Concatenates the device name, the current millis and the 5-character string from
        // DiyiSignUtils.getRandomNumStringByLength. Two calls in the same millisecond differ only
        // by that suffix.
        return mDeviceName + System.currentTimeMillis()+DiyiSignUtils.getRandomNumStringByLength(5)
    }



    /**
     * Returning null means nothing can bind, so this runs only as a started service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * mqtt 子类接受 消息数据
     */
    protected abstract fun mqttChildMsgReceived(topic: String, msgContent: String)

}
