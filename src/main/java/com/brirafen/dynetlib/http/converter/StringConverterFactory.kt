/*
 * Retrofit factory that supplies a StringConverter only when the declared response type is exactly
 * String; returning null lets Retrofit try the next registered factory.
 */
package com.brirafen.dynetlib.http.converter

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 转化为字符串的工厂类 当字段类型为字符串时使用自定义的StringConverter 自动将ResponseBody转化为字符串返回
 */
class StringConverterFactory: Converter.Factory(){
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
      return if(type === String::class.java){
           StringConverter.create();
        } else {
          null;
        }
    }
    companion object{
        /**
         * One shared instance, which create hands back instead of building a new factory.
         */
        val INSTANCE: StringConverterFactory = StringConverterFactory()

        @JvmStatic
        fun create(): StringConverterFactory {
            return  INSTANCE
        }
    }
}
