/*
 * Builds outgoing messages as JSON, with a Met method name and a Con object, and then
 * Base64-encodes the JSON text. Each string builder adds the device type and the serial, plus a
 * Mid from getRandomNumStringByLength(10), a timestamp in seconds and a Sign computed by
 * DiyiSignUtils.getSign. If an exception is thrown, these builders return an empty string.
 * getNtpRequest is different: it returns a typed MqttBean holding the device's current time and
 * does no encoding.
 */
package com.brirafen.dynetlib.mqtt.tool

import android.content.Context

import com.brirafen.dynetlib.bean.mqtt.DeviceStatusBean
import com.brirafen.dynetlib.bean.mqtt.MqttBean
import com.brirafen.dynetlib.bean.mqtt.NtpBean
import com.brirafen.dynetlib.params.DiyiSignUtils
import com.brirafen.dynetlib.tool.Base64Util
import com.brirafen.dynetlib.tool.DeviceInfoManager

import org.json.JSONObject

/**
 * 发送消息 生成类
 */
object SendMsgCreateUtil {

    /**
     * 设备上线请求
     */
    fun getMqttInitMsg(
        met: String?,
        terminalId: String?,
        terminalPwd: String?,
        appVersion: String?,
        mqttVersion: String?,
        deviceType: String?
    ): String {
        try {
            val parentObject = JSONObject()
            parentObject.put("Met", met)
            val conJson = JSONObject()
            conJson.put("Dt", deviceType)
            conJson.put("Sn", terminalId)
            conJson.put("Pwd", terminalPwd)
            // Mid is made once and used both as the Con field and as an input to the signature, so
            // the two always agree.
            val mid = DiyiSignUtils.getRandomNumStringByLength(10)
            conJson.put("Mid", mid)
            conJson.put("Ver", appVersion)
            conJson.put("MqVer", mqttVersion)
            // Milliseconds become whole seconds, so for example 12345678 ms turns into "12345".
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            conJson.put("Ts", timestamp)
            // Only this signature includes the password; the heartbeat and status ones use just
            // device type, mid and serial.
            val sign = DiyiSignUtils.getSign(deviceType, mid, terminalId, terminalPwd)
            conJson.put("Sign", sign)

            parentObject.put("Con", conJson)

            // The Base64 text of the whole JSON is the payload. A failure instead gives the empty
            // string below, so callers can tell the two apart.
            return Base64Util.encode(parentObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * 发送心跳消息
     */
    fun getMqttHeartMsg(terminalId: String?, mqttVersion: String?, deviceType: String?): String {

        try {
            val parentObject = JSONObject()
            // The method name is fixed here, while for the init message the caller passes it in.
            parentObject.put("Met", "UpOnLineStatus")
            val conJson = JSONObject()
            conJson.put("Dt", deviceType)
            conJson.put("Sn", terminalId)
            val mid = DiyiSignUtils.getRandomNumStringByLength(10)
            conJson.put("Mid", mid)
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            conJson.put("Ts", timestamp)
            // Under the key Version this sends the MQTT version, while the status message puts
            // appVersion under the same key.
            conJson.put("Version", mqttVersion)
            val sign = DiyiSignUtils.getSign(deviceType, mid, terminalId)
            conJson.put("Sign", sign)

            parentObject.put("Con", conJson)

            return Base64Util.encode(parentObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 发送ｓｔａ消息,实时上传数据
     */
    fun getMqttDeviceStaMsg(
        context: Context?,
        terminalId: String?,
        appVersion: String?,
        deviceType: String?,
        statusBean: DeviceStatusBean
    ): String {

        // try is used as an expression, so the catch branch gives back "" as the result.
        return try {
            val parentObject = JSONObject()
            parentObject.put("Met", "UpRealStatus")
            val conJson = JSONObject()
            conJson.put("Dt", deviceType)
            conJson.put("Sn", terminalId)
            // Device figures are turned into strings with toString, so these Con fields are sent
            // as strings and not numbers.
            conJson.put("Cpu", DeviceInfoManager.getTotalCpuRate().toString())
            conJson.put("Ram", DeviceInfoManager.getAppAvailableMemory(context).toString())
            conJson.put("Rom", DeviceInfoManager.getDeviceAvailableMemory(context).toString())
            // Hdd, P, H, Net and Scan are fixed values in this builder and are not measured.
            conJson.put("Hdd", "0")
            conJson.put("P", "0")
            conJson.put("H", "0") //不为0查看异常状态标识
            conJson.put("Net", "5")
            conJson.put("Cam", statusBean.cameraSta)
            conJson.put("Scan", "0") //扫码枪状态
            //sd卡剩余内存
            conJson.put("SD", DeviceInfoManager.getSdCardMemory())

            val mid = DiyiSignUtils.getRandomNumStringByLength(10)
            conJson.put("Mid", mid)
            // Board state, voltage and temperature are copied from statusBean as they are.
            conJson.put("L", statusBean.boardSta)
            conJson.put("V", statusBean.voltage)
            conJson.put("T", statusBean.temperature)
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            conJson.put("Ts", timestamp)
            conJson.put("Version", appVersion)

            val sign = DiyiSignUtils.getSign(deviceType, mid, terminalId)
            conJson.put("Sign", sign)

            parentObject.put("Con", conJson)

            Base64Util.encode(parentObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }



    /**
     * NtpBean carries the device's current time in milliseconds, taken when this is called; createTime
     * is passed through separately.
     */
    fun getNtpRequest(mid:String, createTime:Long, method:String, productKey:String, deviceName:String, version:String): MqttBean<NtpBean> {
        // Nothing here is signed, encoded or caught, unlike the string builders above.
        return MqttBean(mid,createTime,method,productKey, deviceName, version,NtpBean(System.currentTimeMillis()))
    }
}
