/*
 * Reads a token out of incoming JSON replies. Each method checks that the Met field has a set
 * value and recomputes a signature from Con.Mid and the terminal credentials. It then compares
 * that signature to Con.Sign and requires Con.Code to be "200". A mismatch, or any exception while
 * parsing, gives back an empty string.
 */
package com.brirafen.dynetlib.mqtt.tool

import com.brirafen.dynetlib.params.DiyiSignUtils

import org.json.JSONObject

/**
 * 收到的消息解析类
 */
object RecvMsgParseUtil {


    /**
     * 解析发现终端指令，并且获取token
     */
    fun getDeviceToken(terminalId: String?, terminalPwd: String?, msgContent: String): String {
        var deviceToken = ""

        // optString gives back an empty string for missing keys, so an exception mostly comes from
        // text that is not valid JSON.
        try {
            val jsonMsg = JSONObject(msgContent)
            val met = jsonMsg.optString("Met")
            val con = jsonMsg.optJSONObject("Con")

            if ("SmartInit" == met) {
                val mid = con?.optString("Mid")
                val sign = con?.optString("Sign");
                val localSign = DiyiSignUtils.getSign("2", mid, terminalId, terminalPwd);
                // The token is read only when both the signature and the code match. A missing
                // Data object or Token key gives an empty string.
                if (localSign == sign && "200" == con?.optString("Code")) {

                    deviceToken = con?.optJSONObject("Data")?.optString("Token") ?: ""
                }
            }

        } catch (e: Exception) {

        }

        return deviceToken
    }



    /**
     * 解析发现终端指令，并且获取token 与jdToken 二合一链接
     */
    fun getDeviceWithJdToken(terminalId: String, terminalPwd: String, msgContent: String): String {
        var deviceToken = ""

        try {
            val jsonMsg = JSONObject(msgContent)
            val met = jsonMsg.optString("Met")
            val con = jsonMsg.optJSONObject("Con")

            // Same checks as getDeviceToken, but for the SmartPreInitToken method, and it reads
            // Data.NewToken instead of Token.
            if ("SmartPreInitToken" == met) {
                val mid = con?.optString("Mid")
                val sign = con?.optString("Sign");
                val localSign = DiyiSignUtils.getSign("2", mid, terminalId, terminalPwd);
                if (localSign == sign && "200" == con?.optString("Code")) {

                    deviceToken = con?.optJSONObject("Data")?.optString("NewToken") ?: ""
                }
            }

        } catch (e: Exception) {

        }

        return deviceToken
    }
}
