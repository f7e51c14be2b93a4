/*
 * Models one promotion: its top-level fields, the counters, and a nested ConditionInfo with the
 * display, price and targeting rules. createAdInfoEntityFromJson builds an instance through the
 * shared Moshi instance. dataFlatMap serializes it back with the same adapter into one flat string
 * map for the click handler. ConditionInfo requests a generated adapter, while
 * LimitPurchaseOptionInfo only describes the applylist entries.
 */
package com.welderex.framework.repo.db.pojo

import com.squareup.moshi.JsonClass
import com.welderex.framework.api.WelderexAppJsonApi

/**
 * A promotion (table_operation_ad_info): the JSON in column data, plus the counters kept in their own columns.
 */
class AppPromotionInfo {
    var nid: String = ""
    var banner_img: String = ""
    var type: Int = 0
    var weight: Int = 0
    var maxlotteryCount: Int = 0
    var mylotteryCount: Int = 0
    var show_count: Int = 0
    var click_count: Int = 0
    var last_time: Long = 0
    var bannerFilePath: String? = null
    var condition: ConditionInfo? = null

    // What a tap does (PromotionManager.handlePromotionClickEvents reads these from dataFlatMap)
    var clickType: String? = null
    var browserMode: String? = null
    var url: String? = null
    var title: String? = null
    var cancelable: String? = null
    var closeMode: String? = null
    var launchMode: String? = null
    var webNid: String? = null
    var grant: String? = null
    var uwid: String? = null
    var autoUwid: String? = null
    var gtype: String? = null
    var content: String? = null
    var dtype: String? = null
    var appletId: String? = null
    var miniProgramPath: String? = null
    var miniProgramType: String? = null
    var query: String? = null
    var goods_id: String? = null

    /** The promotion's fields, with ConditionInfo's flattened in, as strings for the click handler. */
    fun dataFlatMap(): Map<String, String> {
        // Serializes this object with Moshi and reparses the text as a JSONObject, so only the
        // keys the adapter actually writes reach the map.
        val json = org.json.JSONObject(WelderexAppJsonApi.moshi.adapter(AppPromotionInfo::class.java).toJson(this))
        val map = HashMap<String, String>()
        json.keys().forEach { k ->
            val v = json.opt(k)
            // Flattens only one level: a nested object such as condition puts its own keys into
            // the map, and the key condition itself is dropped. For example, condition
            // {"advertNum":3} gives map["advertNum"] = "3". Deeper objects like local_match, and
            // arrays like bought, are stored as their JSON text. A nested key with the same name
            // as a top-level key overwrites it, or is overwritten, depending on iteration order.
            if (v is org.json.JSONObject) v.keys().forEach { map[it] = v.opt(it).toString() } else map[k] = v.toString()
        }
        return map
    }

    /**
     * A key that is absent leaves its property at the initializer, 0 for numbers and null for the
     * rest, because the properties are not constructor parameters.
     */
    @JsonClass(generateAdapter = true)
    class ConditionInfo {
        var advertBackground: String? = null
        var advertBorder: String? = null
        var advertColor: String? = null
        var advertNum: Int = 0
        var advertText: String? = null
        var applyall: String? = null
        var applylist: List<LimitPurchaseOptionInfo>? = null
        var appraisebutton: String? = null
        var appraisetext: String? = null
        var bought: List<Int>? = null
        var bubbleBackground: String? = null
        var bubbleColor: String? = null
        var bubbleText: String? = null
        var click_limit: Int = 0
        var control_lottery: Int = 0
        var couponexpire: String? = null
        var couponname: String? = null
        var date_from: String? = null
        var date_to: String? = null
        var dilatetext: String? = null
        var inapptime: String? = null
        var install_aft: Long = 0
        var install_bef: Long = 0
        var install_to_now: Long = 0
        var interval: Int = 0
        var local_match: Map<String, String>? = null
        var local_mismatch: Map<String, String>? = null
        var mainnid: Int = 0
        var no_bought: List<Int>? = null
        var orgprice: String? = null
        var popup_limit: Int = 0
        var reg: Int = 0
        var second_from: Int = 0
        var second_to: Int = 0
        var sharebutton: String? = null
        var sharetext: String? = null
        var signday_1: Int = 0
        var signday_2: Int = 0
        var signday_3: Int = 0
        var star_1: Int = 0
        var star_2: Int = 0
        var star_3: Int = 0
        var start_num: Int = 0
        var start_to_now: Long = 0
        var startprice: String? = null
        var stopbuy: Int? = null
        var toptitle: String? = null
    }

    class LimitPurchaseOptionInfo {
        var grant: String? = null
        var unlimited: Boolean = false
        var quantity: Int = 0
    }

    companion object {
        /**
         * Malformed JSON throws from Moshi, and the literal JSON null makes fromJson return null,
         * which the !! turns into a NullPointerException.
         */
        fun createAdInfoEntityFromJson(json: String): AppPromotionInfo =
            WelderexAppJsonApi.moshi.adapter(AppPromotionInfo::class.java).fromJson(json)!!
    }
}
