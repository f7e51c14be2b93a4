package com.welderex.framework.api

import com.welderex.log.api.WelderexLogApi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType

/**
 * 提供框架的json的解析功能
 */
object WelderexAppJsonApi {
    /**
     * TAG and moshi stay public because the public inline functions below reference them, and
     * inlined bodies cannot reach private members.
     */
    val TAG by lazy { this.javaClass.simpleName }
    /**
     * Built on first use and shared by every call, so adapters looked up from it are reused.
     */
    val moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    /**
     * Returns "" on failure, while the overloads that call this return null for a null src. An
     * empty indent gives compact output.
     */
    inline fun <reified T> toJson(adapter: JsonAdapter<T>, src: T?, indent: String = ""): String {
        try {
            return adapter.indent(indent).toJson(src)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return ""
    }

    /**
     * Returns null both for null input and for a parse failure; the failure is only logged.
     */
    inline fun <reified T> fromJson(adapter: JsonAdapter<T>, jsonStr: String?): T? {
        if (jsonStr == null) return null
        try {
            return adapter.fromJson(jsonStr)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return null
    }

    inline fun <reified T> toJson(src: T?,indent: String = ""): String? {
        if (src == null) return null
        // T::class.java drops generic arguments, so for types like List<Foo> use the
        // ParameterizedType overload.
        val adapter = moshi.adapter<T>(T::class.java)

        return toJson(adapter, src,indent)
    }

    inline fun <reified T> fromJson(jsonStr: String?): T? {
        // Only this overload returns null for "" without parsing. The others hand "" to Moshi,
        // which throws; the error is logged and null comes back.
        if (jsonStr == null || jsonStr.isEmpty()) return null

        val adapter = moshi.adapter<T>(T::class.java)

        var result: T? = null
        try {
            result = adapter.fromJson(jsonStr)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return result
    }

    /*此处主要用于将数组类型转为json,还原为数组类型使用fromJson(String?)*/
    inline fun <reified T>  toJson(src: T?, parameterizedType: ParameterizedType,indent: String= "" ): String? {
        if (src == null) return null

        val adapter = moshi.adapter<T>(parameterizedType)
        return toJson(adapter, src,indent)
    }

    /*此处主要用于将普通类型转json后，还原为数组类型使用，如：ArrayList<String>，
    * String->JsonStr->ArrayList<String>*/
    inline fun <reified T>  fromJson(jsonStr: String?,parameterizedType: ParameterizedType): T? {
        if (jsonStr == null ) return null

        val adapter = moshi.adapter<T>(parameterizedType)
        var result: T? = null
        try {
            result = adapter.fromJson(jsonStr)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return result
    }

    inline fun <reified T>  fromJsonToList(jsonStr: String?): List<T>? {
        if (jsonStr == null ) return null
        // For example, fromJsonToList<Foo>("[{...}]") builds the type List<Foo>, so the elements
        // come back as Foo, not as maps.
        val listType = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter: JsonAdapter<List<T>> = moshi.adapter(listType)
        var result : List<T>? = null
        try {
            result = adapter.fromJson(jsonStr)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return result
    }

    inline fun< reified K, reified V> fromJsonToMap(jsonStr: String?): Map<K, V>? {
        if (jsonStr == null ) return null
        // Builds the type Map<K, V> from both reified arguments, so the JSON must be an object.
        val mapType = Types.newParameterizedType(MutableMap::class.java, K::class.java, V::class.java)
        val adapter: JsonAdapter<MutableMap<K, V>> = moshi.adapter(mapType)
        var result : Map<K, V>? = null
        try {
            result = adapter.fromJson(jsonStr)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return result
    }
}
