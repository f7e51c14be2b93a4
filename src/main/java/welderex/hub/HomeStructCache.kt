/*
 * Keeps the home screen's module structure in key-value storage and reads it back as lists of
 * string identifiers. Seeding goes through initLocalHomeStructData, which loads a bundled JSON
 * asset and splits its "items", "lesson", "reading" and "order" sections into separate records
 * under the module_<gtypeId> key, along with the caller's user order and lesson lists. The getters
 * read those records for the current WelderexAppEnvApi.gtypeId, so they return data only after
 * records for that id have been saved. Most storage and parsing steps sit inside runCatching, so
 * failures are logged and become null, empty or partial results rather than exceptions.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.repo.db.pojo.AppResourceInfo
import com.welderex.log.api.WelderexLogApi.dLog
import com.welderex.log.api.WelderexLogApi.debug
import com.welderex.log.api.WelderexLogApi.eLog
import com.welderex.log.api.WelderexLogApi.exception
import com.welderex.log.api.WelderexLogApi.nLog
import org.json.JSONArray
import org.json.JSONObject

class HomeStructCache {

    /**
     * All state and functions live in the companion, so the two cached JSON fields are shared by
     * every caller in the process.
     */
    companion object {
        val tag by lazy { HomeStructCache::class.simpleName }

        /**
         * In-memory caches; within this code they are only ever cleared, by
         * updateAppModulesPriceInfo when new price data is stored.
         */
        var priceInfoJson: JSONObject? = null
        var homeStructJson: JSONObject? = null

        /**
         * Tries json/home_structure_<id>.json first, so id "3" gives json/home_structure_3.json,
         * and falls back to json/home_structure.json when that text is null or empty. Returns null
         * when both are empty or the text is not valid JSON; the error is logged rather than
         * thrown.
         */
        private fun loadHomeStructureAsset(dtypeId: String): JSONObject? {
            var jsonObject: JSONObject? = null
            runCatching {
                var assetsFileName = "json/home_structure_$dtypeId.json"
                var structureJson = WelderexAppFileApi.getAssetFileText(assetsFileName)
                if (structureJson.isNullOrEmpty()) {
                    assetsFileName =  "json/home_structure.json"
                    structureJson = WelderexAppFileApi.getAssetFileText(assetsFileName)
                }
                if (structureJson.isNullOrEmpty()) {
                    eLog("getAssetsHomeStructureJson() json file=$assetsFileName structureJson is null")
                } else {
                    jsonObject = JSONObject(structureJson)
                }
            }.onFailure { exception(HubClient.tag, it) }
            return jsonObject
        }

        /**
         * Key shared by all per-module records, so gtypeId "7" gives "module_7"; the getters use
         * the current gtypeId while the update functions take it as a parameter.
         */
        fun moduleKey(gtypeId: String) = "module_$gtypeId"

        /**
         * Price data is keyed by atypeId, not gtypeId, so it is stored apart from the module
         * records.
         */
        fun priceKey() = "price_${WelderexAppEnvApi.atypeId}"

        /**
         * The "lesson" record is a JSON object whose values are arrays of dtype strings; all
         * arrays are flattened into one list, and entries whose value is not an array are skipped.
         * For {"a":["x","y"],"b":["z"]} the result holds x, y and z, with duplicates kept. Because
         * the list fills as it goes, an exception partway still returns what was already
         * collected.
         */
        fun getAllOriginalModuleDtypes(): List<String> {
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            val dtypeArray = mutableListOf<String>()
            runCatching {
                val lessonJson = ModuleStorage.getString(moduleKey(gtypeId), "lesson")
                if (!lessonJson.isNullOrEmpty()) {
                    val lessonsJson = JSONObject(lessonJson)
                    lessonsJson.keys().forEach {
                        val typeArray = lessonsJson.optJSONArray(it)
                        typeArray?.let {
                            val list = JsonUtils.toStringList(typeArray)
                            dtypeArray.addAll(list)
                        }
                    }
                }
            }.onFailure { exception(tag, it) }
            debug(tag, "getAllOriginalModuleDtypes() gtypeId=$gtypeId dtypes=$dtypeArray")
            return dtypeArray
        }

        /**
         * Returns an empty list, never null, when no user_lesson record exists or parsing throws;
         * the record is written by updateModuleUserLessonData as a JSON array.
         */
        fun getAllUserModuleDtypes(): List<String> {
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            var dtypes: List<String>? = null
            runCatching {
                val userLesson = ModuleStorage.getString(moduleKey(gtypeId), "user_lesson")
                if (userLesson != null) dtypes = userLesson.parseStringList()
            }.onFailure { exception(tag, it) }
            debug(tag, "getAllUserModuleDtypes() gtypeId=$gtypeId dtypes=$dtypes")
            return dtypes ?: listOf()
        }


        /**
         * Unlike the flattening above, the list is created only when the first element is read, so
         * a missing record, an empty string, "[]" or malformed JSON all give null rather than an
         * empty list, and callers must handle null.
         */
        fun getModuleOrderTypes(): List<String>? {
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            var orderList: MutableList<String>? = null
            runCatching {
                val orderJson = ModuleStorage.getString(moduleKey(gtypeId), "order")
                if (!orderJson.isNullOrEmpty()) {
                    val jsonArray = JSONArray(orderJson)
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        if (orderList == null ) orderList = mutableListOf()
                        val item = jsonArray.optString(i)
                        orderList?.add(item)
                    }
                }
            }.onFailure { exception(tag, it) }
            dLog("getModuleOriginalTypes() gtypeId=$gtypeId order=$orderList")
            return orderList
        }

        /**
         * Same parsing as getModuleOrderTypes, but over the user_order record saved by
         * updateModuleUserLessonData.
         */
        fun getModuleUserOrder(): List<String>? {
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            var orderList: MutableList<String>? = null
            runCatching {
                val orderJson = ModuleStorage.getString(moduleKey(gtypeId), "user_order")
                if (!orderJson.isNullOrEmpty()) {
                    val jsonArray = JSONArray(orderJson)
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        if (orderList == null ) orderList = mutableListOf()
                        val item = jsonArray.optString(i)
                        orderList?.add(item)
                    }
                }
            }.onFailure { exception(tag, it) }
            debug(tag, "getModuleUserTypes() gtypeId=$gtypeId order=$orderList")
            return orderList
        }

        /**
         * Each Triple holds a gtypeId, a user order list and a user lesson list. A gtype is seeded
         * only when its "lesson" record is null, so existing data is not overwritten here, and the
         * triple's first value also picks the asset file name. If the asset has no non-empty
         * "lesson" section, nothing sets that marker and the next call seeds the same gtype again.
         */
        fun initLocalHomeStructData(list: List<Triple<String, List<String>?, List<String>?>>?) {
            val updateData = list?: return
            if (updateData.isEmpty()) {
                return
            }
            updateData.forEach { item ->
                val gtypeId = item.first
                // This read sits outside any runCatching, so a storage exception here propagates
                // to the caller.
                val dtypeData = ModuleStorage.getString(moduleKey(gtypeId), "lesson")
                if (dtypeData == null) {
                    val dtypeDataJson = loadHomeStructureAsset(gtypeId)
                    if (dtypeDataJson != null) {
                        updateModuleItemsData(gtypeId, dtypeDataJson.optJSONObject("items"))
                        updateModuleLessonData(gtypeId, dtypeDataJson.optJSONObject("lesson"))
                        // The user lists come from the caller's triple, not from the asset.
                        updateModuleUserLessonData(gtypeId, item.second, item.third)
                        updateModuleReadingData(gtypeId, dtypeDataJson.optJSONObject("reading"))
                        updateModuleTypesOrder(gtypeId, dtypeDataJson.optJSONArray("order"))

                        nLog("initLocalHomeStructData() dtype=$gtypeId home struct data initialized")
                    }
                } else {
                    nLog("initLocalHomeStructData() dtype=$gtypeId home struct data update-to-date")
                }
            }
        }

        /**
         * Only a non-empty object with a non-empty purchasable_items object is accepted; anything
         * else leaves the stored price and the caches untouched. Both in-memory caches are nulled,
         * then the whole payload, not just purchasable_items, is saved with its md5, which
         * optString turns into "" when absent.
         */
        fun updateAppModulesPriceInfo(priceDetailsDataJson: JSONObject?) {
            runCatching {
                if ((priceDetailsDataJson != null) && (priceDetailsDataJson.length() > 0)) {
                    val md5 = priceDetailsDataJson.optString("md5")
                    val jsonObject = priceDetailsDataJson.optJSONObject("purchasable_items")
                    if (jsonObject != null && jsonObject.length() > 0) {
                        homeStructJson = null
                        priceInfoJson = null
                        ModuleStorage.save(priceKey(), "price_detail", priceDetailsDataJson.toString(), md5)
                        nLog("updateAppModulesPriceInfo() priceDetailsDataJson md5=$md5")
                    }
                }
            }.onFailure { exception(tag, it) }
        }

        /**
         * Each item key maps to a JSON object; only objects with more than one field are treated
         * as updates and saved, while the rest are just logged. All accepted items are written in
         * one saveAppResources call, which still runs when the list is empty.
         */
        fun updateModuleItemsData(gtypeId: String, itemsJson: JSONObject?) {
            runCatching {
                if ((itemsJson != null) && (itemsJson.length() > 0)) {
                    val resources = mutableListOf<AppResourceInfo>()
                    val keys = itemsJson.keys()
                    while (keys.hasNext()) {
                        val moduleKey = keys.next()
                        val dtypeVersion = itemsJson.optJSONObject(moduleKey)
                        if ((dtypeVersion != null) && (dtypeVersion.length() > 1)) {
                            dLog("updateModuleItemsData() gtypeId=$gtypeId dtype=$moduleKey item=$dtypeVersion")
                            val moduleInfo = runCatching {
                                // The stored version is read under the same gtypeId that the
                                // record below is saved under.
                                val moduleInfo = ModuleStorage.getString(moduleKey(gtypeId), moduleKey)
                                debug(tag, "getAppModuleInfo() gtypeId=$gtypeId $moduleKey->$moduleInfo")
                                moduleInfo?.takeIf { it.isNotEmpty() }
                            }.onFailure { exception(tag, it) }.getOrNull()
                            // version stays null when no stored record exists, and optString gives
                            // "" for a missing "v", so a first-seen item never starts a download
                            // but is still saved. With stored "v" of "2" and incoming "3",
                            // compareVersion must return a positive value for the durl download to
                            // start.
                            val version = moduleInfo?.let { it.parseJsonObject() }?.optString("v")
                            val downloadVersion = dtypeVersion.optString("v")
                            // A newer item version triggers a download of its lexicon
                            if (!version.isNullOrEmpty() && !downloadVersion.isNullOrEmpty()) {
                                if (WelderexAppEnvApi.compareVersion(downloadVersion, version) > 0) {
                                    val downloadUrl = dtypeVersion.optString("durl")
                                    if (downloadUrl.isNotEmpty()) {
                                        WelderexAppLexiconApi.downloadAndInstallCiku(downloadUrl)
                                    }
                                }
                            }
                            // The record goes under the same module key with the item's full JSON
                            // as bytes, so the next call compares against this version.
                            resources.add(AppResourceInfo(moduleKey(gtypeId), moduleKey, null, dtypeVersion.toString().toByteArray()))
                        } else {
                            debug(tag, "updateModuleItemsData() gtypeId=$gtypeId dtype=$moduleKey up-to-date dtypeJson=${dtypeVersion?.toString()}")
                        }
                    }
                    ModuleStorage.saveAppResources(resources)
                }
            }.onFailure { exception(tag, it) }
        }

        /**
         * Null or empty sections are ignored and the previous record is kept; the text is saved
         * with a null md5. The next two functions follow the same rule.
         */
        fun updateModuleLessonData(gtypeId: String, lessonJson: JSONObject?) {
            runCatching {
                if ((lessonJson != null) && (lessonJson.length() > 0)) {
                    nLog("updateModuleLessonData() gtypeId=$gtypeId lesson=$lessonJson")
                    ModuleStorage.save(moduleKey(gtypeId), "lesson", lessonJson.toString(), null)
                }
            }.onFailure { exception(tag, it) }
        }

        fun updateModuleReadingData(gtypeId: String, readingJson: JSONObject?) {
            runCatching {
                if ((readingJson != null) && (readingJson.length() > 0)) {
                    nLog("updateModuleReadingData() gtypeId=$gtypeId reading=$readingJson")
                    ModuleStorage.save(moduleKey(gtypeId), "reading", readingJson.toString(), null)
                }
            }.onFailure { exception(tag, it) }
        }

        /**
         * Stored as JSON array text, which getModuleOrderTypes parses back.
         */
        fun updateModuleTypesOrder(gtypeId: String, order: JSONArray?) {
            runCatching {
                if ((order != null) && (order.length() > 0)) {
                    nLog("updateModuleTypesOrder() gtypeId=$gtypeId order=$order")
                    ModuleStorage.save(moduleKey(gtypeId), "order", order.toString(), null)
                }
            }.onFailure { exception(tag, it) }
        }

        fun updateModuleUserLessonData(gtypeId: String, order: List<String>?, lesson: List<String>?) {
            runCatching {
                // A null or empty order leaves the previous user_order in place, unlike the lesson
                // list below, which is always written.
                if (!order.isNullOrEmpty()) {
                    val jsonString = AppHub.hub.getGson().toJson(order)
                    ModuleStorage.save(moduleKey(gtypeId), "user_order", jsonString, null)
                    nLog("updateModuleUserLessonData() gtypeId=$gtypeId userOrderData=$jsonString")
                }
                // An empty or null lesson list saves null over the existing user_lesson, so
                // getAllUserModuleDtypes then returns an empty list.
                val jsonString = if (lesson.isNullOrEmpty()) null else AppHub.hub.getGson().toJson(lesson)
                ModuleStorage.save(moduleKey(gtypeId), "user_lesson", jsonString, null)
                nLog("updateModuleUserLessonData() gtypeId=$gtypeId userLessonData=$jsonString")
            }.onFailure { exception(tag, it) }
        }
    }
}
