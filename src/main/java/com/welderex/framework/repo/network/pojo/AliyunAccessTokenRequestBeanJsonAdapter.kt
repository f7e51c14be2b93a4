/*
 * Moshi adapter for AliyunAccessTokenRequestBean as a JSON object with the keys token, msg,
 * servertime and state. The sub-adapters are resolved once from the Moshi instance in the
 * constructor. fromJson matches keys by index in any order and skips unknown keys. It builds the
 * bean with its no-argument constructor and overwrites only the fields that appeared. toJson
 * always writes the four names in fixed order.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @Description: Aliyun请求
 */
class AliyunAccessTokenRequestBeanJsonAdapter(moshi: Moshi) :
    JsonAdapter<AliyunAccessTokenRequestBean>() {
    /**
     * The index of each name is the branch number in fromJson: token 0, msg 1, servertime 2, state
     * 3. Any other name yields -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("token", "msg", "servertime", "state")

    private val nullableAliyunAccessTokenInfoAdapter:
            JsonAdapter<AliyunAccessTokenRequestBean.AliyunAccessTokenInfo?> = moshi.adapter(
        AliyunAccessTokenRequestBean.AliyunAccessTokenInfo::class.java,
        emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Non-nullable: a JSON null for state is rejected, not stored.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "state")

    override fun toString(): String {
        return StringBuilder(50).append("GeneratedJsonAdapter(")
            .append("AliyunAccessTokenRequestBean").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): AliyunAccessTokenRequestBean {
        var token: AliyunAccessTokenRequestBean.AliyunAccessTokenInfo? = null
        var msg: String? = null
        var servertime: String? = null
        var state: Int? = null
        // The flags separate an explicit null from an absent key. {"msg":null} sets msg to null,
        // while {} keeps the constructor's value.
        var tokenSet = false
        var msgSet = false
        var servertimeSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = this.nullableAliyunAccessTokenInfoAdapter.fromJson(reader)
                    tokenSet = true
                }
                1 -> {
                    msg = this.nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                2 -> {
                    servertime = this.nullableStringAdapter.fromJson(reader)
                    servertimeSet = true
                }
                // Util.unexpectedNull builds a JsonDataException naming the state property and the
                // reader path.
                3 -> state = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
                -1 -> {
                    // Unknown keys are consumed together with their whole value, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = AliyunAccessTokenRequestBean()
        if (tokenSet) {
            result.token = token
        }
        if (msgSet) {
            result.msg = msg
        }
        if (servertimeSet) {
            result.servertime = servertime
        }
        // An absent state keeps the bean's default; {"state":0} sets it to 0.
        result.state = state ?: result.state
        return result
    }

    override fun toJson(writer: JsonWriter, value_: AliyunAccessTokenRequestBean?) {
        if (value_ == null) {
            // A null top-level value throws; wrapping the adapter with nullSafe() lets it write
            // null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        this.nullableAliyunAccessTokenInfoAdapter.toJson(writer, value_.token)
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("servertime")
        this.nullableStringAdapter.toJson(writer, value_.servertime)
        writer.name("state")
        this.intAdapter.toJson(writer, value_.state)
        writer.endObject()
    }
}
