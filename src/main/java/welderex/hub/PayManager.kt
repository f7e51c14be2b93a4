package welderex.hub

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity

import com.alipay.sdk.app.PayTask
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.network.pojo.PayReceiptNotifyBean
import com.welderex.framework.repo.pay.pojo.AppPurchaseResultInfo
import com.welderex.log.api.WelderexLogApi
import com.welderex.pay.api.WelderexAppPayApi
import com.welderex.pay.pojo.WxPayContentInfo
import com.welderex.pay.ui.DialogQrPay
import com.welderex.plugin.honor.honorads.HonorAdsRequestHelper
import com.welderex.plugin.vivo.util.VivoUnionHelper
import com.welderex.plugin.zhy.huaweiads.HuaweiAdsRequestHelper
import com.welderex.plugin.zhy.huaweiapi.IapApiCallback
import com.welderex.plugin.zhy.huaweiapi.IapRequestHelper
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsSandboxActivatedReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.jos.AppParams
import com.huawei.hms.jos.JosApps
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack
import com.huawei.updatesdk.service.otaupdate.UpdateKey
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.vivo.unionsdk.open.VivoPayCallback
import com.vivo.unionsdk.open.VivoPayInfo

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.text.DecimalFormat

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the state of one purchase at a time. Each start resets the order, grants and callback, and
 * holds the activity only through a SoftReference.
 */
internal class PayManager : PurchaseFlow {
    //上次购买订单编号
    private var orderId: String? = null

    //上次购买的单个游戏id
    private var grant: String? = null

    //上次购买的多个游戏id
    private var grants: List<String>? = null

    //微信接口实例
    private var wxApi: IWXAPI? = null

    //上次支付方式
    private var ctype: String? = null

    //支付上下文，使用软引用持有实例
    private var activityRef: SoftReference<FragmentActivity>? = null

    //支付通用回调（支持单个游戏购买或多个游戏购买）
    private var purchaseCallback: Function1<AppPurchaseResultInfo, Unit>? = null

    //购买商品的回调
    private var goodsPurchaseCallback: Function1<AppPurchaseResultInfo, Unit>? = null

    /**
     * 购买（单个游戏id购买）
     * @param activity Activity
     * @param grant String
     * @param ctype String?
     * @param priceText String?
     * @param quantity String?
     * @param unlimited Boolean?
     * @param coupons JSONArray?
     * @param upcoupon Boolean
     * @param appcoupon String?
     * @param upcouponCert String?
     * @param mPurchaseCallback Function1<AppPurchaseResultInfo, Unit>?
     */
    override fun startPurchase(
        activity: FragmentActivity?,
        grant: String?,
        ctype: String?,
        priceText: String?,
        quantity: String?,
        unlimited: Boolean?,
        coupons: JSONArray?,
        upcoupon: Boolean,
        appcoupon: String?,
        upcouponCert: String?,
        mPurchaseCallback: Function1<AppPurchaseResultInfo, Unit>?
    ) {
        // Single-grant purchase, so grants is null.
        this.startPay2(
            activity,
            grant,
            null,
            ctype,
            priceText,
            quantity,
            unlimited,
            coupons,
            upcoupon,
            appcoupon,
            upcouponCert,
            mPurchaseCallback
        )
    }

    /**
     * 购买（多个游戏id购买）
     * @param activity Activity
     * @param grants List<String>?
     * @param ctype String?
     * @param priceText String?
     * @param quantity String?
     * @param unlimited Boolean?
     * @param coupons JSONArray?
     * @param upcoupon Boolean
     * @param appcoupon String?
     * @param upcouponCert String?
     * @param mPurchaseCallback Function1<AppPurchaseResultInfo, Unit>?
     */
    override fun startPurchaseWithGrants(
        activity: FragmentActivity?,
        grants: List<String>?,
        ctype: String?,
        priceText: String?,
        quantity: String?,
        unlimited: Boolean?,
        coupons: JSONArray?,
        upcoupon: Boolean,
        appcoupon: String?,
        upcouponCert: String?,
        mPurchaseCallback: Function1<AppPurchaseResultInfo, Unit>?
    ) {
        // Multi-grant purchase, so grant is null.
        this.startPay2(
            activity,
            null,
            grants,
            ctype,
            priceText,
            quantity,
            unlimited,
            coupons,
            upcoupon,
            appcoupon,
            upcouponCert,
            mPurchaseCallback
        )
    }

    /**
     * 购买商品（单个商品）
     * @param activity Activity
     * @param goodsId String
     * @param quantity Int
     * @param addressId String
     * @param ctype String
     * @param purchaseCallback Function1<AppPurchaseResultInfo, Unit>?
     */
    override fun startPurchaseByPrice(
        activity: FragmentActivity?,
        goodsId: String,
        quantity: Int,
        addressId: String,
        ctype: String,
        purchaseCallback: Function1<AppPurchaseResultInfo, Unit>?
    ) {
        WelderexLogApi.nLog(
            "startPayForGoods() activity=${activity?.localClassName} goodsId=$goodsId " +
                    "quantity=$quantity addressId=$addressId ctype=$ctype"
        )
        // Same reset as startPay2. ctype is not stored here, and goodsPurchaseCallback is replaced
        // only when the parameters pass.
        this.orderId = null
        this.grant = null
        this.grants = null
        this.purchaseCallback = null
        this.activityRef?.clear()
        // Requires an activity, a non-empty goodsId and a non-empty ctype.
        if ((activity != null && goodsId.isNotEmpty()) && ctype.isNotEmpty()) {
            this.activityRef = SoftReference(activity)
            this.goodsPurchaseCallback = purchaseCallback
            WelderexAppUiApi.showToast(PayStrings.orderCreating)
            WelderexAppThreadApi.executeTask {
                val order = WelderexAppRequestApi.orderForGoods(goodsId, quantity, addressId, ctype)
                if (order.orderData != null) {
                    //orderData不为空代表创建订单成功
                    val content = order.orderData?.optString("content")
                    if (content.isNullOrEmpty()) {
                        if (order.state == 4) {
                            //如果获取order.php接口返回的状态是已付款的状则回调买单成功
                            this@PayManager.handlePayCallback2(null, true)
                            return@executeTask
                        }
                        WelderexLogApi.eLog("startPay() order.php request error content=$content!")
                        WelderexAppUiApi.showToast(PayStrings.orderCreateFailed)
                    } else {
                        //发起支付
                        WelderexLogApi.nLog("startPay() order.php success open third pay ctype=$ctype")
                        this@PayManager.orderId = order.orderId
                        // Only alipay and wxpay are dispatched. Any other ctype creates the order
                        // and stops.
                        when (ctype) {
                            "alipay" -> this@PayManager.startAliPay(
                                activity,
                                order.orderData!!
                            )

                            "wxpay" -> this@PayManager.startWxPay(
                                activity,
                                order.orderData!!
                            )
                        }
                    }
                } else {
                    val errorLog = "startPay() order.php request error orderData=" +
                            "${order.orderData} state=${order.state} msg=${order.msg}!"
                    WelderexLogApi.eLog(errorLog)
                    WelderexAppUiApi.showToast(order.msg)
                }
            }
        } else {
            val errorLog = "startPayForGoods() create order params error activity=$activity " +
                    "goodsId=$goodsId ctype=$ctype!"
            WelderexLogApi.eLog(errorLog)
            // The toast shows the raw errorLog text.
            WelderexAppUiApi.showToast(errorLog)
        }
    }

    /**
     * 执行支付
     * @param activity FragmentActivity
     * @param grant String?
     * @param grants List<String>?
     * @param ctype String?
     * @param priceText String?
     * @param quantity String?
     * @param unlimited Boolean?
     * @param coupons JSONArray?
     * @param upcoupon Boolean
     * @param appcoupon String?
     * @param upcouponCert String?
     * @param mPurchaseCallback Function1<AppPurchaseResultInfo, Unit>?
     */
    private fun startPay2(
        activity: FragmentActivity?,
        grant: String?,
        grants: List<String>?,
        ctype: String?,
        priceText: String?,
        quantity: String?,
        unlimited: Boolean?,
        coupons: JSONArray?,
        upcoupon: Boolean,
        appcoupon: String?,
        upcouponCert: String?,
        mPurchaseCallback: Function1<AppPurchaseResultInfo, Unit>?
    ) {
        WelderexLogApi.nLog(
            "startPay() activity=${activity?.localClassName} grant=$grant grants=$grants " +
                    "ctype=$ctype quantity=$quantity unlimited=$unlimited coupons=$coupons upcouponCert=$upcouponCert"
        )
        // State is reset before validation, so a rejected call cannot leave the previous
        // purchase's grant, callback or order behind.
        this.orderId = null
        this.grant = null
        this.grants = null
        this.purchaseCallback = null
        this.activityRef?.clear()
        // Requires an activity, a ctype and at least one of grant or grants. When both are given,
        // grant is used.
        if ((activity != null && (!grant.isNullOrEmpty() || !grants.isNullOrEmpty()))
            && !ctype.isNullOrEmpty()
        ) {
            this.activityRef = SoftReference(activity)
            this.purchaseCallback = mPurchaseCallback
            this.grant = grant
            this.grants = grants
            when {
                //扫码
                "qrpay" == ctype -> {
                    // QR pay needs a single grant and creates no order here. The dialog supplies
                    // its own orderId in the callback.
                    if (grant.isNullOrEmpty()) {
                        WelderexAppUiApi.showToast(PayStrings.payTypeNotSupported)
                    } else {
                        this.showQrPay(activity, grant, priceText, quantity)
                    }
                    return
                }

                ("vivoalipay" == ctype
                        || "vivowxpay" == ctype)
                        && !WelderexAppMarketApi.isOtherAppInstalled("com.vivo.sdkplugin") -> { //未安装vivo sdk插件
                    // Both vivo pay types need the vivo SDK plugin package installed.
                    WelderexAppUiApi.showToast(PayStrings.vivoPluginNotInstalled)
                    return
                }
            }
            // vivowxpay also needs WeChat installed.
            if ("vivowxpay" == ctype //vivo微信支付
                && !WelderexAppMarketApi.isOtherAppInstalled("com.tencent.mm") //判断微信是否安装
            ) {
                WelderexAppUiApi.showToast(PayStrings.vivoWechatNotInstalled)
                return
            } else if ("huaweipay" == ctype //华为支付
                && !WelderexAppEnvApi.isSupportHuaweiHms() //不支持华为移动服务
            ) {
                WelderexAppUiApi.showToast(PayStrings.payTypeNotSupported)
                return
            }
            WelderexAppUiApi.showToast(PayStrings.orderCreating)
            WelderexAppThreadApi.executeTask {
                val order = when {
                    // grants!! holds because the check above guarantees a non-empty grants
                    // whenever grant is empty.
                    !grant.isNullOrEmpty() -> {
                        //使用购买单个游戏id接口
                        WelderexAppRequestApi.order(
                            grant,
                            ctype,
                            quantity,
                            unlimited,
                            coupons,
                            upcoupon,
                            appcoupon,
                            upcouponCert
                        )
                    }

                    else -> {
                        //使用购买多个游戏id接口
                        WelderexAppRequestApi.order(
                            grants!!,
                            ctype,
                            quantity,
                            unlimited,
                            coupons,
                            upcoupon,
                            appcoupon,
                            upcouponCert
                        )
                    }
                }
                WelderexLogApi.nLog("startPay() orderDialog?.dismiss()")
                if (order.orderData != null) {
                    //orderData不为空代表创建订单成功
                    val content = order.orderData?.optString("content")
                    // orderData without content means either already paid (state 4, reported with
                    // a null orderId) or a failed order.
                    if (content.isNullOrEmpty()) {
                        if (order.state == 4) {
                            //如果获取order.php接口返回的状态是已付款的状则回调买单成功
                            this@PayManager.handlePayCallback2(null, true)
                            return@executeTask
                        }
                        WelderexLogApi.eLog("startPay() order.php request error content=$content!")
                        WelderexAppUiApi.showToast(PayStrings.orderCreateFailed)
                    } else {
                        //发起支付
                        WelderexLogApi.nLog("startPay() order.php success open third pay ctype=$ctype")
                        // orderId and ctype are stored only after the order exists.
                        // handlePayCallback2 reads ctype to decide on the receipt check.
                        this@PayManager.orderId = order.orderId
                        this@PayManager.ctype = ctype
                        // ctypes not listed here create the order and then do nothing.
                        when (ctype) {
                            "googleplay" -> notSupportedGooglePay(
                                activity,
                                order.orderData!!
                            ) //不支持谷歌支付请更换支付方式

                            "wxpay_agreement" -> notSupportedWxAgreement(
                                activity,
                                order.orderData!!
                            ) //不支持微信委托签约支付

                            "wxpay" -> this@PayManager.startWxPay(
                                activity,
                                order.orderData!!
                            )

                            "nowwxpay" -> notSupportedPay(
                                activity,
                                order.orderData!!
                            ) //不支持当前支付方式

                            "alipay_agreement" -> this@PayManager.startAliPayAgreement(
                                activity,
                                order.orderData!!
                            )

                            "alipay" -> this@PayManager.startAliPay(
                                activity,
                                order.orderData!!
                            )

                            "huaweipay", "huawei_agreement" -> this@PayManager.startHuaweiPay(
                                activity,
                                order.orderData!!
                            )

                            "vivoalipay", "vivowxpay" ->
                                this@PayManager.startVivoPayFor(
                                    activity,
                                    ctype,
                                    order.orderData!!
                                )
                        }
                    }
                } else {
                    val errorLog = "startPay() order.php request error orderData is null" +
                            " state=${order.state} msg=${order.msg}!"
                    WelderexLogApi.eLog(errorLog)
                    // Shows the server's msg to the user.
                    WelderexAppUiApi.showToast(order.msg)
                }
            }
        } else {
            val errorLog = "startPay() create order params error activity=$activity " +
                    "grant=$grant grants=$grants ctype=$ctype!"
            WelderexLogApi.eLog(errorLog)
            // The toast shows the raw errorLog text.
            WelderexAppUiApi.showToast(errorLog)
        }
    }

    /**
     * 启动支付宝
     * @param activity FragmentActivity
     * @param orderData JSONObject
     */
    fun startAliPay(activity: FragmentActivity, orderData: JSONObject) {
        try {
            // payV2 blocks until the cashier closes, so this must run off the main thread. Both
            // order flows call it inside executeTask.
            val content = orderData.optString("content")
            //实例化任务，支付后并将结果返回
            val payData: Map<String, String>? = PayTask(activity).payV2(content, true)
            if (payData != null) {
                var resultStatus: String? = null
                //通过for获取key对应的value
                for (key in payData.keys) {
                    // resultStatus stays null when the key is missing, which falls to else and
                    // counts as failure.
                    if ("resultStatus" == key) resultStatus = payData[key]
                }
                WelderexLogApi.nLog("onAliPayStart() resultStatus=$resultStatus")
                // 6004 and 8000 leave the result uncertain but count as success.
                // handlePayCallback2 then checks authorization with the server before reporting.
                when (resultStatus) {
                    "4000" -> {
                        // 4000 fails like the other codes, but also shows the cancel toast.
                        this.handlePayCallback2(this.orderId, false)
                        WelderexAppUiApi.showToast(PayStrings.payCancelled)
                    }

                    "6001" -> this.handlePayCallback2(this.orderId, false)//用户中途取消
                    "6004" -> this.handlePayCallback2(this.orderId, true)//支付结果未知（有可能已经支付成功）
                    "8000" -> this.handlePayCallback2(this.orderId, true)//正在处理中，支付结果未知（有可能已经支付成功）
                    "9000" -> this.handlePayCallback2(this.orderId, true) //订单支付成功
                    else -> this.handlePayCallback2(this.orderId, false)
                }
            } else this.handlePayCallback2(this.orderId, false)
        } catch (e: Exception) {
            WelderexLogApi.exception(this.tag, e)
            this.handlePayCallback2(this.orderId, false)
        }
    }

    /**
     * 启动微信
     * @param activity FragmentActivity
     * @param orderData JSONObject
     */
    fun startWxPay(activity: FragmentActivity, orderData: JSONObject) {
        try {
            val content = orderData.optString("content")
            var wxPayContentInfo: WxPayContentInfo? = null
            // A parse error is logged and treated like missing content.
            if (content.isNullOrEmpty().not()) {
                val moshi = WelderexAppJsonApi.moshi.adapter(WxPayContentInfo::class.java)
                try {
                    wxPayContentInfo = moshi.fromJson(content)
                } catch (e: Exception) {
                    WelderexLogApi.exception(WelderexAppJsonApi.TAG, e)
                }
            }
            if (wxPayContentInfo == null) {
                // Returns without calling handlePayCallback2.
                WelderexLogApi.eLog("$tag->onWxPayStart() wxPayContentInfo is null content=$content")
                return
            } else {
                //微信支付调起的请求参数实例
                val req = PayReq()
                req.appId = wxPayContentInfo.appid
                req.partnerId = wxPayContentInfo.partnerid
                req.prepayId = wxPayContentInfo.prepayid
                req.packageValue = wxPayContentInfo.packagevalue
                req.nonceStr = wxPayContentInfo.noncestr
                // PayReq takes the timestamp as a string.
                req.timeStamp = wxPayContentInfo.timestamp.toString()
                req.sign = wxPayContentInfo.sign
                this.wxApi = WxApiHolder.getInstance().getWxApi()
                if ((this.wxApi != null && this.wxApi!!.isWXAppInstalled)) {
                    // Only a failed sendReq is reported here. Otherwise the result arrives later
                    // as a PayResp in onPurchaseEvent.
                    if (this.wxApi?.sendReq(req) != true) this.handlePayCallback2(this.orderId, false)
                } else WelderexAppUiApi.showToast(PayStrings.wechatNotInstalled)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(this.tag, e)
            this.handlePayCallback2(this.orderId, false)
        }
    }

    /**
     * 启动华为支付
     * @param activity FragmentActivity
     * @param orderData JSONObject
     */
    fun startHuaweiPay(activity: FragmentActivity, orderData: JSONObject) {
        try {
            val content = orderData.optString("content")
            // orderId is required because the !! below and the owned-purchase callback both use
            // it.
            if (content.isNullOrEmpty()
                || this.orderId.isNullOrEmpty()
            ) {
                WelderexAppUiApi.showToast(PayStrings.orderCreateFailed)
                return
            }
            (activity as? AppDispatcherActivity?)?.buildActivityResultListener { requestCode, resultCode, data ->
                this.onActivityResult(requestCode, resultCode, data)
            }
            // JSONObject throws on malformed content, and the catch below reports that as a failed
            // payment. The result listener above is registered only when activity is an
            // AppDispatcherActivity.
            val contentObject = JSONObject(content)
            val productId = contentObject.optString("productId")
            val developerPayload = contentObject.optString("developerPayload")
            // priceType defaults to 1 when absent. Only 0, 1 and 2 start anything, and any other
            // value returns with no callback. The log labels mark them as consumable,
            // non-consumable and auto-renewing.
            val priceType = contentObject.optInt("priceType", 1)
            val client = Iap.getIapClient(activity)
            when (priceType) {
                // Each branch first checks owned purchases, so an owned product is reported as
                // paid instead of opening the cashier again. The three branches differ only in
                // their log label.
                0 ->
                    this.queryOwnedPurchases(
                        client,
                        priceType,
                        productId,
                        this.orderId!!,
                        null
                    ) {
                        IapRequestHelper.createPurchaseIntent(
                            activity,
                            client,
                            productId,
                            developerPayload,
                            priceType,
                            object : IapApiCallback<PurchaseIntentResult> {
                                override fun onSuccess(result: PurchaseIntentResult?) {
                                    WelderexLogApi.nLog("[华为支付][消耗型] createPurchaseIntent().onSuccess()")
                                    // HMS support is checked again before opening the cashier.
                                    // When it fails, nothing is reported back.
                                    if (WelderexAppEnvApi.isSupportHuaweiHms()) {
                                        // 调起华为支付收银台
                                        result?.status?.startResolutionForResult(activity, 4002)
                                    }
                                }

                                override fun onFail(e: Exception?) {
                                    WelderexLogApi.eLog("[华为支付][消耗型] createPurchaseIntent().onFail() productId=$productId priceType=$priceType")
                                    this@PayManager.handlePayCallback2(this@PayManager.orderId, false, null)
                                }
                            }
                        )
                    }

                1 ->
                    this.queryOwnedPurchases(
                        client,
                        priceType,
                        productId,
                        this.orderId!!,
                        null
                    ) {
                        IapRequestHelper.createPurchaseIntent(
                            activity,
                            client,
                            productId,
                            developerPayload,
                            priceType,
                            object : IapApiCallback<PurchaseIntentResult> {
                                override fun onSuccess(result: PurchaseIntentResult?) {
                                    WelderexLogApi.nLog("[华为支付][非消耗型] createPurchaseIntent().onSuccess()")
                                    if (WelderexAppEnvApi.isSupportHuaweiHms()) {
                                        // 调起华为支付收银台
                                        result?.status?.startResolutionForResult(activity, 4002)
                                    }
                                }

                                override fun onFail(e: Exception?) {
                                    WelderexLogApi.eLog("[华为支付][非消耗型] createPurchaseIntent().onFail() productId=$productId priceType=$priceType")
                                    this@PayManager.handlePayCallback2(this@PayManager.orderId, false, null)
                                }
                            })
                    }

                2 ->
                    this.queryOwnedPurchases(
                        client,
                        priceType,
                        productId,
                        this.orderId!!,
                        null
                    ) {
                        IapRequestHelper.createPurchaseIntent(
                            activity,
                            client,
                            productId,
                            developerPayload,
                            priceType,
                            object : IapApiCallback<PurchaseIntentResult> {
                                override fun onSuccess(result: PurchaseIntentResult?) {
                                    WelderexLogApi.nLog("[华为支付][自动续订] createPurchaseIntent().onSuccess()")
                                    if (WelderexAppEnvApi.isSupportHuaweiHms()) {
                                        // 调起华为支付收银台
                                        result?.status?.startResolutionForResult(activity, 4002)
                                    }
                                }

                                override fun onFail(e: Exception?) {
                                    WelderexLogApi.eLog("[华为支付][自动续订] createPurchaseIntent().onFail() productId=$productId priceType=$priceType")
                                    this@PayManager.handlePayCallback2(this@PayManager.orderId, false, null)
                                }

                            })
                    }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(this.tag, e)
            this.handlePayCallback2(this.orderId, false, null)
        }
    }

    /**
     * 查询华为已拥有的商品，未拥有时继续执行购买
     * @param client IapClient
     * @param priceType Int
     * @param productId String
     * @param orderId String
     * @param continuationToken String?
     * @param onNotOwned Function0<Unit>
     */
    private fun queryOwnedPurchases(
        client: IapClient,
        priceType: Int,
        productId: String,
        orderId: String,
        continuationToken: String?,
        onNotOwned: () -> Unit
    ) {
        // Pages through owned purchases of this priceType. A match is reported as paid; otherwise
        // onNotOwned starts the purchase.
        IapRequestHelper.obtainOwnedPurchases(
            client,
            priceType,
            continuationToken,
            object : IapApiCallback<OwnedPurchasesResult> {
                override fun onSuccess(result: OwnedPurchasesResult?) {
                    //已拥有该商品时直接按支付成功处理，否则继续查询下一页或发起购买
                    val ownedPurchase = result?.inAppPurchaseDataList
                        ?.map { InAppPurchaseData(it) }
                        ?.firstOrNull { it.productId == productId && it.purchaseState == 0 }
                    // A match needs the same productId and purchaseState 0.
                    if (ownedPurchase != null) {
                        // An already owned product counts as paid. priceType is passed in as
                        // resultCode, so an owned product of priceType 2 reaches the resultCode 2
                        // branch of handlePayCallback2. checkReceipt is false here, so no receipt
                        // notify runs.
                        this@PayManager.handlePayCallback2(orderId, true, priceType, false, null, ownedPurchase)
                    } else if (!result?.continuationToken.isNullOrEmpty()) {
                        // Recurses with the next continuation token until a match is found or no
                        // token remains.
                        this@PayManager.queryOwnedPurchases(
                            client,
                            priceType,
                            productId,
                            orderId,
                            result?.continuationToken,
                            onNotOwned
                        )
                    } else {
                        onNotOwned()
                    }
                }

                // A failed query goes on to the purchase instead of failing it.
                override fun onFail(e: Exception?) {
                    onNotOwned()
                }
            }
        )
    }

    /**
     * 启动支付宝委托签约支付
     * @param activity FragmentActivity
     * @param orderData JSONObject
     * 当前暂时走普通支付宝支付
     */
    fun startAliPayAgreement(activity: FragmentActivity, orderData: JSONObject) {
        //暂时不设置委托签约编号
        this.startAliPay(activity, orderData)
    }

    /**
     * 启动vivo支付（支持微信和支付宝）
     * @param activity FragmentActivity
     * @param ctype String 支付方式
     * @param orderData JSONObject
     */
    private fun startVivoPayFor(
        activity: FragmentActivity,
        ctype: String,
        orderData: JSONObject
    ) {
        try {
            val content = orderData.optString("content")
            // Empty or malformed content throws here, and the catch reports it as failure.
            val contentJSONObject = JSONObject(content)
            if (contentJSONObject.length() > 0) {
                val orderAmount = contentJSONObject.optString("orderAmount")
                val appId = contentJSONObject.optString("appId")
                val cpOrderNumber = contentJSONObject.optString("cpOrderNumber")
                val productName = contentJSONObject.optString("productName")
                val productDesc = contentJSONObject.optString("productDesc")
                val extuid = contentJSONObject.optString("extuid")
                val notifyUrl = contentJSONObject.optString("notifyUrl")
                val vivoPayInfo = VivoPayInfo.Builder()
                    .setAppId(appId)
                    .setCpOrderNo(cpOrderNumber)
                    .setNotifyUrl(notifyUrl)
                    .setOrderAmount(orderAmount)
                    .setProductDesc(productDesc)
                    .setProductName(productName)
                    .setVivoSignature(contentJSONObject.optString("vivoSignature"))
                    .setExtUid(extuid)
                    .build()
                //vivo sdk支付方式：1微信，2支付宝
                val payType = if ("vivowxpay" == ctype) 1 else 2
                // resultCode 0 is the only success.
                VivoUnionHelper.payNowV2(activity, vivoPayInfo, VivoPayCallback { resultCode, _ ->
                    this.handlePayCallback2(this.orderId, resultCode == 0)
                }, payType)
            } else this.handlePayCallback2(this.orderId, false)//获取订单失败
        } catch (e: Exception) {
            WelderexLogApi.exception(this.tag, e)
            this.handlePayCallback2(this.orderId, false)
        }
    }

    /**
     * 不支持google支付请更换支付方式
     * @param activity FragmentActivity
     * @param orderData JSONObject
     */
    fun notSupportedGooglePay(activity: FragmentActivity, orderData: JSONObject) {
        WelderexAppUiApi.showToast(PayStrings.payTypeNotSupported)
    }

    /**
     * 不支持微信委托签约支付
     * @param activity FragmentActivity
     * @param orderData JSONObject
     */
    fun notSupportedWxAgreement(activity: FragmentActivity, orderData: JSONObject) {
        WelderexAppUiApi.showToast(PayStrings.payTypeNotSupported)
    }

    /**
     * 不支持当前支付方式
     * @param activity FragmentActivity
     * @param orderData JSONObject
     */
    fun notSupportedPay(activity: FragmentActivity, orderData: JSONObject) {
        WelderexAppUiApi.showToast(PayStrings.payTypeNotSupported)
    }

    /**
     * 显示二维码支付
     * @param activity FragmentActivity
     * @param grant String
     * @param priceText String?
     * @param quantity String?
     */
    fun showQrPay(
        activity: FragmentActivity,
        grant: String,
        priceText: String?,
        quantity: String?
    ) {
        val qrPay = DialogQrPay.factory(grant, priceText, quantity)
        // A null payState counts as failure. The orderId comes from the dialog, not from
        // this.orderId.
        qrPay.setCallback { orderId, payState -> this.handlePayCallback2(orderId, payState == true) }
        qrPay.show(activity.supportFragmentManager, DialogQrPay::class.java.simpleName)
    }

    /**
     * 授权失败时的确认弹窗
     * @param activity FragmentActivity?
     * @param onConfirm Function0<Unit>?
     */
    private fun showConfirmDialog(activity: FragmentActivity?, onConfirm: (() -> Unit)?): AlertDialog? {
        // The button runs onConfirm first, then dismisses the dialog.
        return WelderexAppUiApi.showNativeCommonDialog(
            activity,
            AppBaseApplication.getApplication().getString(PayStrings.authFailedTitle),
            AppBaseApplication.getApplication().getString(PayStrings.authFailedContent),
            AppBaseApplication.getApplication().getString(PayStrings.payModuleCommitAgain),
            { dialog, _ ->
                onConfirm?.invoke()
                dialog?.dismiss()
            }
        )
    }

    /**
     * 处理支付回调（内部校验订单状态后再回调给业务层）
     * @param orderId String?
     * @param success Boolean
     * @param resultCode Int?
     * @param checkReceipt Boolean
     * @param payGrants List<String>?
     * @param inAppPurchaseInfo InAppPurchaseData?
     */
    internal fun handlePayCallback2(
        orderId: String?,
        success: Boolean,
        resultCode: Int? = null,
        checkReceipt: Boolean = false,
        payGrants: List<String>? = null,
        inAppPurchaseInfo: InAppPurchaseData? = null
    ) {
        if (success) {
            //商城商品订单
            if (WelderexAppEnvApi.isWelderexMallOrder(orderId)) {
                val appPurchaseResultInfo = AppPurchaseResultInfo(orderId, true)
                this.goodsPurchaseCallback?.invoke(appPurchaseResultInfo)
            } else {
                WelderexAppThreadApi.executeTask {
                    //回调调用成功则再次校验最新订单状态确保订单支付成功时回调
                    //校验请求弹窗
                    var authDialog: AppCompatDialog? = null
                    // This block runs on a worker thread, so the loading dialog is posted to the
                    // main looper. Posts on one looper run in order, so authDialog is assigned
                    // before the later post dismisses it.
                    this@PayManager.mainHandler.post {
                        authDialog = WelderexAppUiApi.showLoadingDialog(
                            this@PayManager.activityRef?.get(),
                            PayStrings.payVerifying
                        )
                    }

                    var payReceiptNotifyBean: PayReceiptNotifyBean? = null
                    // Receipt notify runs only for the Huawei ctypes and only when checkReceipt is
                    // true. Only the returnCode 0 path of onActivityResult passes true. Only a
                    // state 8 result is kept, and a later state 8 overwrites an earlier one.
                    if ((this@PayManager.ctype == "huaweipay"
                                || this@PayManager.ctype == "huawei_agreement")
                        && checkReceipt
                    ) {
                        if (payGrants.isNullOrEmpty().not()) {
                            payGrants!!.forEach { payGrant ->
                                //华为商品id发起查询并激活商品
                                val result = WelderexAppRequestApi.receiptDataNotify(
                                    this.grant,
                                    this.grants,
                                    orderId!!,
                                    payGrant
                                )
                                if (result != null && result.state == 8) {
                                    //仅以激活未成功为有效信息显示弹窗
                                    payReceiptNotifyBean = result
                                }
                                WelderexLogApi.nLog("[华为支付][检查商品购买状态] receiptDataNotify() payGrant=${this@PayManager.grant} payReceiptNotifyBean state=${payReceiptNotifyBean?.state}")
                            }
                        }
                    }
                    var payGrant: String? = null
                    // A single grant wins over grants. For a list, auth is requested for the whole
                    // list, but isAuthorize below checks only grants[0].
                    if (this@PayManager.grant.isNullOrEmpty().not()) {
                        payGrant = this@PayManager.grant
                        WelderexAppRequestApi.auth(this@PayManager.grant)
                    } else if (this@PayManager.grants.isNullOrEmpty().not()) {
                        payGrant = this@PayManager.grants!![0]
                        WelderexAppRequestApi.auth(this@PayManager.grants!!)
                    }

                    //校验结束回调给业务层
                    this@PayManager.mainHandler.post {
                        authDialog?.dismiss()
                        // A state 8 receipt result takes priority over the authorization check,
                        // except when resultCode is 2.
                        if (payReceiptNotifyBean != null && payReceiptNotifyBean!!.state == 8
                            && (resultCode == null || resultCode != 2)
                        ) {
                            //华为服务未激活商品进入激活流程
                            val context = this@PayManager.activityRef?.get()
                            if (context == null) {
                                WelderexLogApi.eLog("${this@PayManager.tag}->handlePayCallback() context is null")
                                return@post
                            }
                            WelderexAppUiApi.showWelderexCommonDialog(
                                context,
                                context.getString(PayStrings.receiptNotifyTitle),
                                "${payReceiptNotifyBean!!.msg}\n${payReceiptNotifyBean!!.acc_str}",
                                context.getString(PayStrings.confirmText),
                                { dialog -> dialog?.dismiss() },
                                null
                            )
                        } else if (WelderexAppAuthApi.isAuthorize(payGrant, false)) {
                            //已授权
                            WelderexLogApi.nLog("startPay() pay success and auth success [payCallback] and showPurchaseSuccessDialog()")
                            // resultCode 2 only comes from queryOwnedPurchases with priceType 2.
                            // Every other caller passes null, so they take this branch and report
                            // hasShowPurchasedDialog = false.
                            if (resultCode == null || resultCode != 2) {
                                if (this@PayManager.purchaseCallback != null) {
                                    val appPurchaseResultInfo = AppPurchaseResultInfo(orderId, true)
                                    appPurchaseResultInfo.hasShowPurchasedDialog = false
                                    this@PayManager.purchaseCallback!!.invoke(appPurchaseResultInfo)
                                }
                            } else {
                                val context = this@PayManager.activityRef?.get()
                                if (context != null && inAppPurchaseInfo != null) {
                                    //订阅购买成功时显示支付成功弹窗
                                    val priceValueY = if (inAppPurchaseInfo.renewPrice > 0)
                                        inAppPurchaseInfo.renewPrice / 100.0f
                                    else inAppPurchaseInfo.price / 100.0f
                                    val priceValueYReFormat = DecimalFormat("0.##").format(priceValueY)
                                    WelderexAppUiApi.showWelderexCommonDialog(
                                        context,
                                        context.getString(PayStrings.purchaseSuccessTitle),
                                        context.getString(
                                            PayStrings.purchaseSuccessContent,
                                            inAppPurchaseInfo.productName,
                                            WelderexAppEnvApi.getDateFormat(
                                                inAppPurchaseInfo.expirationDate,
                                                "yyyy年MM月dd日"
                                            ),
                                            priceValueYReFormat
                                        ),
                                        context.getString(PayStrings.confirmText),
                                        { dialog -> dialog?.dismiss() },
                                        context.getString(PayStrings.manageSubscriptionText),
                                        { dialog ->
                                            dialog?.dismiss()
                                            IapRequestHelper.showSubscription(
                                                AppBaseApplication.getApplication().getTopActivity(),
                                                inAppPurchaseInfo.productId
                                            )
                                        }
                                    )
                                } else
                                    WelderexLogApi.eLog("${this@PayManager.tag}->handlePayCallback() context=$context is null or inAppPurchaseInfo=$inAppPurchaseInfo is null")

                                if (this@PayManager.purchaseCallback != null) {
                                    val appPurchaseResultInfo = AppPurchaseResultInfo(orderId, true)
                                    appPurchaseResultInfo.hasShowPurchasedDialog = true
                                    this@PayManager.purchaseCallback!!.invoke(appPurchaseResultInfo)
                                }
                            }
                        } else {
                            //未授权
                            WelderexLogApi.nLog("startPay() pay success and auth failed showPurchaseFailedDialog()!")
                            //授权失败时提示用户并可再次提交校验
                            showConfirmDialog(this@PayManager.activityRef?.get()) {
                                this@PayManager.handlePayCallback2(
                                    orderId,
                                    true,
                                    resultCode,
                                    checkReceipt,
                                    payGrants
                                )
                            }
                        }
                    }
                }
            }
        } else {
            //支付失败或者取消支付回调
            WelderexAppUiApi.showToast(PayStrings.payFailed)
            // Failure always reports to purchaseCallback, not goodsPurchaseCallback, and then
            // cancels the order on a worker thread.
            this@PayManager.purchaseCallback?.invoke(AppPurchaseResultInfo(orderId, false))
            //取消支付的订单
            WelderexAppThreadApi.executeTask {
                WelderexAppRequestApi.cancelOrder(orderId)
            }
        }
    }

    /**
     * 启动支付服务
     * @param activity FragmentActivity
     */
    override fun restorePurchases(activity: FragmentActivity) {
        //调试开关
        val isDebug by PreferenceDelegate("0050", false)
        // Only one vendor is initialised, in the order Huawei, vivo, Honor.
        val supportHuaweiHms = WelderexAppEnvApi.isSupportHuaweiHms()
        val supportVivoHms = WelderexAppEnvApi.isSupportVivoHms()
        val supportHonorHms = WelderexAppEnvApi.isSupportHonorHms()
        WelderexLogApi.nLog(
            "onPayServiceStart() activity=$activity huaweiHms=$supportHuaweiHms " +
                    "vivoHms=$supportVivoHms honorHms=$supportHonorHms"
        )
        if (supportHuaweiHms) {
            // isDebug only controls the init toasts.
            if (isDebug) {
                WelderexAppUiApi.showToast(PayStrings.huaweiServiceInit)
            }
            WelderexLogApi.nLog("[华为支付][启动华为移动服务] onPayServiceStart() context=$activity")
            // Both init listeners are empty, so the outcome is ignored.
            JosApps.getJosAppsClient(activity).init(
                AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            ).addOnSuccessListener { }
                .addOnFailureListener { }
            //获取华为广告标识
            WelderexAppThreadApi.executeTask {
                HuaweiAdsRequestHelper.getIdentifier()
            }
            this.checkHuaweiUpdate(activity)
        } else if (supportVivoHms) {
            if (isDebug) {
                WelderexAppUiApi.showToast(PayStrings.vivoServiceInit)
            }
            WelderexLogApi.nLog("[vivo支付] activity=$activity initSdk() context=$activity")
            // Initialised with the application context rather than the activity.
            VivoUnionHelper.initSdk(AppBaseApplication.getApplication())
        } else if (supportHonorHms) {
            //获取荣耀广告标识
            WelderexAppThreadApi.executeTask {
                HonorAdsRequestHelper.getIdentifier()
            }
            //不需要做其他初始化工作
        }
    }

    /**
     * 检查华为应用更新及支付环境
     * @param activity FragmentActivity
     */
    private fun checkHuaweiUpdate(activity: FragmentActivity) {
        val appUpdateClient = JosApps.getAppUpdateClient(activity)
        // A weak reference keeps the update callback from holding the activity. If the activity is
        // gone, the update dialog is skipped.
        val activityReference = WeakReference<Activity>(activity)
        appUpdateClient.checkAppUpdate(activity, object : CheckUpdateCallBack {
            override fun onUpdateInfo(intent: Intent?) {
                val context = activityReference.get() ?: return
                val info = intent?.getSerializableExtra(UpdateKey.INFO)
                if (info is ApkUpgradeInfo) {
                    appUpdateClient.showUpdateDialog(context, info, false)
                } else {
                    WelderexLogApi.nLog("${this@PayManager.tag}->checkAppUpdate() no update")
                }
            }

            override fun onMarketInstallInfo(intent: Intent?) {
            }

            override fun onMarketStoreError(responseCode: Int) {
            }

            override fun onUpdateStoreError(responseCode: Int) {
            }
        })
        val iapClient = Iap.getIapClient(activity)
        // These environment and sandbox results are ignored.
        iapClient.isEnvReady().addOnSuccessListener { }.addOnFailureListener { }
        iapClient.isSandboxActivated(IsSandboxActivatedReq()).addOnSuccessListener { }.addOnFailureListener { }
    }

    /**
     * 华为支付回调
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        WelderexLogApi.nLog("onHuaweiPayCallBack() requestCode=$requestCode resultCode=$resultCode")
        try {
            WelderexLogApi.nLog("[华为支付] onHuaweiPayCallBack() requestCode=$requestCode")
            // Clears the application's pay callback for every requestCode, before the requestCode
            // is checked.
            AppBaseApplication.getApplication().setPayCallback(null, null)

            // 4002 is the request code passed to startResolutionForResult in startHuaweiPay. Other
            // codes are ignored.
            if (requestCode == 4002) {
                // Returns without calling handlePayCallback2, so the caller gets no result for
                // this attempt.
                if (data == null) {
                    WelderexLogApi.eLog("[华为支付] onHuaweiPayCallBack() resultCode=$resultCode data is null")
                    return
                }

                //数据不为空，则在data中获取支付结果
                val purchaseResultInfo =
                    Iap.getIapClient(this.activityRef?.get())
                        .parsePurchaseResultInfoFromIntent(data)
                WelderexLogApi.nLog("[华为支付] onHuaweiPayCallBack() returnCode=${purchaseResultInfo.returnCode}")
                when (purchaseResultInfo.returnCode) {
                    -1 -> {
                        //支付失败
                        WelderexLogApi.nLog("[华为支付]->支付失败")
                        this.handlePayCallback2(this.orderId, false, null)
                    }

                    0 -> {
                        //支付成功
                        WelderexLogApi.nLog("[华为支付]->支付成功 inAppPurchaseData=${purchaseResultInfo.inAppPurchaseData}")
                        try {
                            val inAppPurchaseData = InAppPurchaseData(
                                purchaseResultInfo.inAppPurchaseData
                            )
                            // 判断商品购买成功
                            if (inAppPurchaseData.purchaseState == 0) {
                                this.handlePayCallback2(
                                    this.orderId,
                                    true,
                                    null,
                                    true,
                                    parseGrants(purchaseResultInfo.inAppPurchaseData!!)
                                )
                            }
                        } catch (e: Exception) {
                            WelderexLogApi.exception(this.tag, e)
                        }
                    }

                    60000 -> {
                        //支付取消
                        WelderexLogApi.nLog("[华为支付]->取消支付")
                        WelderexAppUiApi.showToast(PayStrings.payCancelled)
                        this.handlePayCallback2(this.orderId, false, null)
                    }

                    60003 -> {
                        WelderexLogApi.nLog("[华为支付]->支付产品错误")
                        this.handlePayCallback2(this.orderId, false, null)
                    }

                    60051 -> {
                        WelderexLogApi.nLog("[华为支付]->重复购买")
                        //重复购买按支付成功回调
                        this.handlePayCallback2(this.orderId, true, null)
                    }

                    else -> {
                        WelderexLogApi.nLog("[华为支付]->returnCode exception=${purchaseResultInfo.returnCode}")
                        this.handlePayCallback2(this.orderId, false, null)
                    }
                }
            }
        } catch (ex: Exception) {
            WelderexLogApi.nLog("[华为支付] onHuaweiPayCallBack()->exception()")
            WelderexLogApi.exception(this.tag, ex)
        }
    }

    /**
     * 微信支付回调
     * @param baseResp Any?
     */
    override fun onPurchaseEvent(baseResp: Any?) {
        try {
            // Only a PayResp is handled. errCode 0 is the only success, and -2 also shows the
            // cancel toast.
            if (baseResp != null && baseResp is PayResp) {
                when (val errCode = baseResp.errCode) {
                    0 -> this.handlePayCallback2(this.orderId, true)
                    -5 -> this.handlePayCallback2(this.orderId, false)
                    -4 -> this.handlePayCallback2(this.orderId, false)
                    -2 -> {
                        WelderexAppUiApi.showToast(PayStrings.payCancelled)
                        this.handlePayCallback2(this.orderId, false)
                    }

                    else -> this.handlePayCallback2(this.orderId, false)
                }
                // This is logged after the callback, so an exception thrown from
                // handlePayCallback2 skips it.
                WelderexLogApi.nLog("onWxPayStart() onWeixinPayCallBack() errCode=${baseResp.errCode} extData=${baseResp.extData}")
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(this.tag, e)
        }
    }

    /**
     * Logs use the WelderexAppPayApi class name as their tag.
     */
    private val tag: String by lazy {
        WelderexAppPayApi::class.java.simpleName
    }

    /**
     * Used to move dialog work from worker threads back to the main thread.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

}
