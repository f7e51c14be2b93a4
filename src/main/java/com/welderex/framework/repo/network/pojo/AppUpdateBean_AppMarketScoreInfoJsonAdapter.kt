/*
 * Maps AppUpdateBean.AppMarketScoreInfo to and from a JSON object of five boolean keys, using one
 * shared Boolean adapter from Moshi. fromJson accepts the keys in any order, matches them through
 * the options table, skips unknown keys and throws on an explicit null for any of the five. Each
 * field then either takes the value read or keeps what the no-argument constructor set. toJson
 * writes all five keys as plain booleans, in the order of the options table.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class AppUpdateBean_AppMarketScoreInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppUpdateBean.AppMarketScoreInfo>() {
  /**
   * selectName returns the position in this list, from after_buy at 0 to voice_evaluation at 4,
   * and the when branches rely on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("after_buy",
      "game_clearance",
      "nd_play_bihua",
      "nd_play_sound",
      "voice_evaluation")

  /**
   * A single adapter serves all five keys because they share the Boolean type.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "after_buy")

  override fun toString(): String {
    val result =
        StringBuilder(54).append("GeneratedJsonAdapter(").append("AppUpdateBean.AppMarketScoreInfo").append(')').toString()
    return result
  }

  override fun fromJson(reader: JsonReader): AppUpdateBean.AppMarketScoreInfo {
    reader.beginObject()
    // A null holder means the key did not appear; no Set flags are needed because a present null
    // is treated as an error, not as a value.
    var after_buy: Boolean? = null
    var game_clearance: Boolean? = null
    var nd_play_bihua: Boolean? = null
    var nd_play_sound: Boolean? = null
    var voice_evaluation: Boolean? = null
    while (reader.hasNext()) {
      val tempForselect: Int = reader.selectName(options)
      when (tempForselect) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null throws a JsonDataException naming the field and JSON path, so
          // {"after_buy":null} fails and does not fall back to the default.
          after_buy = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("after_buy",
              "after_buy", reader)
        }
        1 -> {
          game_clearance = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("game_clearance", "game_clearance", reader)
        }
        2 -> {
          nd_play_bihua = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("nd_play_bihua", "nd_play_bihua", reader)
        }
        3 -> {
          nd_play_sound = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("nd_play_sound", "nd_play_sound", reader)
        }
        4 -> {
          voice_evaluation = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("voice_evaluation", "voice_evaluation", reader)
        }
      }
    }
    // If a key appears twice, it is read twice and the later value wins.
    reader.endObject()
    // Fields missing from the JSON keep the bean's default values
    val instance = AppUpdateBean.AppMarketScoreInfo()
    // For example, {"game_clearance":true} sets only game_clearance; the other four keep their
    // constructor values.
    instance.after_buy = after_buy ?: instance.after_buy
    instance.game_clearance = game_clearance ?: instance.game_clearance
    instance.nd_play_bihua = nd_play_bihua ?: instance.nd_play_bihua
    instance.nd_play_sound = nd_play_sound ?: instance.nd_play_sound
    instance.voice_evaluation = voice_evaluation ?: instance.voice_evaluation
    return instance
  }

  override fun toJson(writer: JsonWriter, value_: AppUpdateBean.AppMarketScoreInfo?) {
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("after_buy")
    // Each field is written as a non-null boolean; value_ was checked as non-null above.
    booleanAdapter.toJson(writer, value_!!.after_buy)
    writer.name("game_clearance")
    booleanAdapter.toJson(writer, value_!!.game_clearance)
    writer.name("nd_play_bihua")
    booleanAdapter.toJson(writer, value_!!.nd_play_bihua)
    writer.name("nd_play_sound")
    booleanAdapter.toJson(writer, value_!!.nd_play_sound)
    writer.name("voice_evaluation")
    booleanAdapter.toJson(writer, value_!!.voice_evaluation)
    writer.endObject()
  }
}
