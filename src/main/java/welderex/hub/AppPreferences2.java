/*
 * Keeps a large set of app settings from one private SharedPreferences file in the fields of a
 * single lazily created object, and writes each change back to that file. getInstance creates the
 * object and, while the static prefs handle is still null, calls loadPreferences, which reads
 * every key (with a default) into its matching field. If the application object is not available
 * yet, loading is skipped and retried on the next getInstance call. Setters update the field and
 * then persist it through putInt, putLong, putString or putBoolean, which commit synchronously and
 * do nothing while prefs is null. Getters return the cached field, while getString and getBoolean
 * read the file directly for any key.
 */
package welderex.hub;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

public class AppPreferences2 {
    /**
     * Shared by every call. A null value is the "not loaded yet" marker that getInstance checks,
     * and it is also the guard that turns every put helper and the getString/getBoolean readers
     * into no-ops or default-returning calls.
     */
    private static SharedPreferences prefs = null;

    /**
     * Starts at 0, but loadPreferences uses 1 when the key is absent, so a freshly loaded instance
     * with an empty file reports 1 and not 0.
     */
    private int marketTimes = 0;
    private String clientId = null;
    private int versionCode = 0;
    private boolean dictStopFlag = false;
    private String noticeMessage = null;
    private String noticeUrl = null;
    private long lastCloseNoticeTime = 0;
    private String lastNoticeMessage = null;
    private boolean isNewVersion = false;
    private long lastUpdateTime = 0;
    private long timeGap = 0;
    /**
     * The same sentinel is the load default for default_categoryid, so an unset value reads as
     * -999999 both before and after loading.
     */
    private int defaultCategoryId = -999999;
    private int defaultIdForCreate = -1;
    private long lastVerifyTime = 0;
    private long lastSendStatisticsTime = 0;
    private long startLine = 0;
    private long deadLine = 0;
    /**
     * Both search-word counters default to 3, here and in loadPreferences, so the value is the
     * same before and after loading an empty file.
     */
    private int validateSearchWordTime = 3;
    private int invalidateSearchWordTime = 3;
    /**
     * Fields without an initializer hold Java's defaults (null, 0, false) until loadPreferences
     * runs; after loading, this one becomes "" when the key is absent.
     */
    private String searchWordTime;
    private String recommendVer = null;
    private String sinaOpenId = null;
    private String sinaToken = null;
    private String sinaExpiresIn = null;
    private String qqToken = null;
    private String qqExpiresIn = null;
    private String qqOpenId = null;
    private String cikuMd5 = null;
    private boolean showQuickSearch = false;
    private String servicePhone = "";
    private String serviceTime = "";
    private String expireDate = "";
    private String authoritySm = "";
    private String authorityRole1 = "";
    private String authorityRole2 = "";
    private String authorityRole3 = "";
    private String authorityRole4 = "";
    private long serverTime = 0;
    private long appStartTime = 0;
    private long lastSendLogTime;
    private long sendLogGap;
    private int quitAppTimes;
    private String sendLogType;
    private boolean isSendLog;
    private String sendLogVer;
    private String downLoadNotice;
    private int playSoundTime;
    private int statusPhoneRegister;
    private int recentUserType;
    private String recentUserName;
    private int buyUserType;
    private String buyUserName;
    private int databaseMigrateVersion;
    private Long lastSendSdkLogTime;
    private boolean hasSdkStart = false;
    private boolean hasSdkDetailInit = false;
    private String tradeMd5 = "";
    private boolean syncOrder = false;  //是否需要同步订单
    private String googlePlayNotifyData = "";
    private String startImageUrl = "";
    private String startImageTime = "";
    private String startImageSver = "";
    private long startImageRequestTime = 0;
    /**
     * Starts as false, but loadPreferences reads dns_enable with a default of true, so an empty
     * file turns DNS on after the first successful load.
     */
    private boolean dnsEnable = false;
    private long stttlTime;
    private long dnsttlTime;
    private long lastStttlTime;
    private String cacheIpConfigData = "";
    private long orderSeasoning = 0;
    private String email = ""; //用户的邮箱
    private long lastTimeCheckLogin = 0;
    private int weixinTimes = 0;
    private String weixinNotice = "";
    private String chaciUrl = "";
    private int userNotActiveTime = 0;

    /**
     * Does no loading itself; reading the file is deferred to getInstance so that it can wait
     * until the application object exists.
     */
    private AppPreferences2() {

    }

    /**
     * Each key read here must match, character for character, the key its setter writes; otherwise
     * a stored value is not restored after a restart. Any change made through a setter while prefs
     * was null lives only in the field and is overwritten here.
     */
    private void loadPreferences() {
        Application app = DigitizeApplication.getInstance();
        // Returning early leaves prefs null, so the next getInstance call tries the whole load
        // again.
        if (app == null)
            return;
        // Assigning prefs before the reads marks the load as done. From then on getInstance never
        // reloads, and the fields are the only copy that the getters see.
        prefs = app.getSharedPreferences("wys_dccd", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", "");
        versionCode = prefs.getInt("version_code", 0);
        dictStopFlag = prefs.getBoolean("dict_stop_flag", false);
        noticeMessage = prefs.getString("notice_message", null);
        noticeUrl = prefs.getString("notice_url", null);
        lastCloseNoticeTime = prefs.getLong("last_close_notice_time", 0);
        lastNoticeMessage = prefs.getString("last_notice_message", null);
        isNewVersion = prefs.getBoolean("is_new_version", false);
        lastUpdateTime = prefs.getLong("last_update_time", 0);
        // Default 1 here, although the field itself starts at 0.
        marketTimes = prefs.getInt("market_times", 1);
        quitAppTimes = prefs.getInt("quit_app_times", 0);
        timeGap = prefs.getLong("time_gap", 0);
        defaultCategoryId = prefs.getInt("default_categoryid", -999999);
        defaultIdForCreate = prefs.getInt("defaultid_for_create", -1);
        lastVerifyTime = prefs.getLong("last_verify_time", 0);
        lastSendStatisticsTime = prefs.getLong("last_send_statistics_time", 0);
        startLine = prefs.getLong("start_line", 0);
        deadLine = prefs.getLong("dead_line", 0);
        validateSearchWordTime = prefs.getInt("validate_search_word_time", 3);
        invalidateSearchWordTime = prefs.getInt("invalidate_search_word_time", 3);
        searchWordTime = prefs.getString("search_word_time", "");
        recommendVer = prefs.getString("recommend_ver", "0");
        sinaOpenId = prefs.getString("sina_open_id", "");
        sinaToken = prefs.getString("sina_token", "");
        sinaExpiresIn = prefs.getString("sina_expires_in", "0");
        qqToken = prefs.getString("qq_token", "");
        qqExpiresIn = prefs.getString("qq_expires_in", "0");
        qqOpenId = prefs.getString("qq_openid", "");
        cikuMd5 = prefs.getString("ciku_md5", "");
        showQuickSearch = prefs.getBoolean("show_quick_search", false);
        // The two service defaults come from string resources, so until a value is stored each one
        // shows the app's localized resource text.
        servicePhone = prefs.getString("service_phone", app.getString(R.string.account_phone_number));
        serviceTime = prefs.getString("service_time", app.getString(R.string.account_server_time));
        expireDate = prefs.getString("expire_date", "");
        // Html.fromHtml strips the markup from the resource string, so the default stored in
        // authoritySm is plain text, not HTML.
        authoritySm = prefs.getString("authority_sm", Html.fromHtml(app.getString(R.string.account_attention)).toString());
        authorityRole1 = prefs.getString("authority_role1", "");
        authorityRole2 = prefs.getString("authority_role2", "");
        // Role 3 falls back to the trade license note resource, while roles 1, 2 and 4 fall back
        // to "".
        authorityRole3 = prefs.getString("authority_role3", app.getString(R.string.trade_license_note));
        authorityRole4 = prefs.getString("authority_role4", "");
        serverTime = prefs.getLong("server_time", 0);
        appStartTime = prefs.getLong("app_start_time", 0);
        lastSendLogTime = prefs.getLong("last_send_log_time", 0);
        // When no gap has been stored, this fixed default in milliseconds-sized long form is used.
        sendLogGap = prefs.getLong("send_log_gap", 3600000L);
        sendLogType = prefs.getString("send_log_type", "all");
        isSendLog = prefs.getBoolean("is_send_log", true);
        sendLogVer = prefs.getString("send_log_ver", "");
        downLoadNotice = prefs.getString("down_load_notice", "");
        playSoundTime = prefs.getInt("play_sound_time", 1);
        statusPhoneRegister = prefs.getInt("status_phone_register", 0);
        recentUserType = prefs.getInt("recent_user_type", 4);
        recentUserName = prefs.getString("recent_user_name", "");
        buyUserType = prefs.getInt("buy_user_type", 4);
        // Unlike recent_user_name, which defaults to "", the buyer name defaults to null, so
        // getBuyUserName can return null after loading.
        buyUserName = prefs.getString("buy_user_name", null);
        // Reads -1 when no migration version has ever been stored.
        databaseMigrateVersion = prefs.getInt("database_migrate_version",-1);
        lastSendSdkLogTime = prefs.getLong("last_send_sdk_log_time", 0);
        hasSdkStart = prefs.getBoolean("has_sdk_start", false);
        hasSdkDetailInit = prefs.getBoolean("has_sdk_detail_init", false);
        tradeMd5 = prefs.getString("trade_md5", "");
        syncOrder = prefs.getBoolean("sync_order", false);
        googlePlayNotifyData= prefs.getString("google_play_notify_data", "");
        startImageUrl = prefs.getString("start_image_url", "");
        startImageTime = prefs.getString("start_image_time", "");
        startImageSver = prefs.getString("start_image_sver", "");
        startImageRequestTime = prefs.getLong("start_image_request_time", 0);
        dnsEnable = prefs.getBoolean("dns_enable", true); //设置dns默认一直工作
        stttlTime = prefs.getLong("stttl_time", 86400L);
        dnsttlTime = prefs.getLong("dnsttl_time", 86400L);
        lastStttlTime = prefs.getLong("last_stttl_time", 0);
        orderSeasoning = prefs.getLong("order_seasoning", 0);
        email = prefs.getString("email", "");
        // The key's spelling is reused exactly in setLastTimeCheckLogin; the two must stay
        // identical for the value to survive a restart.
        lastTimeCheckLogin = prefs.getLong("last_time_ckeck_login", 0);
        weixinTimes = prefs.getInt("weixin_times", 0);
        weixinNotice = prefs.getString("weixin_notice", "");
        chaciUrl = prefs.getString("chaci_url", "");
        // Default 1 on load, while the field starts at 0.
        userNotActiveTime = prefs.getInt("user_not_active_time", 1);
        cacheIpConfigData = prefs.getString("cache_ip_config_data", "");
    }

    // utilities
    private void putInt(String key, int value) {
        // Skips the write entirely before loading. The commit blocks the caller until the editor
        // has written its change.
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(key, value);
            ed.commit();
        }
    }

    private void putLong(String key, long value) {
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong(key, value);
            ed.commit();
        }
    }

    // static set & get
    private static AppPreferences2 instance = null;

    /**
     * Not lazy about loading only once: every call made while prefs is still null, for example
     * before the application object exists, retries loadPreferences. Once prefs is set, later
     * calls just return the same instance.
     */
    public static AppPreferences2 getInstance() {
        if (instance == null) {
            instance = new AppPreferences2();
        }
        if (instance != null && prefs == null) {
            instance.loadPreferences();
        }
        return instance;
    }

    /**
     * Updates the cache first and then the file. If prefs is null, only the field changes, and the
     * next successful load replaces it with the stored value.
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        putLong("last_update_time", lastUpdateTime);
    }

    public void setLastVerifyTime(long lastVerifyTime) {
        this.lastVerifyTime = lastVerifyTime;
        putLong("last_verify_time", lastVerifyTime);
    }

    /**
     * Writes to the file before updating the field; either order gives the same result, because
     * putInt never reads the field.
     */
    public void setMarketTimes(int marketTimes) {
        putInt("market_times", marketTimes);
        this.marketTimes = marketTimes;
    }

    /**
     * Passing null makes putString remove notice_message, so the next load returns the default
     * null.
     */
    public void setNoticeMessage(String noticeMessage) {
        this.noticeMessage = noticeMessage;
        putString("notice_message", noticeMessage);
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
        putString("notice_url", noticeUrl);
    }

    /**
     * Reads straight from the file instead of from a cached field, so it sees keys that have no
     * field here and values written by putBoolean. Before loading it returns defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * quit_app_times reloads with a default of 0 when it has been removed or never written.
     */
    public void setQuitAppTimes(int quitAppTimes) {
        putInt("quit_app_times", quitAppTimes);
        this.quitAppTimes = quitAppTimes;
    }

    /**
     * Like getBoolean, this reads the file itself and returns defaultValue while prefs is null.
     */
    public String getString(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * With null, putString removes recommend_ver, so the field is null now but reloads as "0" on
     * the next start.
     */
    public void setRecommendVer(String recommendVer) {
        this.recommendVer = recommendVer;
        putString("recommend_ver", recommendVer);
    }

    /**
     * Before any load the field is null; a stored "" and a missing key both read back as "".
     */
    public void setSearchWordTime(String str){
        this.searchWordTime = str;
        putString("search_word_time", str);
    }

    /**
     * Storing a gap replaces the load default on every later start.
     */
    public void setSendLogGap(long sendLogGap){
        this.sendLogGap = sendLogGap;
        putLong("send_log_gap", sendLogGap);
    }

    public void setSendLogType(String sendLogType){
        this.sendLogType = sendLogType;
        putString("send_log_type", sendLogType);
    }

    public void setSendLogVer(String sendLogVer){
        this.sendLogVer = sendLogVer;
        putString("send_log_ver", sendLogVer);
    }

    public void setServerTime(long serverTime){
        this.serverTime = serverTime;
        putLong("server_time", serverTime);
    }

    public void setServicePhone(String servicePhone){
        this.servicePhone = servicePhone;
        putString("service_phone", servicePhone);
    }

    public void setServiceTime(String serviceTime){
        this.serviceTime = serviceTime;
        putString("service_time", serviceTime);
    }

    /**
     * putBoolean is the same helper that outside callers use for arbitrary keys; here it persists
     * show_quick_search.
     */
    public void setShowQuickSearch(boolean showQuickSearch){
        this.showQuickSearch = showQuickSearch;
        putBoolean("show_quick_search", showQuickSearch);
    }

    public void setStartImageRequestTime(long startImageRequestTime){
        this.startImageRequestTime = startImageRequestTime;
        putLong("start_image_request_time", startImageRequestTime);
    }

    public void setStartImageSver(String startImageSver){
        this.startImageSver = startImageSver;
        putString("start_image_sver", startImageSver);
    }

    public void setStartImageTime(String startImageTime){
        this.startImageTime = startImageTime;
        putString("start_image_time", startImageTime);
    }

    public void setStartImageUrl(String startImageUrl){
        this.startImageUrl = startImageUrl;
        putString("start_image_url", startImageUrl);
    }

    public void setStartLine(long startLine){
        this.startLine = startLine;
        putLong("start_line", startLine);
    }

    public void setStatusPhoneRegister(int statusPhoneRegister){
        this.statusPhoneRegister = statusPhoneRegister;
        putInt("status_phone_register", statusPhoneRegister);
    }

    /**
     * The paired dnsttl value has its own setter, setDnsttlTime, and both reload with the same
     * default.
     */
    public void setStttlTime(long stttlTime){
        this.stttlTime = stttlTime;
        putLong("stttl_time", stttlTime);
    }

    public void setTimeGap(long timeGap){
        this.timeGap = timeGap;
        putLong("time_gap", timeGap);
    }

    public void setTradeMd5(String tradeMd5){
        this.tradeMd5 = tradeMd5;
        putString("trade_md5", tradeMd5);
    }

    /**
     * Public, so callers can store flags that have no field here. Such flags are then read back
     * only through getBoolean, because no cached field tracks them.
     */
    public void putBoolean(String key, boolean value) {
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean(key, value);
            ed.commit();
        }
    }

    /**
     * Reloads with a default of 1 if the key is missing, not with the field's initial 0.
     */
    public void setUserNotActiveTime(int userNotActiveTime) {
        this.userNotActiveTime = userNotActiveTime;
        putInt("user_not_active_time",userNotActiveTime);
    }

    public void setValidateSearchWordTime(int validateSearchWordTime){
        this.validateSearchWordTime = validateSearchWordTime;
        putInt("validate_search_word_time", validateSearchWordTime);
    }

    public void setVersionCode(int versionCode){
        this.versionCode = versionCode;
        putInt("version_code", versionCode);
    }

    /**
     * Per the SharedPreferences.Editor contract, a null value removes the key. The next
     * loadPreferences therefore falls back to that key's default, which for several keys is not
     * null: for example setServicePhone(null) later reloads as the resource phone text.
     */
    public void putString(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(key, value);
            ed.commit();
        }
    }

    /**
     * Persists before updating the field, like setWeixinTimes and setMarketTimes; both orders
     * leave the field and the file equal when prefs is loaded.
     */
    public void setWeixinNotice(String weixinNotice){
        putString("weixin_notice", weixinNotice);
        this.weixinNotice = weixinNotice;
    }

    public void setAppStartTime(long appStartTime){
        this.appStartTime = appStartTime;
        putLong("app_start_time", appStartTime);
    }

    public void setWeixinTimes(int weixinTimes){
        putInt("weixin_times", weixinTimes);
        this.weixinTimes = weixinTimes;
    }

    /**
     * The four role setters feed differently named getters: role 1 is read by
     * getAuthorizedInstrument, role 2 by getUnauthorizedInstrument, role 3 by getAuthorityBelong
     * and role 4 by getLicenseIntro.
     */
    public void setAuthorityRole1(String role){
        this.authorityRole1 = role;
        putString("authority_role1", role);
    }

    public void setAuthorityRole2(String role){
        this.authorityRole2 = role;
        putString("authority_role2", role);
    }

    public void setAuthorityRole3(String role){
        this.authorityRole3 = role;
        putString("authority_role3", role);
    }

    public void setAuthorityRole4(String role){
        this.authorityRole4 = role;
        putString("authority_role4", role);
    }

    public void setAuthoritySm(String sm){
        this.authoritySm = sm;
        putString("authority_sm", sm);
    }

    /**
     * Stores the value under ciku_md5, which loads with a default of "".
     */
    public void setCikuMd5(String cikuMd5){
        this.cikuMd5 = cikuMd5;
        putString("ciku_md5", cikuMd5);
    }

    public long getDeadLine(){
        return this.deadLine;
    }

    /**
     * Despite its name, this sets buyUserName under buy_user_name, the value that getBuyUserName
     * returns; recentUserName is not touched.
     */
    public void setLastUserName(String buyUserName){
        this.buyUserName = buyUserName;
        putString("buy_user_name", buyUserName);
    }

    /**
     * Reloads as 0 when the key has been removed or never written.
     */
    public void setDeadLine(long deadLine){
        this.deadLine = deadLine;
        putLong("dead_line", deadLine);
    }

    public void setDefaultCategoryId(int categoryId){
        this.defaultCategoryId = categoryId;
        putInt("default_categoryid", categoryId);
    }

    public void setDefaultIdForCreate(int id){
        this.defaultIdForCreate = id;
        putInt("defaultid_for_create", id);
    }

    public void setDictStopFlag(boolean dictStopFlag){
        this.dictStopFlag = dictStopFlag;
        putBoolean("dict_stop_flag", dictStopFlag);
    }

    /**
     * Storing false here overrides the load default of true for every later start.
     */
    public void setDnsEnable(boolean dnsEnable){
        this.dnsEnable = dnsEnable;
        putBoolean("dns_enable", dnsEnable);
    }

    public void setDnsttlTime(long dnsttlTime){
        this.dnsttlTime = dnsttlTime;
        putLong("dnsttl_time", dnsttlTime);
    }

    public void setDownLoadNotice(String downLoadNotice){
        this.downLoadNotice = downLoadNotice;
        putString("down_load_notice", downLoadNotice);
    }

    public void setExpireDate(String expireDate){
        this.expireDate = expireDate;
        putString("expire_date", expireDate);
    }

    public void setGooglePlayNotifyData(String googlePlayNotifyData){
        this.googlePlayNotifyData = googlePlayNotifyData;
        putString("google_play_notify_data", googlePlayNotifyData);
    }

    public void setHasSdkDetailInit(boolean hasSdkDetailInit){
        putBoolean("has_sdk_detail_init", hasSdkDetailInit);
        this.hasSdkDetailInit = hasSdkDetailInit;
    }

    public void setHasSdkStart(boolean hasSdkStart){
        putBoolean("has_sdk_start", hasSdkStart);
        this.hasSdkStart = hasSdkStart;
    }

    public void setInvalidateSearchWordTime(int invalidateSearchWordTime){
        this.invalidateSearchWordTime = invalidateSearchWordTime;
        putInt("invalidate_search_word_time", invalidateSearchWordTime);
    }

    public void setIsNewVersion(boolean isNewVersion){
        this.isNewVersion = isNewVersion;
        putBoolean("is_new_version", isNewVersion);
    }

    public void setIsSendLog(boolean isSendLog){
        this.isSendLog = isSendLog;
        putBoolean("is_send_log", isSendLog);
    }

    /**
     * The boxed Long is unboxed on assignment, so passing null throws a NullPointerException
     * before anything is stored.
     */
    public void setLastTimeCheckLogin(Long time){
        this.lastTimeCheckLogin = time;
        putLong("last_time_ckeck_login", time);
    }

    /**
     * Stored as a long under last_close_notice_time, with 0 meaning never stored.
     */
    public void setLastCloseNoticeTime(long lastCloseNoticeTime){
        this.lastCloseNoticeTime = lastCloseNoticeTime;
        putLong("last_close_notice_time", lastCloseNoticeTime);
    }

    /**
     * null removes last_notice_message, which reloads as null.
     */
    public void setLastNoticeMessage(String lastNoticeMessage){
        this.lastNoticeMessage = lastNoticeMessage;
        putString("last_notice_message", lastNoticeMessage);
    }

    public String getSearchWordTime(){
        return this.searchWordTime;
    }

    public String getSendLogVer(){
        return this.sendLogVer;
    }

    /**
     * Returns only the cached value, set by setServerTime or by the last load, with 0 when nothing
     * is stored.
     */
    public long getServerTime(){
        return this.serverTime;
    }

    public String getServicePhone(){
        return this.servicePhone;
    }

    public String getServiceTime(){
        return this.serviceTime;
    }

    public long getStartImageRequestTime(){
        return this.startImageRequestTime;
    }

    public String getStartImageSver(){
        return this.startImageSver;
    }

    public String getStartImageTime(){
        return this.startImageTime;
    }

    public String getStartImageUrl(){
        return this.startImageUrl;
    }

    public long getStartLine(){
        return this.startLine;
    }

    public String getTradeMd5(){
        return this.tradeMd5;
    }

    public int getUserNotActiveTime() {
        return userNotActiveTime;
    }

    public int getValidateSearchWordTime(){
        return this.validateSearchWordTime;
    }

    public int getVersionCode(){
        return this.versionCode;
    }

    public String getWeixinNotice(){
        return this.weixinNotice;
    }

    public int getWeixinTimes(){
        return this.weixinTimes;
    }

    public boolean getDictStopFlag(){
        return  this.dictStopFlag;
    }

    public boolean getHasSdkDetailInit(){
        return this.hasSdkDetailInit;
    }

    public boolean getHasSdkStart(){
        return this.hasSdkStart;
    }

    public boolean getIsNewVersion(){
        return this.isNewVersion;
    }

    public boolean getShowQuickSearch(){
        return this.showQuickSearch;
    }

    public long getAppStartTime(){
        return this.appStartTime;
    }

    /**
     * Backed by authorityRole1, which setAuthorityRole1 writes; "" when nothing is stored.
     */
    public String getAuthorizedInstrument(){
        return this.authorityRole1;
    }

    public String getUnauthorizedInstrument(){
        return this.authorityRole2;
    }

    /**
     * Backed by authorityRole3, so it shows the trade license note resource text until a role 3
     * value is stored.
     */
    public String getAuthorityBelong(){
        return this.authorityRole3;
    }

    public String getLicenseIntro(){
        return this.authorityRole4;
    }

    public String getAuthoritySm(){
        return this.authoritySm;
    }

    /**
     * Can be null after loading, because buy_user_name has a null default.
     */
    public String getBuyUserName(){
        return this.buyUserName;
    }

    public String getCikuMd5(){
        return this.cikuMd5;
    }

    /**
     * clientId is set only by loadPreferences ("" when absent); no method in this class changes
     * it, so a value written later with putString("clientid", …) is seen only through getString.
     */
    public String getClientId(){
        return this.clientId;
    }

    /**
     * Returns -999999 when no category has been stored.
     */
    public int getDefaultCategoryId(){
        return this.defaultCategoryId;
    }

    public int getDefaultIdForCreate(){
        return this.defaultIdForCreate;
    }

    public String getDownLoadNotice(){
        return this.downLoadNotice;
    }

    public String getExpireDate(){
        return this.expireDate;
    }

    public String getGooglePlayNotifyData(){
        return this.googlePlayNotifyData;
    }

    public int getInvalidateSearchWordTime(){
        return this.invalidateSearchWordTime;
    }

    public long getLastCloseNoticeTime(){
        return this.lastCloseNoticeTime;
    }

    public String getLastNoticeMessage(){
        return this.lastNoticeMessage;
    }

    public long getLastUpdateTime(){
        return this.lastUpdateTime;
    }

    public long getLastVerifyTime(){
        return this.lastVerifyTime;
    }

    /**
     * Returns 0 before a successful load and 1 after loading a file that has no market_times key.
     */
    public int getMarketTimes(){
        return this.marketTimes;
    }

    public String getNoticeMessage(){
        return this.noticeMessage;
    }

    public String getNoticeUrl(){
        return this.noticeUrl;
    }

    /**
     * playSoundTime is assigned only in loadPreferences, with a default of 1, so it reflects the
     * file as of that single load.
     */
    public int getPlaySoundTime(){
        return this.playSoundTime;
    }

    /**
     * Returns 0 when quit_app_times has never been stored.
     */
    public int getQuitAppTimes(){
        return this.quitAppTimes;
    }

    /**
     * Returns null before loading, then "0" when recommend_ver is absent from the file.
     */
    public String getRecommendVer(){
        return this.recommendVer;
    }
}
