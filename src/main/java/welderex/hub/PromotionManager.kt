/*
 * Fetches operation notices from the server, stores them, filters them by position type against
 * display rules, and renders the ones that pass into dialogs, banners, image slots and a drawer
 * list. Clicks are then routed to in-app pages, a browser, dialogs or applets. In the usual flow,
 * showPromotionRelatedViews calls requestPromotions on a worker thread to refresh OperationAdDao
 * rows and preference data; each show method then reads that store through getAppShowPromotions or
 * getShowPromotionList and posts view changes with runOnUiThread. isPromotionValid is the rule
 * check that every displayed promotion passes. A separate limited-time purchase flow keeps a
 * status, an end time and the current nid in PropertyDelegate keys, schedules workers, and opens
 * AppLimitTimePurchaseActivity.
 */
package welderex.hub

import android.app.Application
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.moshi.Types
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppBaseDialogFragment
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.constant.AppDeviceType
import com.welderex.framework.repo.db.pojo.AppOrderInfo
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import com.welderex.framework.repo.db.pojo.AppUserLabelInfo
import com.welderex.framework.repo.network.pojo.AppNoticeInfo
import com.welderex.framework.repo.network.pojo.GenCouponBean
import com.welderex.framework.repo.operation.widget.AppAdDialogFragment
import com.welderex.framework.repo.operation.widget.AppPromotionPageDialog
import com.welderex.framework.repo.worker.AppLimitedTimeCountDownWorker
import com.welderex.framework.repo.worker.AppLimitedTimePurchaseWorker
import com.welderex.framework.ui.activity.AppLimitTimePurchaseActivity
import com.welderex.framework.ui.view.AppBannerPromotionView
import com.welderex.log.api.WelderexLogApi
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Loads, filters and shows operation promotions, and drives the limited-time purchase flow.
 */
class PromotionManager {
    /**
     * Every member lives in the companion object, so callers use PromotionManager.method() without
     * an instance. The only in-memory state is the shared handler field and constants; everything
     * that must outlive a call is kept in OperationAdDao, DbPreference or PropertyDelegate keys.
     */
    companion object {
        // Handler for promotion click events. When it is set, it replaces the default click dispatch.
        private var promotionHandler: ((View?, AppPromotionInfo) -> Unit)? = null

        private val tag: String = PromotionManager::class.java.name

        // Seconds before the end of a limited-time purchase at which the countdown reminder is shown.
        private val timeoutSeconds: Long = 600

        /**
         * Get handler for promotion click events.
         *
         * @return The handler function for promotion interactions as a nullable lambda.
         */
        fun getPromotionHandler(): ((View?, AppPromotionInfo) -> Unit)? {
            return promotionHandler
        }

        /**
         * Get the lead time of the limited-time purchase countdown reminder.
         *
         * @return The lead time in seconds.
         */
        fun getTimeoutSeconds(): Long {
            return timeoutSeconds
        }

        /**
         * Get how many seconds before the end of a limited-time purchase the countdown reminder starts.
         */
        fun getCountDownReminderSeconds(): Long {
            // Returns the same 600 seconds as getTimeoutSeconds.
            // getCouponAndShowLimitTimePurchaseActivity subtracts it from the end time to schedule
            // the reminder: an end of 1,003,660 s puts the reminder at 1,003,060 s.
            return getTimeoutSeconds()
        }

        /**
         * Entry method for requesting promotions and displaying them on various UI components.
         *
         * @param activity The activity context where the UI components are located.
         * @param promotionHandler Optional handler for promotion click events.
         * @param giftPromotionContainer The ViewGroup for gift promotions of type 7.
         * @param floatingPromotionContainer The ViewGroup for floating promotions of type 5.
         * @param notificationBarPromotionContainer The ViewGroup for notification bar promotions of type 2.
         * @param extraGiftPromotionContainer The ViewGroup for gift promotions of type 9.
         * @param newPromotionIndicator View shown while a notification bar promotion has not been displayed yet.
         * @param notificationBarPromotionCloseButton The close button of the notification bar promotions.
         */
        @WorkerThread
        fun showPromotionRelatedViews(
            activity: AppDispatcherActivity,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)? = null,
            giftPromotionContainer: ViewGroup? = null,
            floatingPromotionContainer: ViewGroup? = null,
            notificationBarPromotionContainer: ViewGroup? = null,
            extraGiftPromotionContainer: ViewGroup? = null,
            newPromotionIndicator: View? = null,
            notificationBarPromotionCloseButton: View? = null,
        ) {
            // Runs first so that the OperationAdDao rows and the 0042 spreading preference read by
            // every show call below are fresh. On educational devices it returns at once, and the
            // show calls then use whatever was stored earlier.
            requestPromotions()
            // Home dialogs are attempted on every call, whichever containers were passed; nothing
            // appears when no valid type 1 or type 4 promotion exists.
            showAppHomePromotions(activity, promotionHandler)

            if (giftPromotionContainer != null) {
                showGiftPromotions(activity, giftPromotionContainer, promotionHandler)
            }

            if (floatingPromotionContainer != null) {
                showFloatingPromotions(activity, floatingPromotionContainer, promotionHandler)
            }

            if (notificationBarPromotionContainer != null) {
                // The drawer marquee argument is null here, so this entry point never fills the
                // navigation drawer list; that needs a direct call to
                // showNotificationBarPromotions.
                showNotificationBarPromotions(activity, notificationBarPromotionContainer, promotionHandler,
                    null, notificationBarPromotionCloseButton)
            }

            if (extraGiftPromotionContainer != null) {
                showExtraGiftPromotions(activity, extraGiftPromotionContainer, promotionHandler)
            }

            if (newPromotionIndicator != null) {
                // Computed on the calling worker thread because getShowPromotionList can download
                // banner images; only the resulting Boolean is captured by the UI runnable.
                val hasNewPromotion = hasNewNotificationBarPromotion()
                activity.runOnUiThread {
                    newPromotionIndicator.setVisible(hasNewPromotion)
                }
            }
        }

        /**
         * Request notice and handle the corresponding promotion and spreading.
         */
        @WorkerThread
        fun requestPromotions() {
            // Educational devices skip the network request, so stored promotions and spreading
            // data stay unchanged.
            if (WelderexAppEnvApi.isEducationalDevices()) {
                WelderexLogApi.dLog("requestPromotions() interrupt isEducationalDevices")
                return
            }

            // An empty or unparseable response becomes a default AppNoticeInfo, and the state
            // check below then decides what happens. Any state other than 1 leaves the stored
            // notices and spreading data untouched.
            val body: AppNoticeInfo = WelderexAppJsonApi.fromJson<AppNoticeInfo>(
                WelderexAppRequestApi.stringRequest("pay.", "notice.php?") { }) ?: AppNoticeInfo()
            WelderexLogApi.nLog("requestPromotions() state=${body.state}")
            if (body.state == 1) {
                // Marquee handling
                if (!body.notices.isNullOrEmpty()) {
                    // Writes the notices into OperationAdDao, which every query in this class
                    // reads. It must run before initLimitTimePurchasePromotions, which looks up
                    // type 10 rows in that store.
                    OperationAdDao.saveAll(body.notices)

                    // The limited-time purchase needs the promotions that were just stored.
                    initLimitTimePurchasePromotions()

                    // If the notices contain a type 2 promotion, refresh the check-in camp data.
                    for (bean in body.notices!!) {
                        // One type 2 notice is enough to trigger the check-in camp request; the
                        // break keeps it to a single request per refresh even when several type 2
                        // notices arrive.
                        if (bean.type == 2) {
                            WelderexAppRequestApi.checkInCampRequestRegisterData()
                            break
                        }
                    }
                } else {
                    // A successful response with no notices empties the store, so previously shown
                    // promotions vanish on the next show call.
                    OperationAdDao.clearAll()
                }

                // Spreading handling
                if (!body.spreading.isNullOrEmpty()) {
                    // The list is serialized back to JSON so that showNotificationBarPromotions
                    // can parse it again with fromJsonList<AppSpreadingInfo>.
                    val spreadingData: String? = if (body.spreading == null) null else {
                        WelderexAppJsonApi.toJson(WelderexAppJsonApi.moshi.adapter(List::class.java),
                            body.spreading, "")
                    }

                    // Replaces the previous spreading data entirely. The empty branch below writes
                    // an empty string, which showNotificationBarPromotions reads as nothing to
                    // show.
                    DbPreference.savePreference(0, "0042", spreadingData)

                    for (bean in body.spreading!!) {
                        // Per-package flag under 0053_<pkgname>, default 0, written through the
                        // delegate. Any value other than 2 becomes 1 on each refresh: 0 and 1 end
                        // as 1, while 2 is kept across refreshes.
                        var newAppPromotion by PropertyDelegate("0053_${bean.pkgname}", 0)
                        if (newAppPromotion != 2) {
                            newAppPromotion = 1
                        }
                        // Only spread_type 1 packages start downloading during the refresh, with
                        // true as the second argument. Other entries wait for a download click in
                        // the drawer list, which passes false instead.
                        if (bean.spread_type == 1) {
                            // download apk in background
                            WelderexAppMarketApi.startDownloadApk(bean, true)
                        }
                    }
                } else {
                    DbPreference.savePreference(0, "0042", String())
                }
            }
        }

        /**
         * Get promotion data based on positionType.
         *
         * @param adType The position type of the promotion.
         * @return The first valid promotion info, or null.
         */
        fun getAppShowPromotions(adType: Int): AppPromotionInfo? {
            // Walks stored rows in the order queryAll returns them and returns the first row of
            // adType that passes isPromotionValid and has its display asset. Here return@forEach
            // moves on to the next row, while a plain return leaves the function with a result.
            // For example, with type 1 rows A (invalid), B (valid, banner download fails) and C
            // (valid, banner cached), C is returned.
            OperationAdDao.queryAll()?.forEach { adDetailInfo ->
                if (adType == adDetailInfo.type) {
                    val isValid = isPromotionValid(adDetailInfo)
                    WelderexLogApi.info(tag, "getAppShowPromotions()->isPromotionValid() nid=${adDetailInfo.nid} match=${isValid}")
                    if (isValid) {
                        // Type 8 is shown as text and needs no banner image.
                        if (adDetailInfo.type == 8) {
                            // Check advertText
                            if (adDetailInfo.condition?.advertText.isNullOrEmpty()) {
                                WelderexLogApi.eLog("${tag}->getAppShowPromotions() nid=${adDetailInfo.nid} " +
                                        "type=${adDetailInfo.type} advertText not config!")
                                return@forEach
                            } else {
                                // A type 8 row is returned as it is; its bannerFilePath is not set
                                // here.
                                return adDetailInfo
                            }
                        } else {
                            // Download the banner image if it is not cached yet.
                            if (adDetailInfo.banner_img.isNullOrEmpty()) {
                                WelderexLogApi.eLog("${tag}->getAppShowPromotions() nid=${adDetailInfo.nid} " +
                                        "type=${adDetailInfo.type} banner_img not config!")
                                return@forEach
                            } else {
                                // The cache file name is the MD5 of the banner URL inside the
                                // image/ storage directory, so one URL always maps to one file and
                                // is fetched only while that file is absent. The download runs on
                                // the calling thread, so callers must not be on the UI thread.
                                val imagePath: String? = WelderexAppFileApi.getFileStoragePath("image/")
                                var key: String? = WelderexAppStringApi.getMD5String(adDetailInfo.banner_img!!)
                                val filePath: String = imagePath + key
                                if (!WelderexAppFileApi.isFileExist(filePath)) {
                                    // The download result serves only as a success signal. A null
                                    // result becomes an empty string and the row is skipped; on
                                    // success the precomputed filePath is used, not the returned
                                    // value.
                                    key = WelderexAppRequestApi.downloadFileRequest(adDetailInfo.banner_img,
                                        filePath)?.toString() ?: ""
                                    if (key.isEmpty()) {
                                        WelderexLogApi.eLog("${tag}->getAppHomePageOperationActivity() nid=${adDetailInfo.nid} " +
                                                "banner_img=${adDetailInfo.banner_img} download failed!")
                                        return@forEach
                                    }
                                }
                                // The path is stored on the returned object itself; the show
                                // methods check bannerFilePath before loading the image.
                                adDetailInfo.bannerFilePath = filePath
                                return adDetailInfo
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Get all valid promotions of a position type.
         *
         * @param adType The position type of the promotion.
         * @return The valid promotions.
         */
        fun getShowPromotionList(adType: Int): List<AppPromotionInfo> {
            // Applies the same filtering and banner caching as getAppShowPromotions but collects
            // every matching row instead of stopping at the first. A failed download drops only
            // that row, and the result keeps queryAll order.
            val resultList: MutableList<AppPromotionInfo> = ArrayList()
            OperationAdDao.queryAll()?.forEach { adDetailInfo ->
                if (adType == adDetailInfo.type) {
                    val isValid = isPromotionValid(adDetailInfo)
                    WelderexLogApi.info(tag, "getAppShowPromotions()->isPromotionValid() nid=${adDetailInfo.nid} match=${isValid}")
                    if (isValid) {
                        // Type 8 is shown as text and needs no banner image.
                        if (adDetailInfo.type == 8) {
                            // Check advertText
                            if (adDetailInfo.condition?.advertText.isNullOrEmpty()) {
                                WelderexLogApi.eLog("${tag}->getAppShowPromotions() nid=${adDetailInfo.nid} " +
                                        "type=${adDetailInfo.type} advertText not config!")
                                return@forEach
                            } else {
                                resultList.add(adDetailInfo)
                                return@forEach
                            }
                        } else {
                            // Download the banner image if it is not cached yet.
                            if (adDetailInfo.banner_img.isNullOrEmpty()) {
                                WelderexLogApi.eLog("${tag}->getAppShowPromotions() nid=${adDetailInfo.nid} " +
                                        "type=${adDetailInfo.type} banner_img not config!")
                                return@forEach
                            } else {
                                val imagePath: String? = WelderexAppFileApi.getFileStoragePath("image/")
                                var key: String? = WelderexAppStringApi.getMD5String(adDetailInfo.banner_img!!)
                                val filePath: String = imagePath + key
                                if (!WelderexAppFileApi.isFileExist(filePath)) {
                                    key = WelderexAppRequestApi.downloadFileRequest(adDetailInfo.banner_img,
                                        filePath)?.toString() ?: ""
                                    if (key.isEmpty()) {
                                        WelderexLogApi.eLog("${tag}->getAppShowPromotions() nid=${adDetailInfo.nid} " +
                                                "banner_img=${adDetailInfo.banner_img} download failed!")
                                        return@forEach
                                    }
                                }
                                adDetailInfo.bannerFilePath = filePath
                                resultList.add(adDetailInfo)
                                return@forEach
                            }
                        }
                    }
                }
            }

            return resultList
        }

        /**
         * Show the dialog promotions of type 1 and type 4.
         *
         * @param activity The AppDispatcherActivity instance.
         * @param promotionHandler Optional handler for promotion click events.
         */
        fun showAppHomePromotions(
            activity: AppDispatcherActivity,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,
        ) {
            // The type 1 dialog receives the click handler. The type 4 dialog below never gets
            // setPromotionHandler, so its clicks do not reach promotionHandler from this method.
            val adInfo: AppPromotionInfo? = getAppShowPromotions(1)
            if (adInfo != null) {
                // The lookup and any download happen on the calling thread; only fragment work is
                // posted to the UI thread, where any Throwable from creating or showing the dialog
                // is logged.
                activity.runOnUiThread {
                    try {
                        if (adInfo.nid.isNullOrEmpty() || adInfo.bannerFilePath.isNullOrEmpty()) {
                            WelderexLogApi.eLog("${tag}->showAppHomePromotions() nid=${adInfo.nid} " +
                                    "imageFilePath=${adInfo.bannerFilePath}")
                        } else {
                            // newInstance takes the id and the file path rather than the object,
                            // so both must be non-empty; the check above guards the !! here.
                            val fragment: AppAdDialogFragment =
                                AppAdDialogFragment.newInstance(adInfo.nid!!, adInfo.bannerFilePath!!)
                            fragment.show(activity.supportFragmentManager, AppAdDialogFragment::class.java.simpleName)
                            fragment.setPromotionHandler(promotionHandler)
                        }
                    } catch (throwable: Throwable) {
                        WelderexLogApi.exception(tag, throwable)
                    }
                }
            }

            val dialogInfo: AppPromotionInfo? = getAppShowPromotions(4)
            if (dialogInfo != null) {
                activity.runOnUiThread {
                    try {
                        if (dialogInfo.nid.isNullOrEmpty() || dialogInfo.bannerFilePath.isNullOrEmpty()) {
                            WelderexLogApi.eLog("${tag}->showAppHomePromotions() type=${dialogInfo.type} nid=${dialogInfo.nid} " +
                                    "imageFilePath=${dialogInfo.bannerFilePath}")
                        } else {
                            val fragment: AppBaseDialogFragment =
                                AppAdDialogFragment.newInstance(dialogInfo.nid!!, dialogInfo.bannerFilePath!!)
                            fragment.show(activity.supportFragmentManager, AppAdDialogFragment::class.java.simpleName)
                        }
                    } catch (throwable: Throwable) {
                        WelderexLogApi.exception(tag, throwable)
                    }
                }
            }
        }

        /**
         * Show the notification bar promotions and the navigation drawer list.
         *
         * @param activity The AppDispatcherActivity instance.
         * @param notificationBarPromotionContainer The ViewGroup for notification bar promotions.
         * @param promotionHandler Optional handler for promotion click events.
         * @param navigationDrawerMarquee The ViewGroup for the navigation drawer list.
         * @param notificationBarPromotionCloseButton The close button of the notification bar promotions.
         */
        fun showNotificationBarPromotions(
            activity: AppDispatcherActivity,
            notificationBarPromotionContainer: ViewGroup? = null,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)? = null,
            navigationDrawerMarquee: ViewGroup? = null,
            notificationBarPromotionCloseButton: View? = null
        ) {
            // The clearing runnable is posted before the list is built, and the banner runnable
            // after. Both are posted from this same thread, so the UI thread runs them in that
            // order and the old banner is removed before the new one is added.
            if (notificationBarPromotionContainer != null) {
                activity.runOnUiThread {
                    notificationBarPromotionContainer.removeAllViews()
                    notificationBarPromotionContainer.visibility = View.GONE
                    notificationBarPromotionCloseButton?.visibility = View.GONE
                }
                // Promotions the user has closed are left out.
                val notificationBarList = getShowPromotionList(2).filter { info ->
                    val isUserIgnoreNid by PropertyDelegate("00440_${info.nid}", false)
                    !isUserIgnoreNid
                }

                // Posted even when the filtered list is empty; showNotificationBarBanner then adds
                // nothing, and the container stays hidden from the clearing step.
                activity.runOnUiThread {
                    showNotificationBarBanner(notificationBarList, activity, notificationBarPromotionContainer,
                        notificationBarPromotionCloseButton, promotionHandler)
                }
            }

            if (navigationDrawerMarquee != null) {
                activity.runOnUiThread {
                    navigationDrawerMarquee.removeAllViews()
                    navigationDrawerMarquee.visibility = View.GONE
                }
                // Reads the JSON that requestPromotions stored under 0042. An empty string,
                // written when the server sent no spreading entries, leaves the drawer hidden.
                val spreadingData by DbPreference(0, "0042", String())
                if (spreadingData.length > 0) {
                    activity.runOnUiThread {
                        try {
                            navigationDrawerMarquee.visibility = View.VISIBLE
                            // Parsing runs on the UI thread inside the try, so malformed stored
                            // JSON is caught and logged.
                            val navigationList = WelderexAppJsonApi.fromJsonList<AppSpreadingInfo>(spreadingData)

                            // A new RecyclerView is built on each call; removeAllViews above drops
                            // the earlier one, so only one list is attached at a time.
                            val recyclerView = RecyclerView(activity)
                            recyclerView.layoutManager = LinearLayoutManager(activity)
                            recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                            navigationDrawerMarquee.addView(recyclerView)
                            val adapter = NewAppPromotionAdapter(navigationList)
                            // The listener receives the clicked entry and a status whose toString
                            // is matched. "download" starts a download with false as the second
                            // argument, unlike the refresh-time download in requestPromotions;
                            // "open" launches the promoted app; any other status, or a null entry,
                            // does nothing.
                            adapter.setOnItemClickListener { data, downloadStatus ->
                                WelderexLogApi.nLog("Click on the navigation pane bubble$data, button listener status:$downloadStatus")
                                if (data != null) {
                                    when (downloadStatus.toString()) {
                                        "download" -> {
                                            WelderexAppMarketApi.startDownloadApk(data, false)
                                        }
                                        "open" -> {
                                            WelderexAppMarketApi.openPromotionApp(activity, data)
                                        }
                                    }
                                }
                            }
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }
                }
            }
        }

        /**
         * Show floating promotions in the provided ViewGroup.
         *
         * @param activity The AppDispatcherActivity instance.
         * @param floatingPromotionContainer The ViewGroup for floating promotions.
         * @param promotionHandler Optional handler for promotion click events.
         */
        fun showFloatingPromotions(
            activity: AppDispatcherActivity,
            floatingPromotionContainer: ViewGroup?,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,
        ) {
            // Shows at most one promotion, the first valid type 5 row. The container is cleared
            // and hidden first, so when no valid promotion exists it ends up empty and gone.
            if (floatingPromotionContainer != null) {
                activity.runOnUiThread {
                    floatingPromotionContainer.removeAllViews()
                    floatingPromotionContainer.visibility = View.GONE
                }
                val adInfo: AppPromotionInfo? = getAppShowPromotions(5)
                if (adInfo != null) {
                    activity.runOnUiThread {
                        showFloatingPromotion(adInfo, floatingPromotionContainer, activity, promotionHandler)
                    }
                }
            }
        }

        /**
         * Show gift promotions in the provided ViewGroup.
         *
         * @param activity The AppDispatcherActivity instance.
         * @param giftPromotionContainer The ViewGroup for gift promotions.
         * @param promotionHandler Optional handler for promotion click events.
         */
        fun showGiftPromotions(activity: AppDispatcherActivity,
                               giftPromotionContainer: ViewGroup?,
                               promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,) {
            // Same clear-then-fill sequence as showFloatingPromotions, for the first valid type 7
            // row.
            if (giftPromotionContainer != null) {
                activity.runOnUiThread {
                    giftPromotionContainer.removeAllViews()
                    giftPromotionContainer.visibility = View.GONE
                }

                val adInfo: AppPromotionInfo? = getAppShowPromotions(7)
                if (adInfo != null) {
                    activity.runOnUiThread {
                        showGiftPromotion(adInfo, giftPromotionContainer, activity, promotionHandler)
                    }
                }
            }
        }

        /**
         * Show gift promotions of type 9 in the provided ViewGroup.
         *
         * @param activity The AppDispatcherActivity instance.
         * @param giftPromotionContainer The ViewGroup for these promotions.
         * @param promotionHandler Optional handler for promotion click events.
         */
        fun showExtraGiftPromotions(activity: AppDispatcherActivity,
                                    giftPromotionContainer: ViewGroup?,
                                    promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,) {
            // Type 9 rows use the same rendering as type 7 through showGiftPromotion and differ
            // only in the container passed.
            if (giftPromotionContainer != null) {
                activity.runOnUiThread {
                    giftPromotionContainer.removeAllViews()
                    giftPromotionContainer.visibility = View.GONE
                }

                val adInfo: AppPromotionInfo? = getAppShowPromotions(9)
                if (adInfo != null) {
                    activity.runOnUiThread {
                        showGiftPromotion(adInfo, giftPromotionContainer, activity, promotionHandler)
                    }
                }
            }
        }

        /**
         * Show floating promotion in the provided ViewGroup.
         *
         * @param adDetailInfo The promotion info to be shown.
         * @param floatingPromotionContainer The ViewGroup for floating promotions.
         * @param activity The AppDispatcherActivity instance.
         * @param promotionHandler Optional handler for promotion click events.
         */
        private fun showFloatingPromotion(
            adDetailInfo: AppPromotionInfo,
            floatingPromotionContainer: ViewGroup,
            activity: AppDispatcherActivity,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,
        ) {
            try {
                // Runs on the UI thread. Both fields are required: nid keys the show count and the
                // tracking event, and the path feeds the image loader.
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("${tag}->showAppHomePromotions() type=${adDetailInfo.type} nid=${adDetailInfo.nid} " +
                            "floatingPromotionContainer=$floatingPromotionContainer imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }

                floatingPromotionContainer.visibility = View.VISIBLE

                val imageView = ImageView(activity)
                floatingPromotionContainer.addView(imageView)
                WelderexAppUiApi.loadFileImage(imageView, adDetailInfo.bannerFilePath, 0, true)
                // This count is what popup_limit in isPromotionValid compares against, so every
                // render that reaches this point uses up one allowed display.
                OperationAdDao.incrementShowCount(adDetailInfo.nid)
                EventTracker.getInstance().onEvent("app_02_", adDetailInfo.nid ?: "")
                // Clicks go through handlePromotionClick, so a supplied handler replaces the
                // default dispatch by clickType.
                imageView.onSingleClick {
                    handlePromotionClick(activity, imageView, adDetailInfo, promotionHandler)
                }
            } catch (throwable: Throwable) {
                WelderexLogApi.exception(tag, throwable)
            }
        }

        /**
         * Show gift promotion in the provided ViewGroup.
         *
         * @param adDetailInfo The promotion info to be shown.
         * @param giftPromotionContainer The ViewGroup for gift promotions.
         * @param activity The AppDispatcherActivity instance.
         * @param promotionHandler Optional handler for promotion click events.
         */
        private fun showGiftPromotion(
            adDetailInfo: AppPromotionInfo,
            giftPromotionContainer: ViewGroup,
            activity: AppDispatcherActivity,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,
        ) {
            try {
                // Same checks, rendering, show counting and click wiring as showFloatingPromotion;
                // types 7 and 9 share this method.
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("${tag}->showAppHomePromotions() type=${adDetailInfo.type} nid=${adDetailInfo.nid} " +
                            "giftPromotionContainer=$giftPromotionContainer imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }

                giftPromotionContainer.visibility = View.VISIBLE

                val imageView = ImageView(activity)
                giftPromotionContainer.addView(imageView)
                WelderexAppUiApi.loadFileImage(imageView, adDetailInfo.bannerFilePath, 0, true)
                OperationAdDao.incrementShowCount(adDetailInfo.nid)
                EventTracker.getInstance().onEvent("app_02_", adDetailInfo.nid ?: "")
                imageView.onSingleClick {
                    handlePromotionClick(activity, imageView, adDetailInfo, promotionHandler)
                }
            } catch (throwable: Throwable) {
                WelderexLogApi.exception(tag, throwable)
            }
        }

        /**
         * Show the notification bar promotions as a banner in the provided ViewGroup.
         *
         * @param promotionList The promotions to be shown.
         * @param activity The AppDispatcherActivity instance.
         * @param notificationBarPromotionContainer The ViewGroup for notification bar promotions.
         * @param showNotificationBarCloseButton The view for the notification bar close button.
         * @param promotionHandler Optional handler for promotion click events.
         */
        private fun showNotificationBarBanner(
            promotionList: List<AppPromotionInfo>,
            activity: AppDispatcherActivity,
            notificationBarPromotionContainer: ViewGroup,
            showNotificationBarCloseButton: View?,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,
        ) {
            // An empty list adds nothing, and the container and close button keep the GONE state
            // set by showNotificationBarPromotions.
            if (promotionList.isNotEmpty()) {
                val promotionView = AppBannerPromotionView(activity)
                promotionView.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                promotionView.setOnPromotionClickListener { view, info ->
                    handlePromotionClick(activity, view, info, promotionHandler)
                }
                // The listener and list are set before the view joins the container, and
                // setContainer is called after addView so AppBannerPromotionView receives the
                // parent it sits in.
                promotionView.setPromotionList(promotionList)
                notificationBarPromotionContainer.visibility = View.VISIBLE
                notificationBarPromotionContainer.addView(promotionView)
                promotionView.setContainer(notificationBarPromotionContainer)

                val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                }

                notificationBarPromotionContainer.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

                // Popups are counted here only when there is no close button.
                if (showNotificationBarCloseButton == null) {
                    // When a close button is passed, this method neither increments show counts
                    // nor sends the app_02_ event, so these displays do not count toward
                    // popup_limit or clear hasNewNotificationBarPromotion.
                    for (adDetailInfo in promotionList) {
                        OperationAdDao.incrementShowCount(adDetailInfo.nid)
                        EventTracker.getInstance().onEvent("app_02_", adDetailInfo.nid ?: "")
                    }
                }
                showNotificationBarCloseButton?.visibility = View.VISIBLE
                // Closing only removes and hides the views. It does not write the 00440_<nid>
                // flag, so the same promotions return on the next call to
                // showNotificationBarPromotions.
                showNotificationBarCloseButton?.onSingleClick {
                    notificationBarPromotionContainer.removeAllViews()
                    notificationBarPromotionContainer.visibility = View.GONE
                    showNotificationBarCloseButton.visibility = View.GONE
                }
            }
        }

        /**
         * Handle a click on a promotion, either with the given handler or with the default dispatch.
         *
         * @param activity The AppDispatcherActivity instance.
         * @param view The clicked view.
         * @param info The clicked promotion.
         * @param promotionHandler Optional handler for promotion click events.
         */
        fun handlePromotionClick(
            activity: AppDispatcherActivity?,
            view: View?,
            info: AppPromotionInfo?,
            promotionHandler: ((View?, AppPromotionInfo) -> Unit)?,
        ) {
            WelderexLogApi.nLog("${tag}->handlePromotionClickEvents() nid=${info?.nid} promotionExtraHandle=$promotionHandler")
            if (info == null) {
                return
            }
            // A supplied handler takes over the click completely. Without one, the promotion is
            // flattened with dataFlatMap and dispatched by clickType.
            if (promotionHandler != null) {
                promotionHandler.invoke(view, info)
            } else {
                handlePromotionClickEvents(activity, info.dataFlatMap())
            }
        }

        /**
         * Handle promotion click events.
         *
         * @param activity The AppDispatcherActivity instance.
         * @param dataFlatMap The data flat map containing promotion click event details.
         */
        fun handlePromotionClickEvents(activity: AppDispatcherActivity?, dataFlatMap: Map<String, String>?) {
            // Dispatch reads everything from the string map by key name, and clickType is matched
            // as an exact string. A null activity does nothing after the log, and a null or empty
            // map returns before any navigation.
            val nid = dataFlatMap?.get("nid")
            WelderexLogApi.nLog("${tag}->handlePromotionClickEvents() activity=$activity nid=$nid")
            if (activity != null) {
                if (dataFlatMap.isNullOrEmpty()) {
                    return
                }

                // launchMode is parsed leniently: "1" stores 1 under 0052, while a missing or
                // non-numeric value stores nothing.
                val launchMode = dataFlatMap["launchMode"]?.toIntOrNull()
                if (launchMode != null && launchMode == 1) {
                    PropertyDelegate.put("0052", 1)
                }

                // ClickType operation
                when (dataFlatMap["clickType"]) {
                    "0" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                // Tablets, as reported by getDeviceType, get a different home
                                // action; setPackage limits intent resolution to this app's own
                                // components.
                                action = if (WelderexAppUiApi.getDeviceType() == AppDeviceType.DEVICE_TYPE_TABLET.value) "action.dict.home.pad" else "action.dict.home"
                            }
                            // startActivity throws when no component in this package handles the
                            // action; the surrounding try turns that into a log entry, and the
                            // same pattern repeats in most branches below.
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "1" -> {
                        // With a nid, the click opens the notice content; without one, it opens
                        // the url entry. In either branch, browserMode 2 shows
                        // AppPromotionPageDialog instead of starting an activity, and the dialog
                        // is cancelable only when cancelable is exactly "1".
                        if (!nid.isNullOrEmpty()) {
                            val advertTitle = dataFlatMap["title"]
                            val browserMode = dataFlatMap["browserMode"]
                            if (!browserMode.isNullOrEmpty() && browserMode == "2") {
                                val cancelable = dataFlatMap["cancelable"]
                                // The dialog is shown from a coroutine launched on the activity,
                                // and the return ends the dispatch so the promotion activity below
                                // is not also started.
                                activity.launch {
                                    showPromotionPageDialog(activity, "notice_data", nid, cancelable == "1")
                                }
                                return
                            }
                            try {
                                val intent = Intent().apply {
                                    setPackage(activity.packageName)
                                    action = "action.dict.promotion"
                                    putExtra("extra_show_title", advertTitle)
                                    putExtra("extra_notice_id", nid)
                                    putExtra("extra_action", "notice_data")
                                    // extra_close_mode is added only when the key exists, so the
                                    // receiving page gets no extra at all rather than a null
                                    // value.
                                    val closeMode = dataFlatMap["closeMode"]
                                    if (closeMode != null) {
                                        putExtra("extra_close_mode", closeMode)
                                    }
                                }
                                activity.startActivity(intent)
                            } catch (throwable: Throwable) {
                                WelderexLogApi.exception(tag, throwable)
                            }
                        } else {
                            val advertUrl = dataFlatMap["url"]
                            val browserMode = dataFlatMap["browserMode"]
                            // browserMode "1" hands the url to any app that handles ACTION_VIEW.
                            // Any value other than "1" or "2", including a missing one, opens this
                            // app's web page with extra_need_intercept set to true.
                            if (!browserMode.isNullOrEmpty() && browserMode == "1") {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(advertUrl))
                                activity.startActivity(intent)
                            } else if (!browserMode.isNullOrEmpty() && browserMode == "2") {
                                val cancelable = dataFlatMap["cancelable"]
                                activity.launch {
                                    showAppPromotionPageDialog(activity, advertUrl, cancelable == "1")
                                }
                            } else {
                                try {
                                    val intent = Intent().apply {
                                        setPackage(activity.packageName)
                                        action = "action.dict.web"
                                        putExtra("extra_show_url", advertUrl)
                                        putExtra("extra_show_title", dataFlatMap["title"])
                                        putExtra("extra_web_nid", dataFlatMap["webNid"])
                                        putExtra("extra_need_intercept", true)
                                        val closeMode = dataFlatMap["closeMode"]
                                        if (closeMode != null) {
                                            putExtra("extra_close_mode", closeMode)
                                        }
                                    }
                                    activity.startActivity(intent)
                                } catch (throwable: Throwable) {
                                    WelderexLogApi.exception(tag, throwable)
                                }
                            }
                        }
                    }

                    "2" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                action = "action.dict.feedback"
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "3" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                action = "action.dict.purchase"
                                putExtra("extra_key_grant", dataFlatMap["grant"])
                                // The purchase page receives the grant plus a label chosen from
                                // type. Types 1 and 4 share a label, 2 and 3 each have their own,
                                // and a missing, non-numeric or other type falls back to the
                                // default label.
                                val pageType = dataFlatMap["type"]?.toIntOrNull()
                                val pageParent = when {
                                    pageType == null -> "活动"
                                    pageType == 1 -> "首页弹窗"
                                    pageType == 2 -> "侧边栏"
                                    pageType == 3 -> "通知栏"
                                    pageType == 4 -> "首页弹窗"
                                    else -> "活动"
                                }
                                putExtra("extra_page_parent", pageParent)
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "4" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                val uwid = dataFlatMap["uwid"]
                                // A non-empty uwid opens the word page with uwid, autoUwid and
                                // gtype; without it, the plain search page opens with no extras.
                                if (!uwid.isNullOrEmpty()) {
                                    action = "action.dict.word_page"
                                    putExtra("extra_key_uwid", dataFlatMap["uwid"])
                                    putExtra("extra_key_auto_uwid", dataFlatMap["autoUwid"])
                                    putExtra("extra_key_gtype", dataFlatMap["gtype"])
                                } else {
                                    action = "action.dict.search"
                                }
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "5" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                action = "action.dict.wallet"
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "6" -> {
                        // Types 6 and 8 both go through startDictApp, 6 with the fixed code 5011
                        // and 8 with the dtype value from the map.
                        AppBaseApplication.application.startDictApp(activity, "5011")
                    }

                    "7" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                action = "action.dict.search"
                                // content is URL-decoded before it becomes the search text; for
                                // example, %20 turns into a space.
                                putExtra("extra_key_search_content", Uri.decode(dataFlatMap["content"]))
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "8" -> {
                        AppBaseApplication.application.startDictApp(activity, dataFlatMap["dtype"])
                    }

                    "9" -> {
                        // All four applet fields are passed through unchanged; openApplets adds
                        // the app and user parameters to the path.
                        openApplets(dataFlatMap["appletId"], dataFlatMap["miniProgramPath"],
                            dataFlatMap["miniProgramType"], dataFlatMap["query"])
                    }

                    "13" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                action = "action.dict.jycc"
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "14" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                action = "action.dict.user.mall.detail"
                                putExtra("key_mall_goods_id", dataFlatMap["goods_id"])
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    "15" -> {
                        try {
                            val intent = Intent().apply {
                                setPackage(activity.packageName)
                                action = "action.dict.jycs"
                            }
                            activity.startActivity(intent)
                        } catch (throwable: Throwable) {
                            WelderexLogApi.exception(tag, throwable)
                        }
                    }

                    else -> {
                        // A missing clickType and any value not listed above, such as 10 to 12,
                        // are only logged.
                        WelderexLogApi.eLog("$tag->dispatchPromotionEvents() promotionParams=${dataFlatMap.keys} not support!")
                    }
                }
            }
        }

        /**
         * Init limit time purchase promotions.
         */
        private fun initLimitTimePurchasePromotions() {
            // Picks the first stored type 10 promotion that passes isPromotionValid and whose
            // status is not 1. It then computes the start and end of that promotion's purchase
            // window in server seconds, records it as the current nid and schedules
            // AppLimitedTimePurchaseWorker for the start. It runs after every notice save and
            // again whenever a status is set to 1, so finishing one promotion moves on to the next
            // candidate.
            WelderexLogApi.debug(tag, "[limit-time] initLimitTimePurchasePromotions()")

            // Look up the first valid limited purchase promotion whose coupon has not ended yet.
            val promotion: AppPromotionInfo = OperationAdDao.queryAll()?.firstOrNull { item ->
                10 == item.type && isPromotionValid(item) && getLimitedTimePurchaseStatus(item.nid!!) != 1
            } ?: return

            val condition = promotion.condition ?: return

            // check coupon status
            val status = getLimitedTimePurchaseStatus(promotion.nid!!)
            WelderexLogApi.nLog("[limit-time] requestPromotions() current nid=${promotion.nid} status=$status")
            // Only a promotion still at the default status -1 is scheduled; any other status
            // reaching here is only logged, since status 1 was already filtered out above.
            if (status == -1) {
                // get server show time and count down time
                val showTime = condition.inapptime?.toIntOrNull()
                if (showTime != null && showTime > 0) {
                    val lastNid = getLimitedTimePurchaseNowNid()
                    val lastNidEnd = getLimitedTimePurchaseEndTime(lastNid)
                    val startTime: Long
                    // If the current nid has a stored end time and differs from this promotion,
                    // this one starts showTime seconds after that end. Example: a previous end of
                    // 1,002,000 s and inapptime 60 give a start of 1,002,060 s. With no previous
                    // end and server time 1,000,000,000 ms, the start is 1,000,060 s.
                    if (lastNidEnd > 0) {
                        // Another promotion is running: start after it ends.
                        startTime = if (lastNid != promotion.nid!!) {
                            lastNidEnd + showTime
                        } else {
                            WelderexAppEnvApi.servertime / 1000 + showTime
                        }
                    } else {
                        startTime = WelderexAppEnvApi.servertime / 1000 + showTime
                    }

                    // get count down time
                    val countDownTime = promotion.condition!!.couponexpire?.toLongOrNull() ?: 0
                    val endTime = countDownTime + startTime

                    // A window already over is recorded without scheduling. Status 1 is stored
                    // last because setLimitedTimePurchaseStatus with 1 calls this method again,
                    // which then skips this promotion and tries the next type 10 row.
                    if (endTime <= WelderexAppEnvApi.servertime / 1000) {
                        setLimitedTimePurchaseNowNid(promotion.nid)
                        setLimitedTimePurchaseEndTime(promotion.nid!!, endTime)
                        setLimitedTimePurchaseStatus(promotion.nid, 1)
                        return
                    }

                    // Seconds until the start: 60 in the second example. A start already in the
                    // past is clamped to 0 when scheduling, so the worker runs at once.
                    val delay = startTime - WelderexAppEnvApi.servertime / 1000
                    WelderexLogApi.dLog("[limit-time] requestPromotions() lastNid=$lastNid nid=${promotion.nid} lastEndTime=$lastNidEnd " +
                            "foreground worker delay=$delay \nshow time=${
                                WelderexAppEnvApi.getDateFormat(startTime * 1000, "yyyy-MM-dd HH:mm:ss")
                            } end time=${
                                WelderexAppEnvApi.getDateFormat(1000 * endTime, "yyyy-MM-dd HH:mm:ss")
                            }")
                    setLimitedTimePurchaseNowNid(promotion.nid)
                    // The current nid is stored before scheduling and the end time after, and both
                    // are written before this method returns.
                    WelderexAppThreadApi.executeDelayUniqueTask(AppLimitedTimePurchaseWorker::class.java,
                        maxOf(delay, 0L), TimeUnit.SECONDS)
                    setLimitedTimePurchaseEndTime(promotion.nid!!, endTime)
                }
            } else {
                WelderexLogApi.debug(tag, "[limit-time] requestPromotions() limited coupon has claimed")
            }
        }

        /**
         * Returns the end time in server seconds stored under 0067411_<nid>. An empty nid, which
         * is what getLimitedTimePurchaseNowNid returns when nothing is stored, yields 0;
         * initLimitTimePurchasePromotions reads that as no running promotion.
         */
        private fun getLimitedTimePurchaseEndTime(nid: String): Long {
            if (nid.isEmpty()) {
                return 0L
            }
            val endTime by PropertyDelegate("0067411_$nid", 0L)
            return endTime
        }

        /**
         * Holds the nid of the current limited-time purchase; it is empty until
         * setLimitedTimePurchaseNowNid stores one.
         */
        private fun getLimitedTimePurchaseNowNid(): String {
            val nid by PropertyDelegate("0067412", "")
            WelderexLogApi.debug(tag, "[limit-time] getLimitedTimePurchaseNowNid() nid=$nid")
            return nid
        }

        /**
         * Reads the status under 0067410_<nid>, which is -1 when never stored. This class writes 1
         * for a finished window, and getLimitedTimePurchaseLeftTime and
         * requestCouponAndShowLimitTimePurchase act only on status 0.
         */
        private fun getLimitedTimePurchaseStatus(nid: String): Int {
            val status by PropertyDelegate("0067410_$nid", -1)
            return status
        }

        private fun setLimitedTimePurchaseEndTime(
            nid: String,
            endTime: Long,
        ) {
            WelderexLogApi.dLog("[limit-time] setLimitedTimePurchaseEndTime() nid=$nid end time=${
                WelderexAppEnvApi.getDateFormat(1000 * endTime, "yyyy-MM-dd HH:mm:ss")}")
            PropertyDelegate.put("0067411_$nid", endTime)
        }

        private fun setLimitedTimePurchaseNowNid(
            nid: String?
        ) {
            WelderexLogApi.dLog("[limit-time] setLimitedTimePurchaseNowNid() nid=$nid")
            // A null nid is logged and ignored, so the previously stored current nid stays.
            nid ?: return

            PropertyDelegate.put("0067412", nid)
        }

        fun setLimitedTimePurchaseStatus(
            nid: String?,
            status: Int
        ) {
            WelderexLogApi.dLog("[limit-time] setLimitedTimePurchaseStatus() nid=$nid status=$status")
            nid ?: return
            PropertyDelegate.put("0067410_$nid", status)
            // Storing 1 re-runs initLimitTimePurchasePromotions at once to pick the next eligible
            // type 10 promotion, so callers passing 1 also trigger database reads and possibly a
            // worker schedule on their own thread.
            if (status == 1) {
                initLimitTimePurchasePromotions()
            }
        }

        /**
         * Get the left seconds of a limited-time purchase.
         *
         * @param nid The promotion id.
         * @return The left seconds, or 0 when there is none.
         */
        fun getLimitedTimePurchaseLeftTime(nid: String?): Long {
            // Only status 0 with a still-valid stored coupon produces a countdown. Example: an end
            // of 1,003,660 s at server time 1,003,000,000 ms leaves 660 s. An empty nid, or any
            // status other than 0, returns 0 without side effects.
            var leftSecond = 0L
            val status: Int
            if (!nid.isNullOrEmpty()) {
                status = getLimitedTimePurchaseStatus(nid)
                if (status == 0) {
                    // While the stored coupon's promotion fails validation, 0 is returned and the
                    // status is left unchanged.
                    if (isLimitedPurchasePromotionValid()) {
                        val endTime by PropertyDelegate("0067411_$nid", 0L)
                        leftSecond = endTime - WelderexAppEnvApi.servertime / 1000
                        if (leftSecond > 0) {
                            return leftSecond
                        }
                        // The time is up: storing 1 also selects and schedules the next type 10
                        // promotion, and 0 is returned.
                        setLimitedTimePurchaseStatus(nid, 1)
                    } else {
                        WelderexLogApi.dLog("[limit-time] getLimitedTimePurchaseLeftTime() failed nid=$nid not match")
                    }
                }
            } else {
                status = -1
            }
            WelderexLogApi.debug(tag, "[limit-time] getLimitedTimePurchaseLeftTime() nid=$nid status=$status leftSecond=$leftSecond")
            return leftSecond
        }

        /**
         * Request a coupon in the background and show the limited-time purchase page.
         *
         * @param autoCount Whether to request the coupon regardless of the current status.
         */
        @WorkerThread
        fun requestCouponAndShowLimitTimePurchase(autoCount: Boolean) {
            // The status check and the coupon request both run inside the task given to
            // executeTask. They always use the current nid, which is the promotion that
            // initLimitTimePurchasePromotions last selected.
            WelderexAppThreadApi.executeTask {
                val nid = getLimitedTimePurchaseNowNid()
                // With autoCount true, a coupon is requested for any status, even for an empty
                // current nid; with false, status 0 is required.
                if (autoCount || getLimitedTimePurchaseStatus(nid) == 0) {
                    getCouponAndShowLimitTimePurchaseActivity(nid)
                }
            }
        }

        /**
         * Get coupon. This needs the network, so it runs in a background thread.
         *
         * @param nid The promotion id.
         */
        @WorkerThread
        private fun getCouponAndShowLimitTimePurchaseActivity(nid: String) {
            // genCoupon is called with the membership grant, then the coupon JSON is read from
            // preference 1203. An empty value stops here, so neither the page nor the reminder
            // worker starts.
            val grant = WelderexAppEnvApi.appMembershipGrant
            WelderexAppRequestApi.genCoupon(nid, grant)
            val couponData by DbPreference(0, "1203", String())
            if (couponData.isEmpty()) {
                WelderexLogApi.wLog("[limit-time] getCouponAndShowLimitTimePurchaseActivity() failed grant=${grant} couponData is null")
                return
            }

            // Launched with isCountDownReminder false, so the once-per-nid reminder flag is
            // neither checked nor set.
            showLimitTimePurchaseActivity(nid, false)

            val endTime = getLimitedTimePurchaseEndTime(nid)
            WelderexLogApi.dLog("[limit-time] getCouponAndShowLimitTimePurchaseActivity() nid=$nid " +
                    "countdown time=${WelderexAppEnvApi.getDateFormat(
                (endTime - getCountDownReminderSeconds()) * 1000, "yyyy-MM-dd HH:mm:ss")}")
            val serverTime = WelderexAppEnvApi.servertime
            // The reminder fires getCountDownReminderSeconds before the end. An end of 1,003,660 s
            // minus 600 gives 1,003,060 s; at server time 1,000,100,000 ms the delay is 2,960 s,
            // and a reminder time already past is clamped to 0.
            val delay = endTime - getCountDownReminderSeconds() - serverTime / 1000
            WelderexLogApi.debug(tag,
                "[limit-time] getCouponAndShowLimitTimePurchaseActivity() now=$serverTime endTime=$endTime delay=$delay")
            // start the countdown reminder worker
            WelderexAppThreadApi.executeDelayUniqueTask(AppLimitedTimeCountDownWorker::class.java,
                if (delay < 0) 0 else delay, TimeUnit.SECONDS)
        }

        /**
         * Get coupon data for a specific grant.
         *
         * @param grant The grant identifier.
         * @return The coupon data for the specified grant, the whole coupon data when no grant is given, or null.
         */
        fun getCouponData(grant: String?): GenCouponBean? {
            val nowNid = getLimitedTimePurchaseNowNid()
            // Coupon data is returned only while a current nid exists and still has seconds left.
            // The left-time call can set the status to 1 as a side effect once the time is up.
            if (nowNid.isNotEmpty() && getLimitedTimePurchaseLeftTime(nowNid) > 0) {
                val couponData by DbPreference(0, "1203", String())
                if (couponData.isNotEmpty()) {
                    val couponBean: GenCouponBean? = WelderexAppJsonApi.fromJson<GenCouponBean>(couponData)
                    // With a grant and a non-empty list, the matching list entry is returned, or
                    // null when none matches; the whole bean is not used as a fallback. Without a
                    // grant, or with an empty list, the whole parsed bean is returned.
                    if (!grant.isNullOrEmpty() && !couponBean?.list.isNullOrEmpty()) {
                        return couponBean!!.list!!.firstOrNull { data -> data.grant == grant }
                    }
                    return couponBean
                }
            }
            return null
        }

        /**
         * Show the limited-time purchase page.
         *
         * @param nid The promotion id; the current one is used when it is empty.
         * @param isCountDownReminder Whether the page is shown as the countdown reminder.
         */
        fun showLimitTimePurchaseActivity(
            nid: String?,
            isCountDownReminder: Boolean
        ) {
            // An empty or null nid falls back to the current nid, so callers can open the page
            // without knowing the id.
            val targetNid = if (nid.isNullOrEmpty()) getLimitedTimePurchaseNowNid() else nid
            WelderexLogApi.debug(tag, "[limit-time] showLimitTimePurchaseActivity() nid=$targetNid isCountDownReminder=$isCountDownReminder")
            // A reminder shows at most once per nid. The flag under 006746_<nid> is checked here
            // and set only when the page is actually launched below.
            if (isCountDownReminder) {
                val isCountdownRemindersShowed by PropertyDelegate("006746_$targetNid", false)
                WelderexLogApi.debug(tag, "[limit-time] showLimitTimePurchaseActivity() nid=$targetNid isCountdownRemindersShowed=$isCountdownRemindersShowed")
                if (isCountdownRemindersShowed) {
                    return
                }
            }
            // Validity comes from the promotion of the stored coupon, not from targetNid, so the
            // page opens only while that coupon still qualifies.
            if (isLimitedPurchasePromotionValid()) {
                val grant = WelderexAppEnvApi.appMembershipGrant
                val application: Application = AppBaseApplication.application
                val intent = Intent()
                intent.setClass(application, AppLimitTimePurchaseActivity::class.java)
                intent.putExtra("app_extra_grant", grant)
                intent.putExtra("app_extra_promotion_notice_id", targetNid)
                if (isCountDownReminder) {
                    PropertyDelegate.put("006746_$targetNid", true)
                    intent.putExtra("app_extra_promotion_countdown_end", true)
                    intent.putExtra("app_extra_promotion_countdown_inflated_page", false)
                }
                // The activity is started from the Application context, which has no task of its
                // own, so Android requires FLAG_ACTIVITY_NEW_TASK here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                application.startActivity(intent)
            }
        }

        /**
         * Check promotion information validity, returning whether adDetailInfo should be displayed or not.
         */
        private fun isPromotionValid(adDetailInfo: AppPromotionInfo?): Boolean {
            // Rejects on the first rule that fails and logs why; true means every configured
            // limit, time window, purchase, login, install, launch, lottery and local value rule
            // holds. An exception inside the checks, such as an unparseable date, gives false.
            if (adDetailInfo == null || adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.condition == null) {
                WelderexLogApi.eLog("$tag->isPromotionValid() adDetailInfo.nid=${adDetailInfo?.nid} condition=${adDetailInfo?.condition}")
                return false
            }

            // Type 3 promotions are never shown, whatever their conditions.
            if (adDetailInfo.type == 3) {
                WelderexLogApi.eLog("$tag->isPromotionValid() adDetailInfo.nid=${adDetailInfo.nid} notify is not support")
                return false
            }

            try {
                val condition = adDetailInfo.condition ?: return false
                // todayZeroStamp, timeStamp and last_time are in milliseconds while the condition
                // offsets and the interval are in seconds, hence the * 1000 in the comparisons
                // below.
                val todayZeroStamp = WelderexAppEnvApi.getZeroTime()
                val timeStamp = WelderexAppEnvApi.servertime

                // Check the click and popup limits.
                val clickCount = OperationAdDao.getClickCount(adDetailInfo.nid)
                WelderexLogApi.nLog("活动点击次数：${adDetailInfo.nid}->${clickCount}/${condition.click_limit}")
                // A limit of 0 or less means no limit. Example: click_limit 3 with 3 recorded
                // clicks rejects, while 2 clicks pass. popup_limit below works the same way with
                // show counts.
                if (condition.click_limit >= 1 && condition.click_limit <= clickCount) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：clickCount=$clickCount click_limit=${condition.click_limit}")
                    return false
                }
                val popupCount = OperationAdDao.getShowCount(adDetailInfo.nid)
                WelderexLogApi.nLog("活动显示次数：ad=${adDetailInfo.nid}->${popupCount}/${condition.popup_limit}")
                if (condition.popup_limit >= 1 && condition.popup_limit <= popupCount) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：popupCount=$popupCount popup_limit=${condition.popup_limit}")
                    return false
                }

                // Dates are parsed as yyyy-MM-dd in the default locale and time zone, which gives
                // midnight of that day; second_from and second_to are then added as seconds into
                // that day.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                if (!condition.date_from.isNullOrEmpty()) {
                    val dateFrom: Date? = sdf.parse(condition.date_from!!)
                    // Example: second_from 28,800 moves the start 8 hours past date_from's
                    // midnight, and the daily check below applies the same 28,800 s to
                    // todayZeroStamp.
                    if (dateFrom != null && timeStamp < dateFrom.time + condition.second_from * 1000) {
                        // The current time is earlier than the start effective date.
                        WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：ad not start")
                        return false
                    }
                }
                if (!condition.date_to.isNullOrEmpty()) {
                    val dateTo: Date? = sdf.parse(condition.date_to!!)
                    if (dateTo != null && timeStamp > dateTo.time + condition.second_to * 1000) {
                        // The current time is later than the effective date.
                        WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：ad end")
                        return false
                    }
                }
                // Daily window: with second_from 28,800 and second_to 72,000, the promotion is
                // valid only between 8 and 20 hours after todayZeroStamp, every day within the
                // date range.
                if (timeStamp < (todayZeroStamp + condition.second_from * 1000)) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：ad(today) not start")
                    return false
                }
                if (timeStamp > (todayZeroStamp + condition.second_to * 1000)) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：ad(today) end")
                    return false
                }

                // Check if the time of click is within the minimum click interval.
                if (condition.interval > 0 && (timeStamp - adDetailInfo.last_time) < (condition.interval * 1000)) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：ad click too frequently")
                    return false
                }

                // Checking authorization purchases and not purchases
                if (!condition.bought.isNullOrEmpty()) {
                    // bought requires every listed grant to be authorized; no_bought below rejects
                    // when any listed grant is authorized.
                    for (grant in condition.bought!!) {
                        if (!WelderexAppAuthApi.isAuthorize(grant.toString(), false)) {
                            WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：grant=${grant} not buy")
                            return false
                        }
                    }
                }
                if (!condition.no_bought.isNullOrEmpty()) {
                    for (grant in condition.no_bought!!) {
                        if (WelderexAppAuthApi.isAuthorize(grant.toString(), false)) {
                            WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：grant=${grant} has buy")
                            return false
                        }
                    }
                }

                // Check the registration state.
                val isLogin = WelderexAppAccountApi.isLogin()
                // reg 1 requires a logged-in user and reg 2 a logged-out one; 0 or any other value
                // ignores login state.
                if (condition.reg > 0) {
                    if (condition.reg == 1 && !isLogin) {
                        WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：reg=${condition.reg} current not registered")
                        return false
                    } else if (condition.reg == 2 && isLogin) {   // Already registered
                        WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：reg=${condition.reg} current has registered")
                        return false
                    }
                }

                // Check the install time window.
                val installTime = WelderexAppEnvApi.appInstallTime
                // install_bef and install_aft are epoch seconds compared with installTime / 1000.
                // Each rule is skipped when its field is 0 or less, or when the install time is 0.
                if (condition.install_bef > 0 && installTime > 0 && (installTime / 1000 > condition.install_bef)) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：app install too late")
                    return false
                }

                if (condition.install_aft > 0 && installTime > 0 && (installTime / 1000 < condition.install_aft)) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：app install too early")
                    return false
                }

                // Check the length of time installed before the current time.
                if (condition.install_to_now > 0 && installTime > 0 && (timeStamp / 1000 - installTime / 1000 < condition.install_to_now)) {
                    // Reached when fewer than install_to_now seconds have passed since install;
                    // for example, 86,400 rejects the promotion throughout the first day.
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：install_to_now too late")
                    return false
                }

                // Check the time since the app was launched in this session.
                val launchTimeInThisTime by PropertyDelegate("0011", 0L)
                WelderexLogApi.error(tag, "start_to_now serverTime=${timeStamp / 1000} launchTimeInThisTime=${launchTimeInThisTime / 1000}")
                // Works like install_to_now but measures from the launch time stored under 0011; a
                // stored 0 skips the rule.
                if (condition.start_to_now > 0 && launchTimeInThisTime > 0 && ((timeStamp / 1000 - launchTimeInThisTime / 1000) < condition.start_to_now)) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：start_to_now=${condition.start_to_now} too early")
                    return false
                }

                // Check if the number of launches is adequate.
                val appStartNum = WelderexAppEnvApi.appLaunchCount
                // A launch count of 0 is treated as unknown and passes. Otherwise start_num 5
                // rejects launch counts 1 to 4.
                if (condition.start_num > 0 && appStartNum > 0 && appStartNum < condition.start_num) {
                    WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：start_num=${condition.start_num} appStartNum=$appStartNum too few")
                    return false
                }

                // Lottery condition: star count and check-in days required for each lottery stage.
                if (condition.control_lottery == 1) {
                    // mylotteryCount selects the stage: 0 needs star_1 and signday_1, 1 needs the
                    // _2 pair, and 2 needs the _3 pair. A count of 3 or more, or one not below
                    // maxlotteryCount, leaves match false and rejects. Example: count 1 with 40
                    // stars and 7 check-in days, against star_2 30 and signday_2 10, rejects on
                    // check-in days.
                    val userStarCount = getUserStarCount()
                    val userCheckInCount = WelderexAppEnvApi.getTotalCheckInDays()
                    var match = false
                    if (adDetailInfo.maxlotteryCount > adDetailInfo.mylotteryCount) {
                        when (adDetailInfo.mylotteryCount) {
                            0 -> match =
                                (userStarCount >= condition.star_1 && userCheckInCount >= condition.signday_1)

                            1 -> match =
                                (userStarCount >= condition.star_2 && userCheckInCount >= condition.signday_2)

                            2 -> match =
                                (userStarCount >= condition.star_3 && userCheckInCount >= condition.signday_3)
                        }
                    }
                    if (!match) {
                        WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：" +
                                "userStarCount=$userStarCount userCheckInCount=$userCheckInCount mylotteryCount=${adDetailInfo.mylotteryCount}" +
                                " maxlotteryCount=${adDetailInfo.maxlotteryCount}")
                        return false
                    }
                }

                // Every local_match value from the server must equal the locally stored custom value.
                if (!condition.local_match.isNullOrEmpty()) {
                    // Each key is compared with the local value stored under 0044_<key>, which is
                    // empty when absent; an empty server value always fails the match.
                    for (key in condition.local_match!!.keys) {
                        val valueServer: String? = condition.local_match!![key]
                        val valueCustom by PropertyDelegate("0044_${key}", String())
                        if (!valueServer.isNullOrEmpty() && valueCustom == valueServer) {
                            continue
                        }
                        WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：local_match valueCustom=${valueCustom} valueServer=${valueServer}")
                        return false
                    }
                }

                // Every local_mismatch value from the server must differ from the locally stored custom value.
                if (!condition.local_mismatch.isNullOrEmpty()) {
                    // An empty server value also rejects; otherwise, a local 0044_<key> value
                    // equal to the server value rejects.
                    for (key in condition.local_mismatch!!.keys) {
                        val valueServer: String? = condition.local_mismatch!![key]
                        val valueCustom by PropertyDelegate("0044_${key}", String())
                        if (!valueServer.isNullOrEmpty() && valueCustom != valueServer) {
                            continue
                        }
                        WelderexLogApi.nLog("$tag->isPromotionValid() ad=${adDetailInfo.nid} not match：local_mismatch valueCustom=${valueCustom} valueServer=${valueServer}")
                        return false
                    }
                }
                return true
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            // Reached only after an exception in the checks above.
            return false
        }

        /**
         * Get the user's star count from the star statement table.
         */
        private fun getUserStarCount(): Int {
            var count = 0
            try {
                // Sums score over the table_star_statement rows for the current login uid. A
                // missing table, a null cursor or any exception gives 0.
                val db = DatabaseHolder.instance.getDatabase(false)
                if (!DatabaseHolder.isTableExist(db, "table_star_statement")) {
                    return count
                }

                val sql: String = "select sum(score) from " + "table_star_statement" +
                        " where uid=?;"
                val cursor: Cursor? = db?.rawQuery(
                    sql, arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid())
                )
                WelderexAppDBApi.safeQuery(cursor) {
                    if (cursor != null && cursor.moveToFirst()) {
                        count = cursor.getInt(0)
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            return count
        }

        /**
         * Open applets based on the provided parameters.
         */
        fun openApplets(appletId: String?, miniProgramPath: String?, miniProgramType: String?, query: String?) {
            WelderexLogApi.nLog("$tag->handlePromotionClickEvents() openApplets() appletId=" +
                    "$appletId miniProgramPath=$miniProgramPath miniProgramType=$miniProgramType query=$query")

            val params = StringBuilder()
            // Every parameter string starts with ?atype=<atypeId>; then come each key=value from
            // the query JSON and the user's role, stage and grade when present. Example: path
            // pages/index, query {"from":"home"}, atypeId 5 and role 2 give
            // pages/index?atype=5&from=home&role=2. Values are appended as they are, without URL
            // encoding.
            params.append("?atype=${WelderexAppEnvApi.atypeId}")
            try {
                if (!query.isNullOrEmpty()) {
                    // query must be a JSON object with string values. A parse failure is only
                    // logged, and the atype prefix is kept.
                    val params1: Map<String, String>? = WelderexAppJsonApi.fromJson<Map<String, String>>(query, Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))
                    if (!params1.isNullOrEmpty()) {
                        for ((key, value) in params1) {
                            params.append("&${key}=${value}")
                        }
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.eLog("$tag->handlePromotionClickEvents() query=$query config error!")
            }

            try {
                // A label that fails to parse is logged, and role, stage and grade are simply left
                // out of the parameters.
                val labelString = WelderexAppEnvApi.userTagData
                val userLabel: AppUserLabelInfo? = WelderexAppJsonApi.fromJson<AppUserLabelInfo>(labelString)
                if (userLabel != null) {
                    params.append("&role=${userLabel.role}")
                    if (!userLabel.schoolStage.isNullOrEmpty()) {
                        params.append("&kid_educational_stage=${userLabel.schoolStage}")
                    }
                    if (!userLabel.grade.isNullOrEmpty()) {
                        params.append("&grade=${userLabel.grade}")
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.eLog("$tag->handlePromotionClickEvents() query=$query config error!")
            }

            // A null appletId opens nothing. A null miniProgramPath sends null as the path, which
            // drops the built parameters.
            if (appletId != null) {
                WelderexAppShareApi.openApplets(appletId,
                    miniProgramPath?.plus(params)?.toString(),
                    miniProgramType)
            }
        }

        /**
         * Add the limited-time purchase view to the activity's decor view.
         */
        fun showLimitedTimePurchaseView(activity: FragmentActivity?): LimitedTimePurchaseView? {
            // The view is added to the window's decor view so it covers the whole activity. It is
            // returned even when the decor is not a ViewGroup or addView threw, in which case the
            // caller gets a view that is not attached.
            if (activity == null) {
                return null
            }

            WelderexLogApi.nLog("[limit-time] showLimitedTimePurchaseView() activity=$activity")
            val limitedTimePurchaseView = LimitedTimePurchaseView(activity)
            val decor = activity.window.decorView
            if (decor is ViewGroup) {
                try {
                    decor.addView(limitedTimePurchaseView)
                } catch (throwable: Throwable) {
                    WelderexLogApi.exception(tag, throwable)
                }
            }
            return limitedTimePurchaseView
        }

        /**
         * Show AppPromotionPageDialog with the notice data of a promotion.
         */
        private fun showPromotionPageDialog(
            activity: FragmentActivity?,
            action: String?,
            nid: String?,
            cancelable: Boolean
        ): AppPromotionPageDialog? {
            // A null activity shows nothing and returns null. Otherwise the notice starts loading
            // before the dialog is shown, and the returned instance gives callers a handle on it.
            if (activity != null) {
                val dialog = AppPromotionPageDialog.newInstance()
                dialog.loadNotice(action, nid, cancelable)
                activity.supportFragmentManager.let {
                    dialog.show(it,
                        AppPromotionPageDialog::class.java.simpleName)
                }
                return dialog
            }
            return null
        }

        /**
         * Show AppPromotionPageDialog with a URL.
         */
        fun showAppPromotionPageDialog(
            activity: FragmentActivity?,
            url: String?,
            cancelable: Boolean,
        ): AppPromotionPageDialog? {
            // Same pattern as showPromotionPageDialog, but the dialog loads a URL instead of
            // notice data.
            if (activity != null) {
                val dialog = AppPromotionPageDialog.newInstance()
                dialog.loadUrl(url, cancelable)
                activity.supportFragmentManager.let {
                    dialog.show(it,
                        AppPromotionPageDialog::class.java.simpleName)
                }
                return dialog
            }
            return null
        }

        /**
         * Check if a valid notification bar promotion has not been displayed yet.
         */
        fun hasNewNotificationBarPromotion(): Boolean {
            // True when any valid type 2 promotion has a show count of 0 or less. The user-closed
            // filter from showNotificationBarPromotions is not applied here, and banner images may
            // be downloaded, so this must run off the UI thread.
            for (adDetailInfo in getShowPromotionList(2)) {
                if (OperationAdDao.getShowCount(adDetailInfo.nid) <= 0) {
                    return true
                }
            }

            return false
        }

        /**
         * Check if the stored limited purchase coupon still belongs to a valid promotion.
         */
        fun isLimitedPurchasePromotionValid(): Boolean {
            // Reads the coupon from preference 1203. When it has a list, the first entry replaces
            // the bean, so that entry's nid, applyall and applylist decide the result. The
            // coupon's promotion must also pass isPromotionValid.
            val couponData by DbPreference(0, "1203", String())
            var couponBean: GenCouponBean? = if (couponData.isNotEmpty()) {
                WelderexAppJsonApi.fromJson<GenCouponBean>(couponData)
            } else {
                null
            }
            if (!couponBean?.list.isNullOrEmpty()) {
                couponBean = couponBean!!.list?.firstOrNull()
            }
            if (!couponBean?.nid.isNullOrEmpty()) {
                val nid = couponBean!!.nid
                if (!isPromotionValid(OperationAdDao.queryByNid(nid!!))) {
                    WelderexLogApi.debug(tag, "[limit-time] isLimitedPurchasePromotionValid() failed nid=$nid isValid=false")
                    return false
                }
                // With applyall "2", each listed grant is checked: an authorized order whose ettl
                // is 0 rejects, and with atypeId 8027 any unlimited payment certificate rejects.
                if (couponBean.applyall == "2") {
                    for (option in couponBean.applylist!!) {
                        WelderexLogApi.debug(tag, "[limit-time] isLimitedPurchasePromotionValid() limited purchase grant=${option.grant}")
                        val orderInfo: AppOrderInfo? = WelderexAppAuthApi.getOrderInfo(option.grant)
                        if (WelderexAppAuthApi.isAuthorize(orderInfo, false)) {
                            if (orderInfo!!.ettl == 0L) {
                                WelderexLogApi.nLog("[limit-time] isLimitedPurchasePromotionValid() failed grant=${option.grant} with unlimited auth")
                                return false
                            }
                        }
                        if (WelderexAppEnvApi.atypeId == 8027 &&
                            WelderexAppAuthApi.getUserPaymentUnlimitedCert().isNotEmpty()) {
                            WelderexLogApi.nLog("[limit-time] isLimitedPurchasePromotionValid() failed grant=${option.grant} with has userUnlimitedCert")
                            return false
                        }
                    }
                }
                // Also reached when applyall is not "2", in which case only the promotion's
                // validity was checked.
                return true
            }
            WelderexLogApi.debug(tag, "[limit-time] isLimitedPurchasePromotionValid() nid=${couponBean?.nid} coupon is null")
            // No stored coupon, an unparseable one, or one without a nid counts as invalid.
            return false
        }
    }
}
