/*
 * Reads home-screen module structure for the current gtypeId from ModuleStorage and builds ordered
 * maps of module info from it, with extra helpers for price details. Module order comes from
 * HomeStructCache. Under the storage key for the current gtypeId, the "lesson" entry is a JSON
 * object mapping each module type to an array of dtypes, and the "user_lesson" entry is a string
 * list of dtypes. getAppModuleInfo resolves one dtype's stored entry, and every map builder calls
 * it once per dtype. Price lookups turn a dtype into a grant, then read that grant from a
 * purchasable_items object cached on HomeStructCache. Failures are logged and return whatever was
 * collected, or null.
 */
package com.welderex.framework.api

import com.welderex.log.api.WelderexLogApi
import welderex.hub.AppHub
import welderex.hub.HomeStructCache
import welderex.hub.JsonUtils
import welderex.hub.ModuleStorage
import welderex.hub.parseStringList
import org.json.JSONObject

class WelderexAppModuleApi {

    /**
     * Everything sits in the companion, so callers need no instance; the reified inline readers
     * must be called with a concrete T at the call site.
     */
    companion object {

        /**
         * Nullable because KClass.simpleName is nullable; computed once on first access.
         */
        val TAG: String? by lazy { WelderexAppModuleApi::class.simpleName }

        fun updateModuleUserLessonData(
            gtypeId: String,
            moduleTypeList: List<String>?,
            dtypes: List<String>?,
        ) {
            HomeStructCache.updateModuleUserLessonData(gtypeId, moduleTypeList, dtypes)
        }

        /**
         * The "original" getters use HomeStructCache's module order, and the "user" getters use
         * its user order; the map builders below read the same two sources.
         */
        fun getModuleOriginalTypes(): List<String>? {
            return HomeStructCache.getModuleOrderTypes()
        }

        fun getModuleUserTypes(): List<String>? {
            return HomeStructCache.getModuleUserOrder()
        }

        fun getAllOriginalModuleDtypes(): List<String> {
            return HomeStructCache.getAllOriginalModuleDtypes()
        }

        fun getAllUserModuleDtypes(): List<String> {
            return HomeStructCache.getAllUserModuleDtypes()
        }

        fun initHomeStructPreviewData(
            previewData: List<Triple<String, List<String>?, List<String>?>>?,
        ) {
            HomeStructCache.initLocalHomeStructData(previewData)
        }

        /**
         * Flattens the original structure to dtype -> info, in module order and then array order.
         * Example: order [a,b] and lesson {"a":["x","y"],"b":["y","z"]} give keys x,y,z; the
         * second put of y replaces its value but keeps its first position.
         */
        inline fun <reified T : Any> getHomeModulesOriginalDataMap(): LinkedHashMap<String, T> {
            val dataMap = LinkedHashMap<String, T>()
            val start = System.currentTimeMillis()
            // Read once so the storage key and the final log use the same gtypeId.
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            runCatching {
                val moduleTypes = HomeStructCache.getModuleOrderTypes()
                if (!moduleTypes.isNullOrEmpty()) {
                    val lessonData =
                        ModuleStorage.getString(HomeStructCache.moduleKey(gtypeId), "lesson")
                    if (!lessonData.isNullOrEmpty()) {
                        // Malformed lesson JSON throws here, and runCatching turns that into an
                        // empty map.
                        val lessonJson = JSONObject(lessonData)
                        moduleTypes.forEach { moduleType ->
                            val lessonJsonArray = lessonJson.optJSONArray(moduleType)
                            if (!JsonUtils.isEmptyArray(lessonJsonArray)) {
                                JsonUtils.toStringList(lessonJsonArray!!).forEach { dtype ->
                                    val moduleInfo = getAppModuleInfo<T>(dtype)
                                    // A dtype with no stored info, or info that fails to parse, is
                                    // skipped without failing the rest.
                                    if (moduleInfo != null) {
                                        dataMap[dtype] = moduleInfo
                                    }
                                }
                            }
                        }
                    }
                }
            }.onFailure { WelderexLogApi.exception(HomeStructCache.tag, it) }
            // Elapsed milliseconds, including all storage reads and parsing.
            val time = System.currentTimeMillis() - start
            WelderexLogApi.dLog("getHomeModulesOriginalDataMap() gtypeId=$gtypeId dtypes=${dataMap.keys} time=$time")
            return dataMap
        }

        /**
         * Keyed by module type instead of dtype. For a String T, each list is the raw dtype array
         * with no info lookups. For other types, dtypes without info are dropped, so a module type
         * can map to an empty list. Module types with a missing or empty array get no key.
         */
        inline fun <reified T : Any> getHomeModuleOriginalStructData(): LinkedHashMap<String, List<T>> {
            val dataMap = LinkedHashMap<String, List<T>>()
            val start = System.currentTimeMillis()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            runCatching{
                val moduleTypes = HomeStructCache.getModuleOrderTypes()
                if (!moduleTypes.isNullOrEmpty()) {
                    val lessonData =
                        ModuleStorage.getString(HomeStructCache.moduleKey(gtypeId), "lesson")
                    if (!lessonData.isNullOrEmpty()) {
                        val lessonJson = JSONObject(lessonData)
                        moduleTypes.forEach { moduleType ->
                            val lessonJsonArray = lessonJson.optJSONArray(moduleType)
                            if (!JsonUtils.isEmptyArray(lessonJsonArray)) {
                                if (T::class == String::class) {
                                    val dtypeList =
                                        JsonUtils.toStringList(lessonJsonArray!!) as List<T>
                                    dataMap[moduleType] = dtypeList
                                } else {
                                    val moduleList = ArrayList<T>()
                                    JsonUtils.toStringList(lessonJsonArray!!).forEach { dtype ->
                                        val moduleInfo = getAppModuleInfo<T>(dtype)
                                        if (moduleInfo != null) {
                                            moduleList.add(moduleInfo)
                                        }
                                    }
                                    dataMap[moduleType] = moduleList
                                }
                            }
                        }
                    }
                }
            }.onFailure { WelderexLogApi.exception(HomeStructCache.tag, it) }
            val time = System.currentTimeMillis() - start
            WelderexLogApi.dLog("getHomeModuleOriginalStructData() gtypeId=$gtypeId moduleTypes=${dataMap.keys} time=$time")
            return dataMap
        }

        /**
         * Ignores module order entirely and follows the user_lesson list order; a repeated dtype
         * keeps its first position.
         */
        inline fun <reified T : Any> getHomeModulesUserDataMap(): LinkedHashMap<String, T> {
            val dataMap = LinkedHashMap<String, T>()
            val start = System.currentTimeMillis()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            runCatching{
                val userData =
                    ModuleStorage.getString(HomeStructCache.moduleKey(gtypeId), "user_lesson")
                if (!userData.isNullOrEmpty()) {
                    // Any exception from parseStringList is caught below, leaving the map empty.
                    val userDtypes = userData!!.parseStringList()
                    userDtypes.forEach { dtype ->
                        val moduleInfo = getAppModuleInfo<T>(dtype)
                        if (moduleInfo != null) {
                            dataMap[dtype] = moduleInfo
                        }
                    }
                }
            }.onFailure { WelderexLogApi.exception(HomeStructCache.tag, it) }
            val time = System.currentTimeMillis() - start
            WelderexLogApi.dLog("getHomeModulesUserDataMap() gtypeId=$gtypeId dtypes=${dataMap.keys} time=$time")
            return dataMap
        }

        /**
         * For each module type in user order, keeps the user's dtypes that also appear in that
         * type's original array, in user order. Example: user dtypes [z,x,y] with lesson
         * {"a":["x","y"],"b":["z"]} give a->[x,y] and b->[z]. A user dtype found in no array is
         * dropped, and one found in two arrays appears under both.
         */
        inline fun <reified T : Any> getHomeModuleUserStructData(): LinkedHashMap<String, List<T>> {
            val dataMap = LinkedHashMap<String, List<T>>()
            val start = System.currentTimeMillis()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            runCatching{
                val userModuleTypes = HomeStructCache.getModuleUserOrder()
                if (!userModuleTypes.isNullOrEmpty()) {
                    val originalLessonData =
                        ModuleStorage.getString(HomeStructCache.moduleKey(gtypeId), "lesson")
                    val userLessonData =
                        ModuleStorage.getString(HomeStructCache.moduleKey(gtypeId), "user_lesson")
                    val userDtypes =
                        if (userLessonData.isNullOrEmpty()) null else userLessonData!!.parseStringList()
                    // Both the original lesson object and a non-empty user list are required;
                    // otherwise an error is logged and the map stays empty.
                    if (!originalLessonData.isNullOrEmpty() && !userDtypes.isNullOrEmpty()) {
                        val originalData = JSONObject(originalLessonData)
                        userModuleTypes.forEach { moduleType ->
                            val dtypes = originalData.optJSONArray(moduleType)?.let {
                                JsonUtils.toStringList(it)
                            }
                            if (!dtypes.isNullOrEmpty()) {
                                // Keep the user's order, limited to the dtypes this module type offers
                                if (T::class == String::class) {
                                    val moduleList = ArrayList<String>()
                                    userDtypes.forEach { dtype ->
                                        if (dtypes.contains(dtype as String?)) {
                                            moduleList.add(dtype as String)
                                        }
                                    }
                                    // Unchecked cast, valid because T is String in this branch.
                                    dataMap[moduleType] = moduleList as List<T>
                                } else {
                                    val moduleList = ArrayList<T>()
                                    userDtypes.forEach { dtype ->
                                        if (dtypes.contains(dtype as String?)) {
                                            val moduleInfo = getAppModuleInfo<T>(dtype as String)
                                            if (moduleInfo != null) {
                                                moduleList.add(moduleInfo)
                                            }
                                        }
                                    }
                                    dataMap[moduleType] = moduleList
                                }
                            }
                        }
                    } else {
                        WelderexLogApi.eLog("getHomeModuleUserStructData() gtypeId=$gtypeId originalLessonData=$originalLessonData or userDtypes=$userLessonData is isNullOrEmpty")
                    }
                }
            }.onFailure { WelderexLogApi.exception(HomeStructCache.tag, it) }
            val time = System.currentTimeMillis() - start
            WelderexLogApi.dLog("getHomeModuleUserStructData() gtypeId=$gtypeId moduleTypes=${dataMap.keys} time=$time")
            return dataMap
        }

        /**
         * A missing or empty grant logs and returns null before the price cache is touched.
         */
        inline fun <reified T : Any> getAppModulesPriceInfoByDtype(dtype: String): T? {
            val grant = WelderexAppEnvApi.getGrantByDtype(dtype)
            if (grant.isNullOrEmpty()) {
                WelderexLogApi.eLog("getAppModulesPriceInfoByDtype() dtype=$dtype->grant isNullOrEmpty")
                return null
            }
            WelderexLogApi.nLog("getAppModulesPriceInfoByDtype() dtype=$dtype->grant=$grant")
            return getAppModulesPriceInfoByGrant(grant = grant)
        }

        inline fun <reified T : Any> getAppModulesPriceInfoByGrant(grant: String): T? {
            runCatching {
                val homeStructJson = HomeStructCache.homeStructJson
                // Price data is loaded once, from storage or else from the bundled asset
                if (homeStructJson == null || HomeStructCache.priceInfoJson == null) {
                    var priceData = ModuleStorage.getString(HomeStructCache.priceKey(),"price_detail")
                    if(priceData.isNullOrEmpty()) {
                        priceData = WelderexAppFileApi.getAssetFileText("json/price_detail.json")
                    }
                    val priceData2 = priceData
                    HomeStructCache.homeStructJson = if(priceData2.isNullOrEmpty()
                    ) null else JSONObject(priceData2)
                    HomeStructCache.priceInfoJson = HomeStructCache.homeStructJson?.optJSONObject("purchasable_items")
                }
                val priceJson = HomeStructCache.priceInfoJson
                // optString gives "" for a missing grant and JSON text for a nested object value,
                // so Gson can parse object entries.
                val modulePriceData = priceJson?.optString(grant)
                if (!modulePriceData.isNullOrEmpty()) {
                    WelderexLogApi.dLog("getAppModulesPriceInfoByGrant() grant=$grant modulePriceData=$modulePriceData")
                    // Because runCatching is inline, this return exits the whole function, not
                    // just the lambda.
                    if(T::class == String::class) return modulePriceData as T
                    return AppHub.hub.getGson().fromJson(modulePriceData, T::class.java)
                }
            }.onFailure { WelderexLogApi.exception(HomeStructCache.tag, it) }
            // Reached both when the grant has no data and after a caught exception, so this log
            // also follows every logged failure.
            WelderexLogApi.eLog("getAppModulesPriceInfoByGrant() grant=$grant priceData is null")
            return null
        }

        /**
         * Reads the entry named by dtype under the current gtypeId's module key. A Gson parse
         * failure is caught and gives null, which the map builders treat as absent.
         */
        inline fun <reified T : Any> getAppModuleInfo(dtype: String): T? {
            runCatching {
                val gtypeId = WelderexAppEnvApi.gtypeId.toString()
                val moduleInfoData = ModuleStorage.getString(HomeStructCache.moduleKey(gtypeId),dtype)
                // Logs the full raw stored value on every lookup, including once per dtype inside
                // the map builders.
                WelderexLogApi.debug(HomeStructCache.tag,"getAppModuleInfo() gtypeId=$gtypeId $dtype->$moduleInfoData")
                if (!moduleInfoData.isNullOrEmpty()) {
                    // String targets get the raw stored JSON, other types are parsed with Gson
                    if(T::class == String::class) return moduleInfoData as T
                    return AppHub.hub.getGson().fromJson(moduleInfoData, T::class.java)
                }
            }.onFailure { WelderexLogApi.exception(HomeStructCache.tag, it) }
            return null
        }

    }

}
