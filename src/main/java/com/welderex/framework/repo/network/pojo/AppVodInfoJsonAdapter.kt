/*
 * Reads and writes AppVodInfo through Moshi's streaming API. fromJson fills a fresh AppVodInfo one
 * key at a time, and toJson writes all seven keys in a fixed order. The nested adapters for
 * strings, VideoMetaData and int are all taken from the Moshi instance passed to the constructor,
 * so VideoMetaData uses whatever adapter that instance provides.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adapter for @JsonClass AppVodInfo (no primary constructor, so no reflective one); same shape
 * as AppBaseRequestBeanJsonAdapter.
 */
class AppVodInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AppVodInfo>() {
    /**
     * The position of each name in this list is its case number in fromJson's when, so the list
     * and the when must change together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("region", "playauth", "videometa", "liveStreamUrl", "msg", "servertime", "state")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "region")

    private val nullableVideoMetaDataAdapter: JsonAdapter<AppVodInfo.VideoMetaData?> =
        moshi.adapter(AppVodInfo.VideoMetaData::class.java, emptySet(), "videometa")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "state")

    override fun toString(): String = "GeneratedJsonAdapter(AppVodInfo)"

    override fun fromJson(reader: JsonReader): AppVodInfo {
        // Starting from a default instance means any key missing from the input leaves that
        // property at its default value.
        val result = AppVodInfo()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result.region = nullableStringAdapter.fromJson(reader)
                1 -> result.playauth = nullableStringAdapter.fromJson(reader)
                2 -> result.videometa = nullableVideoMetaDataAdapter.fromJson(reader)
                3 -> result.liveStreamUrl = nullableStringAdapter.fromJson(reader)
                4 -> result.msg = nullableStringAdapter.fromJson(reader)
                5 -> result.servertime = nullableStringAdapter.fromJson(reader)
                // state is a non-null Int. An explicit JSON null throws a JsonDataException that
                // names state and the reader path, while a missing state keeps its default of 0.
                6 -> result.state = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                -1 -> {
                    // Unknown keys are skipped, name and value together. For example,
                    // {"x":1,"state":1} sets only state.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return result
    }

    override fun toJson(writer: JsonWriter, value_: AppVodInfo?) {
        // A null value is rejected. Callers that need null written out must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null properties are handed to the nested adapters. Whether the key appears with JSON
        // null, or is dropped, depends on the writer's serializeNulls setting.
        writer.name("region")
        nullableStringAdapter.toJson(writer, value_.region)
        writer.name("playauth")
        nullableStringAdapter.toJson(writer, value_.playauth)
        writer.name("videometa")
        nullableVideoMetaDataAdapter.toJson(writer, value_.videometa)
        writer.name("liveStreamUrl")
        nullableStringAdapter.toJson(writer, value_.liveStreamUrl)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("servertime")
        nullableStringAdapter.toJson(writer, value_.servertime)
        writer.name("state")
        intAdapter.toJson(writer, value_.state)
        writer.endObject()
    }
}
