/*
 * Converts AppUpdateBean.AppMarketPopUpInfo to and from a JSON object with the keys action, label
 * and pos through Moshi. fromJson walks the object once and sends each known key, by its index in
 * the options table, to a string or int delegate; other keys are skipped. It then builds a default
 * instance and overwrites only the fields it saw. toJson writes all three keys in a fixed order.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class AppUpdateBean_AppMarketPopUpInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppUpdateBean.AppMarketPopUpInfo>() {
  /**
   * The index order here (action 0, label 1, pos 2) must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("action",
      "label",
      "pos")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "action")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pos")

  override fun toString(): String {
    val result =
        StringBuilder(54).append("GeneratedJsonAdapter(").append("AppUpdateBean.AppMarketPopUpInfo").append(')').toString()
    return result
  }

  override fun fromJson(reader: JsonReader): AppUpdateBean.AppMarketPopUpInfo {
    reader.beginObject()
    var action: String? = null
    // These flags let an explicit JSON null replace the default action or label, while an absent
    // key leaves the default in place.
    var actionSet = false
    var label: String? = null
    var labelSet = false
    // A null pos means the key was absent, because an explicit null throws below.
    var pos: Int? = null
    while (reader.hasNext()) {
      val tempForselect: Int = reader.selectName(options)
      when (tempForselect) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          action = nullableStringAdapter.fromJson(reader)
          actionSet = true
        }
        1 -> {
          label = nullableStringAdapter.fromJson(reader)
          labelSet = true
        }
        2 -> {
          pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
        }
      }
    }
    reader.endObject()
    // Fields missing from the JSON keep the bean's default values
    val instance = AppUpdateBean.AppMarketPopUpInfo()
    if (actionSet) {
      instance.action = action
    }
    if (labelSet) {
      instance.label = label
    }
    // For {"label":"ok"}, pos stays null and the instance keeps the pos set by its constructor.
    instance.pos = pos ?: instance.pos
    return instance
  }

  override fun toJson(writer: JsonWriter, value_: AppUpdateBean.AppMarketPopUpInfo?) {
    // A null value is refused; callers that need null output must wrap this adapter with
    // nullSafe().
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("action")
    nullableStringAdapter.toJson(writer, value_!!.action)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_!!.label)
    writer.name("pos")
    intAdapter.toJson(writer, value_!!.pos)
    writer.endObject()
  }
}
