/*
 * Moshi adapter for AppHcrRequestData, whose chars list is a constructor property and whose msg,
 * servertime and state are mutable inherited fields. fromJson collects the values for the four
 * keys in any order and skips unknown keys. It passes chars to the constructor, then assigns the
 * inherited fields only when their keys appeared. toJson writes chars, msg, servertime and state
 * in that fixed order.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AppHcrRequestDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppHcrRequestData>() {

    /**
     * Branch numbers in fromJson follow this order: chars 0, msg 1, servertime 2, state 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("chars", "msg", "servertime", "state")

    /**
     * The adapter is built for List<String> through Types, so the element type is known at
     * runtime.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "chars")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Non-nullable, so JSON null for state throws instead of being stored.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "state")

    override fun toString(): String {
        return StringBuilder(39).append("GeneratedJsonAdapter(")
            .append("AppHcrRequestData").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): AppHcrRequestData {
        var chars: List<String>? = null
        var msg: String? = null
        var servertime: String? = null
        var state: Int? = null
        var msgSet = false
        var servertimeSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No set flag is needed: chars goes to the constructor, so an absent key and an
                // explicit null both give null.
                0 -> chars = this.nullableListOfStringAdapter.fromJson(reader)
                1 -> {
                    msg = this.nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                2 -> {
                    servertime = this.nullableStringAdapter.fromJson(reader)
                    servertimeSet = true
                }
                // A null state throws a JsonDataException naming the property and the reader path.
                3 -> state = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
                -1 -> {
                    // Skips both the unknown name and its whole value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only chars can be passed here; the inherited fields are set afterwards on the built
        // object.
        val result = AppHcrRequestData(
                chars = chars)
        if (msgSet) {
            result.msg = msg
        }
        if (servertimeSet) {
            result.servertime = servertime
        }
        // An absent state keeps the default from AppBaseRequestBean's initialisation; {"state":3}
        // sets it to 3.
        result.state = state ?: result.state
        return result
    }

    override fun toJson(writer: JsonWriter, value_: AppHcrRequestData?) {
        // A null top-level value throws; nullSafe() is the wrapper that writes null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chars")
        this.nullableListOfStringAdapter.toJson(writer, value_.chars)
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("servertime")
        this.nullableStringAdapter.toJson(writer, value_.servertime)
        writer.name("state")
        this.intAdapter.toJson(writer, value_.state)
        writer.endObject()
    }
}
