/*
 * Reads and writes AppUpdateBean as a JSON object with the keys app, msg, servertime and state,
 * using Moshi. fromJson matches each key by its index in the options table and passes the value to
 * a delegate adapter that the constructor obtains once from the Moshi instance. It then copies
 * into a new bean only the fields that appeared. toJson always writes all four keys in the same
 * order.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class AppUpdateBeanJsonAdapter(moshi: Moshi) : JsonAdapter<AppUpdateBean>() {
  /**
   * selectName returns a position in this list (app 0, msg 1, servertime 2, state 3), so the when
   * branches below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app",
      "msg",
      "servertime",
      "state")

  private val nullableAppServerAppInfoAdapter: JsonAdapter<AppUpdateBean.AppServerAppInfo?> =
      moshi.adapter(AppUpdateBean.AppServerAppInfo::class.java, emptySet(), "app")

  /**
   * One adapter is reused for both msg and servertime because they share a type.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "state")

  override fun toString(): String {
    val result =
        StringBuilder(35).append("GeneratedJsonAdapter(").append("AppUpdateBean").append(')').toString()
    return result
  }

  override fun fromJson(reader: JsonReader): AppUpdateBean {
    reader.beginObject()
    var app: AppUpdateBean.AppServerAppInfo? = null
    // The Set flags tell an absent key from a key given as null: a present null still replaces the
    // bean's default, while an absent key does not.
    var appSet = false
    var msg: String? = null
    var msgSet = false
    var servertime: String? = null
    var servertimeSet = false
    // state needs no flag because an explicit null throws, so null here can only mean the key was
    // absent.
    var state: Int? = null
    while (reader.hasNext()) {
      val tempForselect: Int = reader.selectName(options)
      when (tempForselect) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          app = nullableAppServerAppInfoAdapter.fromJson(reader)
          appSet = true
        }
        1 -> {
          msg = nullableStringAdapter.fromJson(reader)
          msgSet = true
        }
        2 -> {
          servertime = nullableStringAdapter.fromJson(reader)
          servertimeSet = true
        }
        3 -> {
          // A JSON null for state throws a JsonDataException naming the field and the reader's
          // path.
          state = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
        }
      }
    }
    reader.endObject()
    // Fields missing from the JSON keep the bean's default values
    val instance = AppUpdateBean()
    if (appSet) {
      instance.app = app
    }
    if (msgSet) {
      instance.msg = msg
    }
    if (servertimeSet) {
      instance.servertime = servertime
    }
    // For example, {"msg":"x"} leaves state null, so the value set by AppUpdateBean() stays.
    instance.state = state ?: instance.state
    return instance
  }

  override fun toJson(writer: JsonWriter, value_: AppUpdateBean?) {
    // A null top-level value is rejected here, so the value_!! reads below run on a checked
    // reference.
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("app")
    nullableAppServerAppInfoAdapter.toJson(writer, value_!!.app)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_!!.msg)
    writer.name("servertime")
    nullableStringAdapter.toJson(writer, value_!!.servertime)
    writer.name("state")
    intAdapter.toJson(writer, value_!!.state)
    writer.endObject()
  }
}
