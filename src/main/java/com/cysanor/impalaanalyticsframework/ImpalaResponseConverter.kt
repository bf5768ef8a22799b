package com.cysanor.impalaanalyticsframework

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Unwraps the Impala API envelope: a body `{"data": ..., "meta": ..., "code": ...}` is read as an
 * ImpalaResponse of the declared type by the next converter factory (Jackson), and the call gets
 * its `data`. Calls that declare ImpalaResponse themselves are left to the next factory.
 */
class ImpalaResponseConverter : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (type is ParameterizedType && type.rawType == ImpalaResponse::class.java) return null
        val envelopeType = object : ParameterizedType {
            override fun getRawType(): Type = ImpalaResponse::class.java
            override fun getActualTypeArguments(): Array<Type> = arrayOf(type)
            override fun getOwnerType(): Type? = null
        }
        val envelopeConverter = retrofit.nextResponseBodyConverter<ImpalaResponse<Any>>(this, envelopeType, annotations)
        return Converter<ResponseBody, Any?> { body -> envelopeConverter.convert(body)?.data }
    }
}
