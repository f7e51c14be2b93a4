package com.welderex.framework.api

import android.database.Cursor
import com.google.gson.JsonObject
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.log.api.WelderexLogApi
import welderex.hub.AppHub

/**
 * 账号数据API
 * Users are rows of table_framework_user_0000 (one per uid). The logged-in user is the row saved
 * last (loginTime) that still holds an auth; it is cached in AppHub.
 */
class WelderexAppAccountApi {
    companion object {
        private val TAG: String by lazy { WelderexAppAccountApi::class.java.simpleName }
        private const val TABLE = "table_framework_user_0000"

        /**
         * "0" while nobody is logged in.
         */
        fun getCurrentLoginUserUid(): String {
            return getLoginUserInfo()?.uid ?: "0"
        }

        fun isLogin(): Boolean {
            return isLogin(getLoginUserInfo())
        }

        /**
         * Needs a uid other than "0" and an auth other than "-1", both non-empty.
         */
        fun isLogin(info: AppAccountInfo?): Boolean {
            val uid = info?.uid
            val auth = info?.auth
            return !uid.isNullOrEmpty() && uid != "0" && !auth.isNullOrEmpty() && auth != "-1"
        }

        /**
         * null while nobody is logged in.
         */
        fun getLoginUserInfo(): AppAccountInfo? {
            AppHub.hub.getAccountInfo()?.let { return it }
            val info = getLastLoginUserInfo() ?: return null
            if (!isLogin(info)) return null
            AppHub.hub.setAccountInfo(info)
            return info
        }

        /**
         * The user saved last, also after quitCurrentAccount (its auth is then empty).
         */
        fun getLastLoginUserInfo(): AppAccountInfo? {
            return queryUser("select * from $TABLE order by cast(loginTime as integer) desc limit 1;", null)
        }

        fun getOtherUserInfo(uid: String): AppAccountInfo? {
            return queryUser("select * from $TABLE where uid=?;", arrayOf(uid))
        }

        /**
         * Replaces the user's row and stamps loginTime, so this user becomes the logged-in one.
         * Every table column is taken from the field of the same name; a missing field is stored as null.
         */
        @Synchronized
        fun saveUserInfo(info: AppAccountInfo?) {
            if (info == null || info.uid.isNullOrEmpty()) {
                WelderexLogApi.wLog("$TAG->saveUserInfo() failed uid is null")
                return
            }
            try {
                val db = WelderexAppDBApi.getDatabase(true) ?: return
                val columns = db.rawQuery("select * from $TABLE limit 0;", null).use { it.columnNames }
                val json = AppHub.hub.getGson().toJsonTree(info).asJsonObject
                val values = columns.map { column ->
                    if (column == "loginTime") {
                        System.currentTimeMillis().toString()
                    } else {
                        json.get(column)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
                            when {
                                it.isBoolean -> if (it.asBoolean) 1 else 0
                                it.isNumber -> it.asNumber
                                else -> it.asString
                            }
                        }
                    }
                }
                db.execSQL(
                    "replace into $TABLE(${columns.joinToString(",")}) VALUES(${columns.joinToString(",") { "?" }});",
                    values.toTypedArray()
                )
                AppHub.hub.setAccountInfo(if (isLogin(info)) info else null)
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        /**
         * Logs out: the row keeps its profile for getLastLoginUserInfo, but its auth is cleared.
         */
        @Synchronized
        fun quitCurrentAccount() {
            val uid = getLoginUserInfo()?.uid
            AppHub.hub.setAccountInfo(null)
            if (uid.isNullOrEmpty()) return
            try {
                WelderexAppDBApi.getDatabase(true)?.execSQL("update $TABLE set auth=? where uid=?;", arrayOf<Any?>("", uid))
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        private fun queryUser(sql: String, args: Array<String?>?): AppAccountInfo? {
            var cursor: Cursor? = null
            try {
                cursor = WelderexAppDBApi.getDatabase(false)?.rawQuery(sql, args)
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    // The row as JSON, so Gson fills the fields named like the columns.
                    val json = JsonObject()
                    for (i in 0 until cursor.columnCount) {
                        val name = cursor.getColumnName(i)
                        when (cursor.getType(i)) {
                            Cursor.FIELD_TYPE_INTEGER -> json.addProperty(name, cursor.getLong(i))
                            Cursor.FIELD_TYPE_FLOAT -> json.addProperty(name, cursor.getDouble(i))
                            Cursor.FIELD_TYPE_STRING -> json.addProperty(name, cursor.getString(i))
                        }
                    }
                    return AppHub.hub.getGson().fromJson(json, AppAccountInfo::class.java)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return null
        }
    }
}
