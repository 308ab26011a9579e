/*
 * Retrofit converter that reads the whole OkHttp response body into one String; create returns a
 * new instance on each call.
 */
package com.brirafen.dynetlib.http.converter

import okhttp3.ResponseBody
import retrofit2.Converter

class StringConverter() : Converter<ResponseBody, String> {
    override fun convert(value: ResponseBody): String {
        return value.string();
    }

    companion object {
        fun create(): StringConverter {
            return StringConverter()
        }
    }
}
