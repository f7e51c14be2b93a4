/*
 * Companion-object functions that wrap the server calls. Each call gives stringRequest a writer
 * that fills the request JSON, cdata adds the common parameters, and WelderexRequestClient posts
 * it and returns the answer as a string, so the caller waits on the network. Answers go through
 * parse, which also updates the stored server clock, and through isOk, which accepts only state 1.
 * Results are then stored through the repositories and preferences. The download helpers pass
 * straight to WelderexRequestClient or DownloadTaskManager.
 */
package com.welderex.framework.api

import welderex.hub.DownloadTaskManager
import android.content.Context
import android.os.SystemClock
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.db.pojo.AppFeedbackInfo
import com.welderex.framework.repo.db.pojo.AppOrderInfo
import com.welderex.framework.repo.network.pojo.AliyunAccessTokenRequestBean
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import com.welderex.framework.repo.network.pojo.AppUpdateBean
import com.welderex.framework.repo.network.pojo.AppVodInfo
import com.welderex.framework.repo.network.pojo.DeviceAuthRequestBean
import com.welderex.framework.repo.network.pojo.GenCouponBean
import com.welderex.framework.repo.network.pojo.PayOrderBean
import com.welderex.framework.repo.network.pojo.PayReceiptNotifyBean
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestClient
import com.welderex.request.api.WelderexRequestDns
import org.json.JSONArray
import org.json.JSONObject
import welderex.hub.ApiUrls
import welderex.hub.CancelOrderCdataWriter
import welderex.hub.DbPreference
import welderex.hub.GrantRepository
import welderex.hub.GrantsCdataWriter
import welderex.hub.NetworkUtils
import welderex.hub.OaidCdataWriter
import welderex.hub.PropertyDelegate
import welderex.hub.StatusCdataWriter

/**
 * Server API. Every call posts a JSON cdata (the writer's fields plus ApiUrls.addCommonParams) to
 * ApiUrls.buildUrlWithDtype(domain, api, ts), unencrypted, and reads an AppBaseRequestBean answer.
 */
class WelderexAppRequestApi {
    companion object {
        private val TAG by lazy { WelderexAppRequestApi::class.java.simpleName }

        /**
         * The writer's grant is read before the common parameters are added and put back
         * afterwards, so it wins over any grant they add: a writer grant "A" is still "A" in the
         * sent body. Without one, opt gives null and the common value stays.
         */
        private fun cdata(writer: (JSONObject) -> Unit): String {
            val cdata = JSONObject()
            writer(cdata)
            val grant = cdata.opt("grant")
            ApiUrls.addCommonParams(cdata)
            grant?.let { cdata.put("grant", it) }
            return cdata.toString()
        }

        fun stringRequest(domain: String, api: String, writer: (JSONObject) -> Unit): String? =
            WelderexRequestClient.requestNetData(
                ApiUrls.buildUrlWithDtype(domain, api, WelderexAppEnvApi.ts), cdata(writer), false, true, null
            )

        /**
         * Lets the caller pass a ready body and choose encryption.
         */
        fun stringRequest(url: String?, cdata: String, isEncrypt: Boolean): String? =
            WelderexRequestClient.requestNetData(url, cdata, isEncrypt, true, null)

        /**
         * Sends no body; isPost chooses whether it is a POST.
         */
        fun request(url: String?, isEncrypt: Boolean, isPost: Boolean): String? =
            @Suppress("DEPRECATION") WelderexRequestClient.requestNetDataWithoutBody(url, isEncrypt, isPost, null)

        /** Parses the answer and keeps its servertime (seconds) as the app's server clock. */
        private inline fun <reified T : AppBaseRequestBean> parse(answer: String?): T? {
            val bean = WelderexAppJsonApi.fromJson<T>(answer)
            // Example: a servertime of "5" stores 5000 ms together with the elapsedRealtime
            // reading of the same moment. A missing or non-numeric servertime, or no parsed bean,
            // leaves both untouched.
            bean?.servertime?.toLongOrNull()?.let {
                PropertyDelegate.put("0001", it * 1000)
                PropertyDelegate.put("0002", SystemClock.elapsedRealtime())
            }
            return bean
        }

        /**
         * An answer that yields no bean is false, as is any state other than 1.
         */
        private fun isOk(answer: String?): Boolean = parse<AppBaseRequestBean>(answer)?.state == 1

        fun getCid(): String? = WelderexAppEnvApi.clientId

        fun isNetworkAvailable(context: Context?): Boolean = NetworkUtils.isNetworkAvailable(context)

        // ------------------------------------------------------------ downloads

        fun downloadFileRequest(url: String?): ByteArray? =
            WelderexRequestClient.requestNetFileBytes(url, false, null)

        /**
         * Writes the file to path, reporting progress through onProgress when it is given.
         */
        fun downloadFileRequest(url: String?, path: String?, onProgress: ((Long, Long) -> Unit)? = null,
                                isDsdJpeg: Boolean = false): String? =
            WelderexRequestClient.requestNetFileToPath(url, path, isDsdJpeg, onProgress)

        // system download manager: hands on to DownloadTaskManager
        fun startDownload(url: String?, fileName: String?) =
            DownloadTaskManager.startDownload(url, fileName, false, true, fileName, null)

        fun cancleDownload(url: String?) = DownloadTaskManager.cancelDownload(url)

        fun isInDownloadQueue(url: String?) = DownloadTaskManager.isInDownloadQueue(url)

        /**
         * Starts DownloadTaskManager's progress timer for url; unregisterDownloadProgressUpdate
         * stops it.
         */
        fun registerDownloadProgressUpdate(duration: Long, delay: Long, url: String?,
                                           onProgress: (String, Int) -> Unit, onDone: (String) -> Boolean) =
            DownloadTaskManager.startProgressTimer(duration, delay, url, onProgress, onDone)

        fun unregisterDownloadProgressUpdate() = DownloadTaskManager.stopProgressTimer()

        // ------------------------------------------------------------ server calls

        fun uploadLogData(report: String): Boolean =
            isOk(stringRequest("log.", "upload.php?") { it.put("log", report) })

        fun dns() {
            val context = AppBaseApplication.application
            val dns = WelderexRequestDns.getInstance()
            // Sends the version of the DNS data held locally; the answer goes to
            // updateWelderexDnsData, with a null serverTag passed as "".
            val answer = stringRequest("center.", "dns.php?") { it.put("dns_ver", dns.getDnsDataVer(context)) }
            dns.updateWelderexDnsData(answer, context, WelderexAppEnvApi.isShangdi, WelderexAppEnvApi.serverTag ?: "")
        }

        fun update(): AppUpdateBean? = parse(stringRequest("cms.", "update.php?") { it.put("action", "update") })

        /**
         * A null or empty grant sends an empty grant list rather than skipping the request.
         */
        fun auth(grant: String?) = auth(if (grant.isNullOrEmpty()) emptyList() else listOf(grant))

        /** Asks the grant server for the user's orders of these grants and stores them. */
        fun auth(grants: List<String>): Boolean {
            val answer = stringRequest("grant.", "auth.php?") {
                GrantsCdataWriter(JSONArray(grants)).invoke(it)
                // "0" goes as uid when nobody is logged in.
                it.put("uid", WelderexAppAccountApi.getCurrentLoginUserUid())
            }
            if (!isOk(answer)) return false
            // A successful answer without an orders array counts as success, with nothing stored.
            val orders = JSONObject(answer!!).optJSONArray("orders") ?: return true
            GrantRepository.saveOrders(WelderexAppJsonApi.fromJsonList<AppOrderInfo>(orders.toString()))
            return true
        }

        /** Sends a message when content is given, then stores the messages the answer lists. */
        fun feedback(content: String? = null): AppBaseRequestBean? {
            val answer = stringRequest("uc.", "feedback.php?") {
                it.put("uid", WelderexAppAccountApi.getCurrentLoginUserUid())
                // org.json drops a key that is put with null, so a plain fetch sends no content
                // field.
                it.put("action", if (content == null) "get" else "add")
                it.put("content", content)
                it.put("last_time", WelderexAppFeedbackApi.findLastUpdateTime())
            }
            val bean = parse<AppBaseRequestBean>(answer)
            // The listed messages are stored only on state 1; the bean is returned either way.
            if (bean?.state == 1) {
                JSONObject(answer!!).optJSONArray("list")?.let { list ->
                    WelderexAppJsonApi.fromJsonList<AppFeedbackInfo>(list.toString())?.let {
                        WelderexAppFeedbackApi.addUserMessageList(it, true)
                    }
                }
            }
            return bean
        }

        /** Syncs the learning records: local changes go up, the server's state comes back. */
        fun appDataSync() {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            if (uid.isEmpty()) return
            val tag = "training"
            val answer = stringRequest("datacenter.", "sync.php?") {
                it.put("uid", uid)
                it.put("action", "mixsync")
                // The local records go under the "training" key inside a nested cdata object, and
                // the server's records are read from the same path in the answer.
                it.put("cdata", JSONObject().put(tag, WelderexAppLearningApi.getLearningDataForSync(tag)))
            }
            if (isOk(answer)) {
                JSONObject(answer!!).optJSONObject("cdata")?.optJSONObject(tag)?.let {
                    WelderexAppLearningApi.handlerLearningDataSyncData(it, tag)
                }
            }
        }

        fun uploadUserLabel(): Boolean {
            // The label stored locally, empty by default.
            val label = DbPreference.getPreference(0, "1201", "")
            return isOk(stringRequest("datacenter.", "label.php?") { it.put("label", label) })
        }

        fun clientAscribe(oaid: String): Boolean =
            isOk(stringRequest("datacenter.", "ascribe.php?", OaidCdataWriter(oaid)))

        fun uploadClientAttribution(trackId: String?): Boolean =
            isOk(stringRequest("datacenter.", "ascribe.php?") { it.put("trackid", trackId) })

        /**
         * Device licence: only the server's deviceAuthStatus true stores the mac/sn and the time
         * that WelderexAppEnvApi.isEducationalDevicesAuthSuccess checks.
         */
        fun deviceAuth(): DeviceAuthRequestBean {
            val sn = WelderexAppEnvApi.deviceSn
            val mac = WelderexAppEnvApi.deviceMacAddress
            val bean = parse<DeviceAuthRequestBean>(stringRequest("devices.", "auth.php?") {
                it.put("sn", sn)
                it.put("mac", mac)
            }) ?: DeviceAuthRequestBean()
            if (bean.state == 1 && bean.deviceAuthStatus) {
                DbPreference.savePreference(1, "1102", mac)
                DbPreference.savePreference(1, "1103", sn)
                DbPreference.savePreference(1, "1104", WelderexAppEnvApi.servertime)
            } else {
                // Every failure returns deviceAuthStatus false with a message: state 0 without one
                // gives "deviceAuth failed state=0".
                bean.deviceAuthStatus = false
                if (bean.msg == null) bean.msg = "deviceAuth failed state=${bean.state}"
            }
            return bean
        }

        /** Fetches a speech token unless a valid one is held. */
        fun initAliyunToken(isYdt: Boolean) {
            // A token already held ends the call before any request is made.
            if (WelderexAppEnvApi.aliyunToken != null) return
            val bean = parse<AliyunAccessTokenRequestBean>(stringRequest("asr.", "token.php?") {
                it.put("ydt", if (isYdt) 1 else 0)
            })
            val token = bean?.token
            // Id and ExpireTime are stored only for state 1 with a non-empty Id; otherwise nothing
            // changes.
            if (bean?.state == 1 && !token?.Id.isNullOrEmpty()) {
                PropertyDelegate.put("00371", token!!.Id)
                PropertyDelegate.put("0038", token.ExpireTime)
            }
        }

        /**
         * Null arguments are left out of the body, and no parsed bean gives an empty AppVodInfo.
         */
        fun vodInfo(dtype: String?, grant: String?, kcId: String?, mediaId: String?): AppVodInfo =
            parse(stringRequest("svideo.", "vod.php?") {
                it.put("dtype", dtype)
                it.put("grant", grant)
                it.put("kcid", kcId)
                it.put("mediaid", mediaId)
            }) ?: AppVodInfo()

        /**
         * Asks for (or, with isInflate, raises) the limited-time coupon of promotion nid; a valid
         * answer is kept as the coupon data (key 1203).
         */
        fun genCoupon(nid: String, grant: String?, appcoupon: String? = null, list: List<GenCouponBean>? = null,
                      isInflate: Boolean = false): GenCouponBean {
            val answer = stringRequest("coupon.", "gencoupon.php?") {
                it.put("action", if (isInflate) "inflate" else "gen")
                it.put("nid", nid)
                it.put("grant", grant)
                it.put("appcoupon", appcoupon)
                // The given coupons are sent as an array of their appcoupon codes.
                list?.let { l -> it.put("list", JSONArray(l.map { c -> c.appcoupon })) }
            }
            // No parsed bean gives an empty one and stores nothing.
            val bean = parse<GenCouponBean>(answer) ?: return GenCouponBean()
            if (bean.isSuccess() && bean.isCouponValid()) {
                // The raw answer string is what is kept.
                DbPreference.savePreference(0, "1203", answer)
            }
            return bean
        }

        /** Reads the check-in camp registration and stores it. */
        fun checkInCampRequestRegisterData() {
            val answer = stringRequest("datacenter.", "clockin.php?", StatusCdataWriter(null))
            if (isOk(answer)) {
                // The data object, or null when the answer has none, is passed on only on state 1.
                WelderexAppLearningApi.setCheckInCampRegisterInfo(JSONObject(answer!!).optJSONObject("data"))
            }
        }

        fun cancelOrder(orderId: String?): Boolean =
            isOk(stringRequest("pay.", "order.php?", CancelOrderCdataWriter(orderId)))

        /**
         * Both public order variants lead into the private one and differ only in writing one
         * grant or a grant list.
         */
        fun order(grant: String, ctype: String?, quantity: String?, unlimited: Boolean?, coupons: JSONArray?,
                  upcoupon: Boolean, appcoupon: String?, upcouponCert: String?): PayOrderBean =
            order(ctype, quantity, unlimited, coupons, upcoupon, appcoupon, upcouponCert) { it.put("grant", grant) }

        fun order(grants: List<String>, ctype: String?, quantity: String?, unlimited: Boolean?, coupons: JSONArray?,
                  upcoupon: Boolean, appcoupon: String?, upcouponCert: String?): PayOrderBean =
            order(ctype, quantity, unlimited, coupons, upcoupon, appcoupon, upcouponCert, GrantsCdataWriter(JSONArray(grants)))

        /**
         * Optional fields are written only when given, while upcoupon is always sent; uid is "0"
         * when nobody is logged in.
         */
        private fun order(ctype: String?, quantity: String?, unlimited: Boolean?, coupons: JSONArray?, upcoupon: Boolean,
                          appcoupon: String?, upcouponCert: String?, grants: (JSONObject) -> Unit): PayOrderBean =
            PayOrderBean.parse(stringRequest("pay.", "order.php?") {
                grants(it)
                it.put("action", "order")
                it.put("ctype", ctype)
                it.put("uid", WelderexAppAccountApi.getCurrentLoginUserUid())
                quantity?.let { q -> it.put("quantity", q) }
                unlimited?.let { u -> it.put("unlimited", u) }
                coupons?.let { c -> it.put("coupons", c) }
                it.put("upcoupon", upcoupon)
                appcoupon?.let { a -> it.put("appcoupon", a) }
                upcouponCert?.let { c -> it.put("upcoupon_cert", c) }
            })

        /**
         * Goods orders go to the mall server rather than the pay server.
         */
        fun orderForGoods(goodsId: String, quantity: Int, addressId: String, ctype: String): PayOrderBean =
            PayOrderBean.parse(stringRequest("mall.", "order.php?") {
                it.put("action", "order")
                it.put("goods_id", goodsId)
                it.put("quantity", quantity)
                it.put("address_id", addressId)
                it.put("ctype", ctype)
                it.put("uid", WelderexAppAccountApi.getCurrentLoginUserUid())
            })

        /** Tells the pay server about a Huawei purchase of payGrant so it activates the order. */
        fun receiptDataNotify(grant: String?, grants: List<String>?, orderId: String, payGrant: String): PayReceiptNotifyBean? =
            parse(stringRequest("pay.", "receipt.php?") {
                // A non-empty grant is sent alone; otherwise GrantsCdataWriter writes the list, or
                // an empty list.
                if (!grant.isNullOrEmpty()) it.put("grant", grant) else GrantsCdataWriter(JSONArray(grants ?: emptyList<String>())).invoke(it)
                it.put("action", "notify")
                it.put("order_id", orderId)
                it.put("pay_grant", payGrant)
            })
    }
}
