/*
 * Moshi adapter for AppBaseRequestBean as a JSON object with the keys msg, servertime and state.
 * The String and Int adapters come from the Moshi instance at construction. fromJson reads keys in
 * any order and skips unknown ones. It then assigns to a default-constructed bean only the fields
 * that were present. toJson writes all three names in fixed order.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppBaseRequestBeanJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppBaseRequestBean>() {

    /**
     * The name order gives the branch numbers in fromJson: msg 0, servertime 1, state 2. Any other
     * name yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "servertime", "state")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Non-nullable, so a JSON null for state throws, not stored.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "state")

    override fun toString(): String {
        return StringBuilder(40).append("GeneratedJsonAdapter(")
            .append("AppBaseRequestBean").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): AppBaseRequestBean {
        var msg: String? = null
        var servertime: String? = null
        var state: Int? = null
        // With {"servertime":null}, servertimeSet becomes true and the bean's servertime is set to
        // null. A missing key leaves the constructor's value.
        var msgSet = false
        var servertimeSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    msg = this.nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                1 -> {
                    servertime = this.nullableStringAdapter.fromJson(reader)
                    servertimeSet = true
                }
                // A null state throws a JsonDataException naming the property and the reader path.
                2 -> state = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
                -1 -> {
                    // The unknown name and its full value are both skipped, keeping the reader
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = AppBaseRequestBean()
        if (msgSet) {
            result.msg = msg
        }
        if (servertimeSet) {
            result.servertime = servertime
        }
        // An absent state keeps the constructor's default.
        result.state = state ?: result.state
        return result
    }

    override fun toJson(writer: JsonWriter, value_: AppBaseRequestBean?) {
        // Rejects null; nullSafe() is the wrapper that handles it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("servertime")
        this.nullableStringAdapter.toJson(writer, value_.servertime)
        writer.name("state")
        this.intAdapter.toJson(writer, value_.state)
        writer.endObject()
    }
}
