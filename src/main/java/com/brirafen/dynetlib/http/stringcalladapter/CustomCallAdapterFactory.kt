/*
 * Lets Retrofit service methods declare a CustomCall return type by handing those methods to a
 * CustomCallAdapter for the wrapped type.
 */
package com.brirafen.dynetlib.http.stringcalladapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

class CustomCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // A raw CustomCall without a type argument is not a ParameterizedType, so it returns null
        // and Retrofit moves on to its other adapter factories.
        if (CallAdapter.Factory.getRawType(returnType) == CustomCall::class.java && returnType is ParameterizedType) {

            // For CustomCall<String> this gives String; a wildcard such as ? extends Foo gives
            // Foo.
            val type = CallAdapter.Factory
                    .getParameterUpperBound(0, returnType)
            return CustomCallAdapter(type)
        }
        return null
    }

    companion object {
        fun create(): CustomCallAdapterFactory {
            return CustomCallAdapterFactory()
        }
    }
}
