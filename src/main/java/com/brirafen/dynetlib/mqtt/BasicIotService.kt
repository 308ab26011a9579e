/*
 * Runs a device's MQTT session on top of BasicMqttService. A single scheduled thread calls
 * deviceTimeTask every 30 s, and each run either keeps a logged-in session alive or reconnects.
 * After subscription succeeds, the service sends two init requests and waits up to a minute for
 * the token reply on topic index 0. Once deviceToken is set, heartbeats, monitor reports and NTP
 * checks follow. Incoming messages are decoded and filtered through
 * MqttQueueManager.addHistoryMid. Once time is synced, stale messages are dropped. The rest are
 * handled here (tokens, NTP) or queued for the listener started in onCreate.
 */
package com.brirafen.dynetlib.mqtt

import android.content.Intent
import android.os.IBinder
import com.brirafen.dynetlib.bean.mqtt.DeviceStatusBean
import com.brirafen.dynetlib.bean.mqtt.MQTTBaseBean
import com.brirafen.dynetlib.bean.mqtt.MqttBean
import com.brirafen.dynetlib.bean.mqtt.MqttMsgBean
import com.brirafen.dynetlib.bean.mqtt.NtpResult
import com.brirafen.dynetlib.bean.mqtt.ServerResultParent
import com.brirafen.dynetlib.mqtt.inter.IMqttDevice
import com.brirafen.dynetlib.mqtt.queue.IMqttCmdExcuteListener
import com.brirafen.dynetlib.mqtt.queue.MqttQueueManager
import com.brirafen.dynetlib.mqtt.tool.RecvMsgParseUtil
import com.brirafen.dynetlib.mqtt.tool.SendMsgCreateUtil
import com.brirafen.dynetlib.params.DiyiSignUtils
import com.brirafen.dynetlib.tool.Base64Util
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * mqtt服务
 */
abstract class BasicIotService:BasicMqttService(),IMqttDevice,IMqttCmdExcuteListener{

    /**
     * Index order matters: mqttServerMsgReceived treats subcribeTopicList[0] as the device-token
     * reply and [1] as the jdToken reply. So the two init topics go to the front, and the NTP
     * response topic is appended after the subclass topics. The prefix joins productKey and
     * deviceName with no separator.
     */
    override val mqttTopicList:MutableList<String>
    get() {
        val prefix="$productKey$deviceName"
        // The inserts go into the list object that childTopic returns; no copy is made here.
        val topicList=childTopic
        topicList.add(0,"$prefix/SmartPreInit")
        topicList.add(1,"$prefix/SmartPreInitToken")
        topicList.add("ext/ntp/$productKey/$deviceName/response")
        return topicList
    }

    /**
     * 定时任务线程
     */
    private var mScheduledExecutorService:ScheduledExecutorService?=null

    /**
     * 定期发送的状态信息
     */
    protected abstract val deviceStatusBean:DeviceStatusBean?

    /**
     * 子类自己维护的mqtt topic
     */
    protected abstract val childTopic:MutableList<String>

    /**
     * 服务成功执行的时间
     */
    private var lastConnectedTime=0L

    /**
     * 定时任务的回调
     */
    protected abstract fun onTimeTaskExcuteBack(excuteTime:Long)

    /**
     * 是否同步过系统时间（跟系统时间差值是否在10秒之内）
     */
    private var isTimeSync=false

    /**
     * 上次发送心跳的时间
     */
    private var lastHeartTime=0L

    /**
     * 上次发送设备监控信息的时间
     */
    private var lastSendMonitorInfoTime=0L

    /**
     * 设备token
     */
    private var deviceToken=""

    override fun onCreate() {
        super.onCreate()
        // Guards against a second scheduler while one is still live. scheduleWithFixedDelay starts
        // the first run at once and waits 30 000 ms after each run ends, so runs never overlap on
        // the single thread.
        if(mScheduledExecutorService == null ||mScheduledExecutorService!!.isShutdown||
            mScheduledExecutorService!!.isTerminated)
        {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1)
            mScheduledExecutorService?.scheduleWithFixedDelay(Runnable {
                deviceTimeTask(System.currentTimeMillis())
            }, 0, 1000L * 30, TimeUnit.MILLISECONDS)
        }
        // Starts queue processing with this service as the IMqttCmdExcuteListener; this is the
        // queue that mqttServerMsgReceived feeds through addTask.
        MqttQueueManager.instance.init(1).startWork(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow interrupts a running deviceTimeTask, and nulling the field lets a later
        // onCreate build a fresh scheduler.
        mScheduledExecutorService?.shutdownNow()
        mScheduledExecutorService = null
        MqttQueueManager.instance.stopWork()
    }

    override fun onStartCommand(intent:Intent?, flags:Int, startId:Int):Int {
        // Clearing isConnect before super makes isMqttConnected() false, so the base
        // onStartCommand skips its disconnect-and-reload step. With deviceToken also emptied, the
        // next deviceTimeTask run takes the login path.
        isConnect = false
        deviceToken=""
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent:Intent):IBinder? = null

    /**
     * 每30秒执行一次
     */
    private fun deviceTimeTask(excuteTime:Long) {
        //已连接且已获取设备token-->保持心跳发送
        if(isMqttConnected()&&""!=deviceToken) {
            //发送心跳
            sendHeartAlive()
            // Monitor info and an NTP check go out only on a run more than 300 000 ms after the
            // last send. lastSendMonitorInfoTime starts at 0, so the first logged-in run sends at
            // once. For example, after a send at 1 000 000, a run at 1 300 000 skips and one at 1
            // 300 001 sends.
            if(excuteTime-lastSendMonitorInfoTime>1000*60*5) {
                lastSendMonitorInfoTime=excuteTime
                sendDeviceMonitorInfo()
                sendNtpCheckCmd(excuteTime)
            }
            // The subclass callback runs on this heartbeat path and in the grace window below, but
            // not on runs that reconnect.
            onTimeTaskExcuteBack(excuteTime)
            return
        }

        //执行设备登录任务
        if(lastConnectedTime>0 && excuteTime -lastConnectedTime<1000*60) {
            // This is the grace window: for 60 000 ms after mqttSubcribeSucess the token reply is
            // awaited without reconnecting. A lastConnectedTime of 0 means no subscription yet and
            // skips the wait.
            onTimeTaskExcuteBack(excuteTime)
            return
        }
        // Reached when there is no token and the grace window has passed. A connected session is
        // torn down first, which nulls the client so connectMqttServer builds a new one with a
        // fresh timestamp.
        if(isMqttConnected()) {
            disConnectMqttServer()
        }
        connectMqttServer()
    }

    /**
     * 接收到emq发过来的消息
     */
    override fun mqttServerMsgReceived(topic:String?,msgContent:String?) {
        try{
            //如果接收到的消息为空
            if(msgContent==null||topic==null) return
            // Topics starting with sys or ext carry plain JSON MqttBean messages. Any other topic
            // carries a Base64 payload wrapped in ServerResultParent, optionally behind a DyIot#
            // marker.
            val isQueueTask=(topic.startsWith("sys")||topic.startsWith("ext"))

            val method:String?
            val realMsg:String
            //判断是否为队列任务
            if(!isQueueTask) {
                //不为队列任务，为emq下发的指令
                realMsg=Base64Util.decode(if(msgContent.startsWith("DyIot#")) msgContent.substring(10) else msgContent)
                val bean =
                    Gson().fromJson<ServerResultParent<MQTTBaseBean>>(realMsg,
                        object:TypeToken<ServerResultParent<MQTTBaseBean>>(){}.type)
                method=bean.met
                // When addHistoryMid returns false the message is dropped; a null mid or method is
                // passed as an empty string.
                if(!MqttQueueManager.instance.addHistoryMid(bean.con.mid ?: "", bean.met ?: "",
                        System.currentTimeMillis())) return
                //如果已经同步过母服务器的时间--->同步过服务器时间
                if(isTimeSync&&System.currentTimeMillis()-bean.createTime > 1000 * 30) {
                    // Staleness is judged only after an NTP check has set isTimeSync. Here a
                    // command whose createTime is more than 30 000 ms old is reported and dropped,
                    // while the queue branch below drops it silently.
                    onMqttConnectExecption("EMQ下发的命令${method}失效")
                    return
                }
            }
            else {
                val bean =
                    Gson().fromJson<MqttBean<Any>>(msgContent, object:TypeToken<MqttBean<Any>>(){}.type)
                method=bean.method
                //如果该任务已经执行过
                if(!MqttQueueManager.instance.addHistoryMid(
                        bean.mid ?: "", bean.method ?: "", System.currentTimeMillis()))
                {
                    return
                }
                //如果接收到的命令已经过话了-->服务器已经同步过时间
                if(isTimeSync&&System.currentTimeMillis()-bean.createTime>1000*30) {
                    return
                }
                // On this branch the content is used as is, so realMsg equals msgContent for sys
                // and ext topics.
                realMsg=msgContent
            }
            //如果是获取设备token的命令
            if(topic==subcribeTopicList[0]) {
                // A non-empty deviceToken switches deviceTimeTask to the heartbeat path. This
                // branch never reaches addTask.
                deviceToken=RecvMsgParseUtil.getDeviceToken(deviceName,deviceSecret,realMsg)
                setTerminalToken(deviceToken)
            }
            else {
                //如果是京东token的命令
                if(topic==subcribeTopicList[1]) {
                    val jdToken=
                        RecvMsgParseUtil.getDeviceWithJdToken(deviceName,deviceSecret,realMsg)
                    // The jdToken is passed on but not stored, and deviceTimeTask does not depend
                    // on it.
                    setAuthorTerminalToken(jdToken)
                    return
                }
                //同步时间
                if(topic.startsWith("ext/ntp")&&method=="Ntp") {
                    // NTP replies arrive on an ext topic, so they went through the queue branch
                    // above and msgContent is plain JSON.
                    val bean=Gson().fromJson<MqttBean<NtpResult>>(msgContent,
                        object:TypeToken<MqttBean<NtpResult>>(){}.type)
                    val nowTime=System.currentTimeMillis()
                    val params =bean.params
                    if(params!=null) {
                        //与校时服务器的时间差
                        val diff =(params.serverRecvTime+params.serverSendTime)/2+(nowTime-params.deviceSendTime)/2-nowTime
                        isTimeSync=(abs(diff)<10000)
                    }
                    return
                }
                // Every other message goes to the queue manager for the listener registered in
                // onCreate.
                MqttQueueManager.instance.addTask(MqttMsgBean(topic,realMsg))
            }
        }
        catch(e:Exception) {
            // Any parse or decode failure is reported once and the message is dropped.
            onMqttConnectExecption("mqttServerMsgReceivedExecption")
        }
    }

    /**
     * 发送SmartPreInit消息
     */
    private fun smartPreInit() {
        // The request is published on productKey/SmartPreInit. A reply is treated as the device
        // token only when it arrives on subscribed topic index 0.
        sendMqttMsg(SendMsgCreateUtil.getMqttInitMsg(
            "SmartInit", deviceName, deviceSecret, appVersion, mqttVersion, deviceType),
            "$productKey/SmartPreInit")
    }

    /**
     * 发送京东token注册码
     */
    open fun smartJDPreInit() {
        sendMqttMsg(SendMsgCreateUtil.getMqttInitMsg(
            "SmartPreInitToken", deviceName, deviceSecret, appVersion, mqttVersion, deviceType),
            "$productKey/SmartPreInitToken")
    }

    override fun mqttSubcribeSucess() {
        // Starts the 60 000 ms window in deviceTimeTask during which the token reply is awaited
        // before any reconnect.
        lastConnectedTime=System.currentTimeMillis()
        smartPreInit()
        smartJDPreInit()
    }

    /**
     * 发送心跳
     */
    private fun sendHeartAlive() {
        sendMqttMsg(
            SendMsgCreateUtil.getMqttHeartMsg(deviceName, mqttVersion, deviceType),
            "SmartDeviceBase")
    }

    /**
     * 发送设备监控状态
     */
    private fun sendDeviceMonitorInfo() {
        // Falls back to an empty DeviceStatusBean when the subclass supplies none.
        sendMqttMsg(
            SendMsgCreateUtil.getMqttDeviceStaMsg(this, deviceName, appVersion, deviceType,
                deviceStatusBean ?: DeviceStatusBean()), "SmartDeviceBase")
    }

    /**
     * 发送校时命令
     */
    private fun sendNtpCheckCmd(excuteTime:Long) {
        //发送校验时间命令
        val request=
            SendMsgCreateUtil.getNtpRequest(DiyiSignUtils.getMid(deviceName),excuteTime,
                "Ntp", productKey, deviceName, mqttVersion)
        // The reply is handled by the ext/ntp branch of mqttServerMsgReceived, which updates
        // isTimeSync.
        sendMqttMsg(Gson().toJson(request),
            "ext/ntp/$productKey/$deviceName/request")
    }
}
