/*
 * Converts AppPromotionInfo.ConditionInfo objects to and from JSON objects with the Moshi
 * streaming API. Reading matches each JSON key against a fixed name table and reads its value into
 * a local variable. It then builds a default ConditionInfo and copies over only the values the
 * input supplied. Writing emits every property under the same key names, in the same order as the
 * table. The child adapters are created once per instance and shared by every property of the same
 * type, so one instance can serve many reads and writes.
 */
package com.welderex.framework.repo.db.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * One adapter handles all 47 JSON keys of ConditionInfo. Nullable properties are tracked with
 * presence flags, while non-null Int and Long properties reject a JSON null with an error.
 */
class AppPromotionInfo_ConditionInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppPromotionInfo.ConditionInfo>() {
    /**
     * The position of each name is the number that selectName returns, so index 0 is
     * advertBackground and index 46 is toptitle. Reordering, inserting or removing a name changes
     * which when branch in fromJson handles which key, so the table and those branches must change
     * together.
     */
    private val options: Options = Options.of(
        "advertBackground", "advertBorder", "advertColor", "advertNum",
        "advertText", "applyall", "applylist", "appraisebutton", "appraisetext", "bought",
        "bubbleBackground", "bubbleColor", "bubbleText", "click_limit", "control_lottery",
        "couponexpire", "couponname", "date_from", "date_to", "dilatetext", "inapptime",
        "install_aft", "install_bef", "install_to_now", "interval", "local_match",
        "local_mismatch", "mainnid", "no_bought", "orgprice", "popup_limit", "reg",
        "second_from", "second_to", "sharebutton", "sharetext", "signday_1",
        "signday_2", "signday_3", "star_1", "star_2", "star_3", "start_num",
        "start_to_now", "startprice", "stopbuy", "toptitle"
    )
    /**
     * This single String adapter is used for every String? property, for example advertText,
     * couponname, date_from and toptitle, when reading and when writing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "advertBackground")
    /**
     * Used for the 16 non-null Int properties, such as advertNum, click_limit, reg, signday_1 to
     * signday_3 and star_1 to star_3. A null result from it is turned into an error in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "advertNum")
    /**
     * The List type is built at runtime with Types.newParameterizedType so Moshi gets the element
     * type, because a plain List class would carry no element type. Only applylist uses this
     * adapter.
     */
    private val nullableListOfLimitPurchaseOptionInfoAdapter: JsonAdapter<List<AppPromotionInfo.LimitPurchaseOptionInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AppPromotionInfo.LimitPurchaseOptionInfo::class.java), emptySet(), "applylist")
    /**
     * javaObjectType gives the boxed Integer class, because a generic List type argument must be a
     * reference type. The adapter is shared by bought and no_bought.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "bought")
    /**
     * Used for the four non-null Long properties: install_aft, install_bef, install_to_now and
     * start_to_now.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "install_aft")
    /**
     * Handles both local_match and local_mismatch, which are objects whose keys and values are all
     * strings.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "local_match")
    /**
     * Unlike intAdapter, this adapter works with the boxed Integer class, so a JSON null reads as
     * null instead of failing. Only stopbuy uses it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "stopbuy")

    /**
     * Returns a fixed label, so logs and error messages show which adapter was involved.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(AppPromotionInfo.ConditionInfo)"
    }

    /**
     * Reads one JSON object into a new ConditionInfo. Keys that are missing leave the instance
     * defaults in place. Unknown keys are skipped. If a key appears twice, the later value
     * overwrites the earlier one, because each branch simply reassigns its local. Example:
     * {"advertNum":5,"couponname":null,"x":1} sets advertNum to 5, sets couponname to null,
     * ignores x, and leaves all other properties at their defaults.
     */
    override fun fromJson(reader: JsonReader): AppPromotionInfo.ConditionInfo {
        // The input must start with a JSON object. The reader throws if it finds some other token.
        reader.beginObject()
        // A flag goes with each nullable property, because the local being null cannot tell "key
        // absent" from "key present with null". The flag is 1 only after the key was read.
        var __adapt_advertBackground_set: Int = 0
        var advertBackground: String? = null
        var __adapt_advertBorder_set: Int = 0
        var advertBorder: String? = null
        var __adapt_advertColor_set: Int = 0
        var advertColor: String? = null
        // Non-null properties get no flag: a present null throws, so a null local can only mean
        // the key was absent.
        var advertNum: Int? = null
        var __adapt_advertText_set: Int = 0
        var advertText: String? = null
        var __adapt_applyall_set: Int = 0
        var applyall: String? = null
        var __adapt_applylist_set: Int = 0
        var applylist: List<AppPromotionInfo.LimitPurchaseOptionInfo>? = null
        var __adapt_appraisebutton_set: Int = 0
        var appraisebutton: String? = null
        var __adapt_appraisetext_set: Int = 0
        var appraisetext: String? = null
        var __adapt_bought_set: Int = 0
        var bought: List<Int>? = null
        var __adapt_bubbleBackground_set: Int = 0
        var bubbleBackground: String? = null
        var __adapt_bubbleColor_set: Int = 0
        var bubbleColor: String? = null
        var __adapt_bubbleText_set: Int = 0
        var bubbleText: String? = null
        var clickLimit: Int? = null
        var controlLottery: Int? = null
        var __adapt_couponexpire_set: Int = 0
        var couponexpire: String? = null
        var __adapt_couponname_set: Int = 0
        var couponname: String? = null
        var __adapt_dateFrom_set: Int = 0
        var dateFrom: String? = null
        var __adapt_dateTo_set: Int = 0
        var dateTo: String? = null
        var __adapt_dilatetext_set: Int = 0
        var dilatetext: String? = null
        var __adapt_inapptime_set: Int = 0
        var inapptime: String? = null
        var installAft: Long? = null
        var installBef: Long? = null
        var installToNow: Long? = null
        var interval: Int? = null
        var __adapt_localMatch_set: Int = 0
        var localMatch: Map<String, String>? = null
        var __adapt_localMismatch_set: Int = 0
        var localMismatch: Map<String, String>? = null
        var mainnid: Int? = null
        var __adapt_noBought_set: Int = 0
        var noBought: List<Int>? = null
        var __adapt_orgprice_set: Int = 0
        var orgprice: String? = null
        var popupLimit: Int? = null
        var reg: Int? = null
        var secondFrom: Int? = null
        var secondTo: Int? = null
        var __adapt_sharebutton_set: Int = 0
        var sharebutton: String? = null
        var __adapt_sharetext_set: Int = 0
        var sharetext: String? = null
        var signday_1: Int? = null
        var signday_2: Int? = null
        var signday_3: Int? = null
        var star_1: Int? = null
        var star_2: Int? = null
        var star_3: Int? = null
        var startNum: Int? = null
        var startToNow: Long? = null
        var __adapt_startprice_set: Int = 0
        var startprice: String? = null
        var __adapt_stopbuy_set: Int = 0
        var stopbuy: Int? = null
        var __adapt_toptitle_set: Int = 0
        var toptitle: String? = null
        // Stops at the closing brace of the current object, so nested values are consumed by the
        // child adapters, not by this loop.
        while (reader.hasNext()) {
            // selectName compares the next key against the options table and returns its index, or
            // -1 if the key is not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping the name and then the value keeps the reader in step. Skipping only
                    // the name would make the next loop read the value as a key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is stored as null here, and the flag below ensures it still
                    // replaces the default.
                    advertBackground = nullableStringAdapter.fromJson(reader)
                    __adapt_advertBackground_set = 1
                }
                1 -> {
                    advertBorder = nullableStringAdapter.fromJson(reader)
                    __adapt_advertBorder_set = 1
                }
                2 -> {
                    advertColor = nullableStringAdapter.fromJson(reader)
                    __adapt_advertColor_set = 1
                }
                3 -> {
                    // A JSON key whose value is null must not pass through as a valid count. The
                    // check below stops it before it reaches the result.
                    advertNum = intAdapter.fromJson(reader)
                    if (advertNum == null) {
                        // unexpectedNull creates a Moshi data exception naming the property and
                        // the JSON key, with the reader's path. It is thrown at once, so parsing
                        // stops partway through.
                        throw unexpectedNull(
                            "advertNum",
                            "advertNum",
                            reader
                        )
                    }
                }
                4 -> {
                    advertText = nullableStringAdapter.fromJson(reader)
                    __adapt_advertText_set = 1
                }
                5 -> {
                    applyall = nullableStringAdapter.fromJson(reader)
                    __adapt_applyall_set = 1
                }
                6 -> {
                    // The list adapter reads the whole array, including each
                    // LimitPurchaseOptionInfo element, before control returns to this loop.
                    applylist =
                        nullableListOfLimitPurchaseOptionInfoAdapter.fromJson(reader)
                    __adapt_applylist_set = 1
                }
                7 -> {
                    appraisebutton = nullableStringAdapter.fromJson(reader)
                    __adapt_appraisebutton_set = 1
                }
                8 -> {
                    appraisetext = nullableStringAdapter.fromJson(reader)
                    __adapt_appraisetext_set = 1
                }
                9 -> {
                    // bought is read as a list of integers. A null list is allowed and is recorded
                    // by the flag.
                    bought = nullableListOfIntAdapter.fromJson(reader)
                    __adapt_bought_set = 1
                }
                10 -> {
                    bubbleBackground = nullableStringAdapter.fromJson(reader)
                    __adapt_bubbleBackground_set = 1
                }
                11 -> {
                    bubbleColor = nullableStringAdapter.fromJson(reader)
                    __adapt_bubbleColor_set = 1
                }
                12 -> {
                    bubbleText = nullableStringAdapter.fromJson(reader)
                    __adapt_bubbleText_set = 1
                }
                13 -> {
                    // The JSON key is click_limit, while the local is named clickLimit. Both names
                    // appear in the error, and the property written later is click_limit.
                    clickLimit = intAdapter.fromJson(reader)
                    if (clickLimit == null) {
                        throw unexpectedNull(
                            "click_limit",
                            "click_limit",
                            reader
                        )
                    }
                }
                14 -> {
                    controlLottery = intAdapter.fromJson(reader)
                    if (controlLottery == null) {
                        throw unexpectedNull(
                            "control_lottery",
                            "control_lottery",
                            reader
                        )
                    }
                }
                15 -> {
                    couponexpire = nullableStringAdapter.fromJson(reader)
                    __adapt_couponexpire_set = 1
                }
                16 -> {
                    couponname = nullableStringAdapter.fromJson(reader)
                    __adapt_couponname_set = 1
                }
                17 -> {
                    // The key date_from goes into the local dateFrom and later into the property
                    // date_from. The value stays a raw string and is not parsed as a date here.
                    dateFrom = nullableStringAdapter.fromJson(reader)
                    __adapt_dateFrom_set = 1
                }
                18 -> {
                    dateTo = nullableStringAdapter.fromJson(reader)
                    __adapt_dateTo_set = 1
                }
                19 -> {
                    dilatetext = nullableStringAdapter.fromJson(reader)
                    __adapt_dilatetext_set = 1
                }
                20 -> {
                    inapptime = nullableStringAdapter.fromJson(reader)
                    __adapt_inapptime_set = 1
                }
                21 -> {
                    // The install_* and start_to_now values use the Long adapter, so numbers
                    // beyond the Int range still read correctly.
                    installAft = longAdapter.fromJson(reader)
                    if (installAft == null) {
                        throw unexpectedNull(
                            "install_aft",
                            "install_aft",
                            reader
                        )
                    }
                }
                22 -> {
                    installBef = longAdapter.fromJson(reader)
                    if (installBef == null) {
                        throw unexpectedNull(
                            "install_bef",
                            "install_bef",
                            reader
                        )
                    }
                }
                23 -> {
                    installToNow = longAdapter.fromJson(reader)
                    if (installToNow == null) {
                        throw unexpectedNull(
                            "install_to_now",
                            "install_to_now",
                            reader
                        )
                    }
                }
                24 -> {
                    interval = intAdapter.fromJson(reader)
                    if (interval == null) {
                        throw unexpectedNull(
                            "interval",
                            "interval",
                            reader
                        )
                    }
                }
                25 -> {
                    // Key order inside the map is left to the map adapter. Only string keys and
                    // values are accepted.
                    localMatch = nullableMapOfStringStringAdapter.fromJson(reader)
                    __adapt_localMatch_set = 1
                }
                26 -> {
                    localMismatch =
                        nullableMapOfStringStringAdapter.fromJson(reader)
                    __adapt_localMismatch_set = 1
                }
                27 -> {
                    mainnid = intAdapter.fromJson(reader)
                    if (mainnid == null) {
                        throw unexpectedNull(
                            "mainnid",
                            "mainnid",
                            reader
                        )
                    }
                }
                28 -> {
                    noBought = nullableListOfIntAdapter.fromJson(reader)
                    __adapt_noBought_set = 1
                }
                29 -> {
                    orgprice = nullableStringAdapter.fromJson(reader)
                    __adapt_orgprice_set = 1
                }
                30 -> {
                    popupLimit = intAdapter.fromJson(reader)
                    if (popupLimit == null) {
                        throw unexpectedNull(
                            "popup_limit",
                            "popup_limit",
                            reader
                        )
                    }
                }
                31 -> {
                    // reg follows the same non-null Int rule as the other Int keys.
                    reg = intAdapter.fromJson(reader)
                    if (reg == null) {
                        throw unexpectedNull("reg", "reg", reader)
                    }
                }
                32 -> {
                    secondFrom = intAdapter.fromJson(reader)
                    if (secondFrom == null) {
                        throw unexpectedNull(
                            "second_from",
                            "second_from",
                            reader
                        )
                    }
                }
                33 -> {
                    secondTo = intAdapter.fromJson(reader)
                    if (secondTo == null) {
                        throw unexpectedNull(
                            "second_to",
                            "second_to",
                            reader
                        )
                    }
                }
                34 -> {
                    sharebutton = nullableStringAdapter.fromJson(reader)
                    __adapt_sharebutton_set = 1
                }
                35 -> {
                    sharetext = nullableStringAdapter.fromJson(reader)
                    __adapt_sharetext_set = 1
                }
                36 -> {
                    // signday_1 to signday_3 and star_1 to star_3 each have their own branch, with
                    // identical non-null checks.
                    signday_1 = intAdapter.fromJson(reader)
                    if (signday_1 == null) {
                        throw unexpectedNull(
                            "signday_1",
                            "signday_1",
                            reader
                        )
                    }
                }
                37 -> {
                    signday_2 = intAdapter.fromJson(reader)
                    if (signday_2 == null) {
                        throw unexpectedNull(
                            "signday_2",
                            "signday_2",
                            reader
                        )
                    }
                }
                38 -> {
                    signday_3 = intAdapter.fromJson(reader)
                    if (signday_3 == null) {
                        throw unexpectedNull(
                            "signday_3",
                            "signday_3",
                            reader
                        )
                    }
                }
                39 -> {
                    star_1 = intAdapter.fromJson(reader)
                    if (star_1 == null) {
                        throw unexpectedNull("star_1", "star_1", reader)
                    }
                }
                40 -> {
                    star_2 = intAdapter.fromJson(reader)
                    if (star_2 == null) {
                        throw unexpectedNull("star_2", "star_2", reader)
                    }
                }
                41 -> {
                    star_3 = intAdapter.fromJson(reader)
                    if (star_3 == null) {
                        throw unexpectedNull("star_3", "star_3", reader)
                    }
                }
                42 -> {
                    startNum = intAdapter.fromJson(reader)
                    if (startNum == null) {
                        throw unexpectedNull(
                            "start_num",
                            "start_num",
                            reader
                        )
                    }
                }
                43 -> {
                    // start_to_now is the only Long key after index 23, which is why this branch
                    // uses longAdapter instead of intAdapter.
                    startToNow = longAdapter.fromJson(reader)
                    if (startToNow == null) {
                        throw unexpectedNull(
                            "start_to_now",
                            "start_to_now",
                            reader
                        )
                    }
                }
                44 -> {
                    startprice = nullableStringAdapter.fromJson(reader)
                    __adapt_startprice_set = 1
                }
                45 -> {
                    // Because stopbuy is nullable, a JSON null is kept and flagged instead of
                    // throwing.
                    stopbuy = nullableIntAdapter.fromJson(reader)
                    __adapt_stopbuy_set = 1
                }
                46 -> {
                    toptitle = nullableStringAdapter.fromJson(reader)
                    __adapt_toptitle_set = 1
                }
            }
        }
        // Consumes the closing brace. This must come before building the result, so the reader is
        // positioned after the object when fromJson returns.
        reader.endObject()
        // Only properties present in the JSON overwrite the defaults of a fresh instance.
        val __adapt_result = AppPromotionInfo.ConditionInfo().also { value_ ->
            if (__adapt_advertBackground_set != 0) { value_.advertBackground = advertBackground }
            // Each flagged assignment can write null, for example when the input held
            // "advertBorder":null.
            if (__adapt_advertBorder_set != 0) { value_.advertBorder = advertBorder }
            if (__adapt_advertColor_set != 0) { value_.advertColor = advertColor }
            // let runs only for a non-null value, which here means the key was present, because a
            // present null already threw.
            advertNum?.let { value_.advertNum = it }
            if (__adapt_advertText_set != 0) { value_.advertText = advertText }
            if (__adapt_applyall_set != 0) { value_.applyall = applyall }
            if (__adapt_applylist_set != 0) { value_.applylist = applylist }
            if (__adapt_appraisebutton_set != 0) { value_.appraisebutton = appraisebutton }
            if (__adapt_appraisetext_set != 0) { value_.appraisetext = appraisetext }
            if (__adapt_bought_set != 0) { value_.bought = bought }
            if (__adapt_bubbleBackground_set != 0) { value_.bubbleBackground = bubbleBackground }
            if (__adapt_bubbleColor_set != 0) { value_.bubbleColor = bubbleColor }
            if (__adapt_bubbleText_set != 0) { value_.bubbleText = bubbleText }
            clickLimit?.let { value_.click_limit = it }
            controlLottery?.let { value_.control_lottery = it }
            if (__adapt_couponexpire_set != 0) { value_.couponexpire = couponexpire }
            if (__adapt_couponname_set != 0) { value_.couponname = couponname }
            // Locals named in camelCase map back to snake_case properties, such as dateFrom to
            // date_from and localMatch to local_match.
            if (__adapt_dateFrom_set != 0) { value_.date_from = dateFrom }
            if (__adapt_dateTo_set != 0) { value_.date_to = dateTo }
            if (__adapt_dilatetext_set != 0) { value_.dilatetext = dilatetext }
            if (__adapt_inapptime_set != 0) { value_.inapptime = inapptime }
            installAft?.let { value_.install_aft = it }
            installBef?.let { value_.install_bef = it }
            installToNow?.let { value_.install_to_now = it }
            interval?.let { value_.interval = it }
            // local_match and local_mismatch are set only when their keys were present, and either
            // can be set to null.
            if (__adapt_localMatch_set != 0) { value_.local_match = localMatch }
            if (__adapt_localMismatch_set != 0) { value_.local_mismatch = localMismatch }
            mainnid?.let { value_.mainnid = it }
            if (__adapt_noBought_set != 0) { value_.no_bought = noBought }
            if (__adapt_orgprice_set != 0) { value_.orgprice = orgprice }
            popupLimit?.let { value_.popup_limit = it }
            reg?.let { value_.reg = it }
            secondFrom?.let { value_.second_from = it }
            secondTo?.let { value_.second_to = it }
            if (__adapt_sharebutton_set != 0) { value_.sharebutton = sharebutton }
            if (__adapt_sharetext_set != 0) { value_.sharetext = sharetext }
            signday_1?.let { value_.signday_1 = it }
            signday_2?.let { value_.signday_2 = it }
            signday_3?.let { value_.signday_3 = it }
            star_1?.let { value_.star_1 = it }
            star_2?.let { value_.star_2 = it }
            star_3?.let { value_.star_3 = it }
            startNum?.let { value_.start_num = it }
            startToNow?.let { value_.start_to_now = it }
            if (__adapt_startprice_set != 0) { value_.startprice = startprice }
            // stopbuy uses a flag even though it is an Int, so an explicit null in the JSON
            // replaces the default.
            if (__adapt_stopbuy_set != 0) { value_.stopbuy = stopbuy }
            if (__adapt_toptitle_set != 0) { value_.toptitle = toptitle }
        }
        // The returned object is a new instance for each call, so no state carries over between
        // reads.
        return __adapt_result
    }

    /**
     * Writes one ConditionInfo as a JSON object. Every property is passed to its adapter, with
     * keys in the same order as the options table. A value written here and then read back by
     * fromJson restores the same property values.
     */
    override fun toJson(writer: JsonWriter, value_: AppPromotionInfo.ConditionInfo?) {
        // This adapter does not accept a null value. To write null, wrap the adapter with
        // nullSafe, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The object is opened before any name is written. Each name call below must be followed
        // by exactly one value.
        writer.beginObject()
        writer.name("advertBackground")
        nullableStringAdapter.toJson(writer, value_.advertBackground)
        writer.name("advertBorder")
        nullableStringAdapter.toJson(writer, value_.advertBorder)
        writer.name("advertColor")
        nullableStringAdapter.toJson(writer, value_.advertColor)
        writer.name("advertNum")
        // The non-null Int properties are passed straight to intAdapter. No null check is needed
        // here, because these properties are declared as non-null Int.
        intAdapter.toJson(writer, value_.advertNum)
        writer.name("advertText")
        nullableStringAdapter.toJson(writer, value_.advertText)
        writer.name("applyall")
        nullableStringAdapter.toJson(writer, value_.applyall)
        writer.name("applylist")
        // applylist may be null. The list adapter then writes a JSON null value instead of an
        // array.
        nullableListOfLimitPurchaseOptionInfoAdapter.toJson(writer, value_.applylist)
        writer.name("appraisebutton")
        nullableStringAdapter.toJson(writer, value_.appraisebutton)
        writer.name("appraisetext")
        nullableStringAdapter.toJson(writer, value_.appraisetext)
        writer.name("bought")
        nullableListOfIntAdapter.toJson(writer, value_.bought)
        writer.name("bubbleBackground")
        nullableStringAdapter.toJson(writer, value_.bubbleBackground)
        writer.name("bubbleColor")
        nullableStringAdapter.toJson(writer, value_.bubbleColor)
        writer.name("bubbleText")
        nullableStringAdapter.toJson(writer, value_.bubbleText)
        writer.name("click_limit")
        intAdapter.toJson(writer, value_.click_limit)
        writer.name("control_lottery")
        intAdapter.toJson(writer, value_.control_lottery)
        writer.name("couponexpire")
        nullableStringAdapter.toJson(writer, value_.couponexpire)
        writer.name("couponname")
        nullableStringAdapter.toJson(writer, value_.couponname)
        writer.name("date_from")
        nullableStringAdapter.toJson(writer, value_.date_from)
        writer.name("date_to")
        nullableStringAdapter.toJson(writer, value_.date_to)
        writer.name("dilatetext")
        nullableStringAdapter.toJson(writer, value_.dilatetext)
        writer.name("inapptime")
        nullableStringAdapter.toJson(writer, value_.inapptime)
        writer.name("install_aft")
        // install_aft, install_bef, install_to_now and start_to_now go through longAdapter, which
        // matches how fromJson reads them.
        longAdapter.toJson(writer, value_.install_aft)
        writer.name("install_bef")
        longAdapter.toJson(writer, value_.install_bef)
        writer.name("install_to_now")
        longAdapter.toJson(writer, value_.install_to_now)
        writer.name("interval")
        intAdapter.toJson(writer, value_.interval)
        writer.name("local_match")
        // Both string maps use one shared adapter, written under their snake_case keys.
        nullableMapOfStringStringAdapter.toJson(writer, value_.local_match)
        writer.name("local_mismatch")
        nullableMapOfStringStringAdapter.toJson(writer, value_.local_mismatch)
        writer.name("mainnid")
        intAdapter.toJson(writer, value_.mainnid)
        writer.name("no_bought")
        nullableListOfIntAdapter.toJson(writer, value_.no_bought)
        writer.name("orgprice")
        nullableStringAdapter.toJson(writer, value_.orgprice)
        writer.name("popup_limit")
        intAdapter.toJson(writer, value_.popup_limit)
        writer.name("reg")
        intAdapter.toJson(writer, value_.reg)
        writer.name("second_from")
        intAdapter.toJson(writer, value_.second_from)
        writer.name("second_to")
        intAdapter.toJson(writer, value_.second_to)
        writer.name("sharebutton")
        nullableStringAdapter.toJson(writer, value_.sharebutton)
        writer.name("sharetext")
        nullableStringAdapter.toJson(writer, value_.sharetext)
        writer.name("signday_1")
        intAdapter.toJson(writer, value_.signday_1)
        writer.name("signday_2")
        intAdapter.toJson(writer, value_.signday_2)
        writer.name("signday_3")
        intAdapter.toJson(writer, value_.signday_3)
        writer.name("star_1")
        intAdapter.toJson(writer, value_.star_1)
        writer.name("star_2")
        intAdapter.toJson(writer, value_.star_2)
        writer.name("star_3")
        intAdapter.toJson(writer, value_.star_3)
        writer.name("start_num")
        intAdapter.toJson(writer, value_.start_num)
        writer.name("start_to_now")
        // start_to_now uses the Long adapter, like the three install_* keys.
        longAdapter.toJson(writer, value_.start_to_now)
        writer.name("startprice")
        nullableStringAdapter.toJson(writer, value_.startprice)
        writer.name("stopbuy")
        // stopbuy goes through the nullable Int adapter, so a null stopbuy is passed on as null
        // instead of throwing.
        nullableIntAdapter.toJson(writer, value_.stopbuy)
        writer.name("toptitle")
        nullableStringAdapter.toJson(writer, value_.toptitle)
        // Closes the object opened at the start of this method. Leaving it open would leave the
        // writer mid-object for whatever it writes next.
        writer.endObject()
    }
}
