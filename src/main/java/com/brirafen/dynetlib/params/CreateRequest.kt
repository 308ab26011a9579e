/*
 * Builds JSON request strings from a map or from alternating key/value strings, and wraps such a
 * string in an OkHttp RequestBody typed as UTF-8 JSON. The builders only produce text; callers
 * pass the result to createRequestBody to get something sendable.
 */
package com.brirafen.dynetlib.params

import android.os.Build
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 请求参数封装
 */
object CreateRequest {
    //方式一
    fun createRequest(params: Map<String, Any>): String {
        val jsonObject = JSONObject() // json对象
        try {
            if (params.isNotEmpty()) {
                for (strKey in params.keys) {
                    // A JSONException here is swallowed, so the returned string keeps only the
                    // keys put before the failure.
                    jsonObject.put(strKey, params[strKey])
                }
            }
        } catch (e: JSONException) {
        }
        return jsonObject.toString()
    }

    // 方式二
    fun createRequest(params: Map<String?, Any?>?, listKey: String): String {
        val jsonObject = JSONObject() // json对象
        try {
            if (params != null && params.isNotEmpty()) {
                for (strKey in params.keys) {
                    if (strKey == listKey) { // listKey 对应的值按 JSON 数组写入
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // The value must be a Java array; any other type makes JSONArray
                            // throw, ending the loop with the keys written so far. Below KitKat
                            // the key is left out.
                            jsonObject.put(strKey, JSONArray(params[strKey]))
                        }
                        continue
                    }
                    jsonObject.put(strKey, params[strKey])
                }
            }
        } catch (e: JSONException) {
        }
        return jsonObject.toString()
    }

    // 方式2
    fun createRequest(vararg params: String?): String? {
        val jsonObject = JSONObject() // json对象
        // Arguments alternate key, value; an odd count such as ("a","1","b") returns null.
        if (params.size % 2 != 0) {
            return null
        }
        try {
            for (i in 0 until params.size / 2) {
                // A null key is skipped, and a null value makes put remove the key, so
                // ("a","1","b",null) gives {"a":"1"}.
                if (params[i * 2] is String) {
                    jsonObject.put(params[i * 2] as String, params[i * 2 + 1])
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
        return jsonObject.toString()
    }

    // 方式2
    fun createMapParams(vararg params: String?): Map<String, Any?>? {
        val map = HashMap<String, Any?>()
        if (params.size % 2 != 0) {
            return null
        }
        for (i in 0 until params.size / 2) {
            // A null key fails the cast and throws; null values stay in the map as entries.
            map[params[i * 2] as String] = params[i * 2 + 1]
        }
        return map
    }

    fun createRequestBody(jsonStr: String): RequestBody {
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonStr
        )
    }
}
