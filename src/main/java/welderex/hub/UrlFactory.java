/*
 * Assembles request URLs and query strings for the app's backend services. Base URLs are fixed
 * once at class load, either from the scheme plus a host or from a system-property base. The URL
 * builders start from one base and path, add their own parameters, and most end with
 * appendCommonParams for channel, version, device and timestamp fields. The sync builders start
 * empty and so return only a parameter string, two of them with JSON read from MemoDatabase as
 * URL-encoded postdata.
 */
package welderex.hub;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;
import com.welderex.log.api.WelderexLogApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class UrlFactory {
    public static final String scheme = !TextUtils.isEmpty("") ? "http://" : "https://";

    /**
     * These are resolved once when the class loads, so welderex.api.base must be set before
     * UrlFactory is first used; later changes to the property don't affect them.
     */
    public static final String apiBaseUrl = host("api.lexicon.example/");
    public static final String passportBaseUrl = host("passport.lexicon.example/");
    public static final String clientBaseUrl = host("client.lexicon.example/");
    public static final String capiBaseUrl = host("capi.lexicon.example/");
    public static final String cmsBaseUrl = host("cms.vendor.example/");
    public static final String ucBaseUrl = host("uc.vendor.example/");
    public static final String logBaseUrl = host("log.vendor.example/");
    public static final String payBaseUrl = host("pay.vendor.example/");

    /** With -Dwelderex.api.base=<base> set, a host becomes "<base>/<first label>/", as in ApiUrls. */
    private static String host(String domain) {
        // Example with the property set to base B: for the capi host, indexOf('.') is 4, so the
        // first label is capi and the result is B/capi/.
        String base = System.getProperty("welderex.api.base");
        return base != null ? base + "/" + domain.substring(0, domain.indexOf('.')) + "/" : scheme + domain;
    }

    /**
     * 查询搜索
     */
    public static String buildSearchUrl(String q, String userId,
                                        String auth, String nts, String mode, boolean is_check, long sn) {
        // Parameters come in a fixed order: q, dzip, dtype, cid, nts, token, then optional auth,
        // dsec and check, then sn and the common fields.
        StringBuilder searchUrl = new StringBuilder(capiBaseUrl + "dict/search.php?");
        // 查询关键字
        try {
            // The query is URL-encoded as UTF-8, so spaces become + and non-ASCII text becomes %XX
            // bytes; if encoding throws, q stays as given.
            q = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        //避免url编码 *号异常
        q = q.replace("*", "%2A");
        // URLEncoder leaves * unescaped, hence the replacement just above: a*b is sent as a%2Ab.
        searchUrl.append("q=" + q);

        searchUrl.append("&dzip=2");

        // 页面类型
        searchUrl.append("&dtype=wys_dccd");

        // 客户端ID
        searchUrl.append("&cid=" + getClientId());
        // An empty nts defaults to 1, and the same value feeds the token below.
        if (StringUtils.isEmpty(nts)) {
            nts = "1";
        }
        searchUrl.append("&nts=" + nts);

        // Token
        String token = TokenUtils.searchToken(q + nts + "wys_dccd");
        // The token input is the already-encoded q, including any %2A, followed by nts and the
        // fixed dtype value.
        searchUrl.append("&token=" + token);

        // Auth
        if (!StringUtils.isEmpty(auth) && !auth.equals("-1")) {
            // auth is sent only when it is non-empty and not -1, packed together with userId by
            // encodeAuth.
            searchUrl.append("&auth=" + encodeAuth(userId, auth));
        }

        // 搜索模式
        if ("z".equals(mode)) {
            // Mode z and mode d each select a dsec section; any other mode, null included, adds
            // none.
            searchUrl.append("&dsec=wys_cd");
        } else if ("d".equals(mode)) {
            searchUrl.append("&dsec=wys_dc");
        }

        if (is_check) {
            searchUrl.append("&check=service");
        }

        // sn is appended as a raw long.
        searchUrl.append("&sn=" + sn);

        String result = appendCommonParams(searchUrl);

        return result;
    }

    /**
     * 新版词典中心
     */
    public static String buildCikubaoUrl() {
        // The first parameter follows ? directly, and the stored package MD5 from preferences is
        // sent as cmd5.
        StringBuilder cikubaoUrl = new StringBuilder(apiBaseUrl + "cikubao.php?");
        // 页面类型
        cikubaoUrl.append("dtype=wys_dccd");

        // 客户端ID
        cikubaoUrl.append("&cid=" + getClientId());

        // 词库包的MD5
        cikubaoUrl.append("&cmd5=" + AppPreferences2.getInstance().getCikuMd5());

        String result = appendCommonParams(cikubaoUrl);

        return result;
    }

    /**
     * 兑换密钥
     */
    public static String buildActiveCodeUrl(String code, String userId, String auth) {
        StringBuilder requestUrl = new StringBuilder(capiBaseUrl + "user/active_code.php?");
        // 客户端ID
        requestUrl.append("cid=");
        requestUrl.append(getClientId());
        // 页面类型
        requestUrl.append("&dtype=");
        requestUrl.append("wys_dccd");
        // 密钥
        requestUrl.append("&code=");
        requestUrl.append(code);
        // Auth
        if (!StringUtils.isEmpty(auth) && !auth.equals("-1")) {
            // Same auth rule as the search URL: only non-empty values other than -1, packed by
            // encodeAuth.
            requestUrl.append("&auth=" + encodeAuth(userId, auth));
        }

        String url = appendCommonParams(requestUrl);

        return url;
    }

    // 付费词典地址，不附加公共参数
    public static String buildPaydictUrl(String ts) {
        // ts is appended as given, and the whole URL is logged at info level.
        StringBuilder urlBuilder = new StringBuilder(cmsBaseUrl + "paydict.php?");
        urlBuilder.append("dzip=2");
        urlBuilder.append("&dtype=");
        urlBuilder.append("wys_dccd");
        urlBuilder.append("&ts=");
        urlBuilder.append(ts);
        Logger2.info("URLFactory", "http getCMSBaseUrl: " + urlBuilder.toString());
        return urlBuilder.toString();
    }

    /**
     * 获取更新
     */
    public static String buildUpdateUrl() {
        // The ref value is fixed, and logver comes from preferences.
        StringBuilder updateUrl = new StringBuilder(capiBaseUrl + "update.php?");
        // 更新参考
        updateUrl.append("ref=n-wys_dccd");

        // 客户端ID
        updateUrl.append("&cid=" + getClientId());

        // 日志版本
        updateUrl.append("&logver=" + AppPreferences2.getInstance().getSendLogVer());

        String url = appendCommonParams(updateUrl);

        return url;
    }

    /**
     * 获取启动图等
     */
    public static String buildNoticeUrl() {
        StringBuilder notice = new StringBuilder(apiBaseUrl + "notice.php?");
        // 客户端ID
        notice.append("cid=");
        notice.append(getClientId());

        // 页面类型
        notice.append("&dtype=");
        notice.append("wys_dccd");

        // sver is added only when a start-image version is stored.
        if (!StringUtils.isEmpty(AppPreferences2.getInstance().getStartImageSver())) {
            notice.append("&sver=");
            notice.append(AppPreferences2.getInstance().getStartImageSver());
        }

        String url = appendCommonParams(notice);

        return url;
    }

    /**
     * 创建带请求参数的URL
     */
    public static String appendCommonParams(StringBuilder url) {
        // 渠道号
        String chn = WelderexAppEnvApi.Companion.getChannel();
        // Mutates the caller's builder. Each field starts with &, so the builder must already hold
        // a query or be a bare parameter string. oref joins a fixed prefix, the dtype value and
        // the channel, so channel c7 gives c-wys_dccd-c7.
        String oref = "c-wys_dccd-" + chn;
        url.append("&chn=" + chn);

        // 版本号
        url.append("&version=" + AppInfo.getVersionName());
        // 来源标识
        url.append("&oref=" + oref);
        // 机型
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Each device field is sanitized and left out when empty, so absent values never appear as
        // empty parameters.
        String pmod = StringUtils.sanitize(deviceInfo.getModel());
        if (!StringUtils.isEmpty(pmod)) {
            url.append("&PMOD=" + pmod);
        }
        // 硬件标识
        String deviceId = StringUtils.sanitize(deviceInfo.getMachineId());
        if (!StringUtils.isEmpty(deviceId)) {
            url.append("&MID=" + deviceId);
        }

        // adid
        String adid = StringUtils.sanitize(deviceInfo.getAdId());
        if (!StringUtils.isEmpty(adid)) {
            url.append("&ADID=" + adid);
        }
        // 系统版本号
        String osv = StringUtils.sanitize(deviceInfo.getOsVersion());
        if (!StringUtils.isEmpty(osv)) {
            url.append("&OSV=" + osv);
        }

        // 时间戳
        url.append("&LT=" + DateFormatter.getCurrentTime());

        // LT carries the time of this call, so two calls with the same input return different
        // strings.
        return url.toString();
    }

    /**
     * 新版本护照接口
     */
    public static String appendClientParams(String url) {
        // A null or empty url comes back unchanged; otherwise only cid, MID and ADID are added,
        // with no channel, version or timestamp.
        if (!StringUtils.isEmpty(url)) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("&cid=");
            builder.append(getClientId());

            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // 硬件标识
            String deviceId = StringUtils.sanitize(deviceInfo.getMachineId());
            if (!StringUtils.isEmpty(deviceId)) {
                builder.append("&MID=" + deviceId);
            }
            // adid
            String adid = StringUtils.sanitize(deviceInfo.getAdId());
            if (!StringUtils.isEmpty(adid)) {
                builder.append("&ADID=" + adid);
            }

            url = builder.toString();
        }

        return url;
    }

    //同步修改生词本
    public static String buildSyncWordsUrl(List<MemoEntry> list, String auth) {
        // A null or empty list returns null instead of a parameter string.
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuilder urlBuilder = new StringBuilder();
        try {

            StringBuffer sb = new StringBuffer();
            String str = "";

            //选择删除的多个词ID
            for (int i = 0; i < list.size(); i++) {
                // Word ids are joined with dots and the trailing dot is dropped, so ids 12 and 34
                // give postdata=12.34.
                sb.append(list.get(i).getUwid());
                sb.append(".");
            }
            if (sb.length() > 0) {
                sb = sb.deleteCharAt(sb.length() - 1);
                str = sb.toString();
            }

            // There is no base URL, so the result is a bare parameter string starting with
            // action=.
            urlBuilder.append("action=syncWords"); // 类型

            //Auth
            urlBuilder.append("&auth=" + auth);
            // Token
            urlBuilder.append("&token=" + TokenUtils.authToken(auth));
            // 客户端ID
            urlBuilder.append("&cid=" + getClientId());

            urlBuilder.append("&dtype=wys_dccd");
            urlBuilder.append("&postdata=" + str);
        } catch (Exception e) {
            // On an exception the partly filled builder still gets the common parameters below.
            Logger2.error("URLFactory", e);
        }

        String url = appendCommonParams(urlBuilder);

        return url;
    }

    //词典音频地址
    public static String buildAudioUrl(String q, String f) {
        try {
            q = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Audio uses its own host. f goes into
        // the path unencoded, and q becomes the first parameter.
        String audioUrl = appendCommonParams(new StringBuilder(host("audio.lexicon.example/") + f + ".mp3?t=" + q));

        return audioUrl;
    }

    /**
     * 获取推荐库
     */
    public static String buildRecommendUrl(String rv) {
        // rv is the caller's library version, appended as given.
        StringBuilder url = new StringBuilder(apiBaseUrl + "recommend.php?");

        // 客户端ID
        url.append("cid=" + getClientId());
        // 推荐类型
        url.append("&rt=wys");
        // 页面类型
        url.append("&dtype=wys_dccd");

        // 推荐库的版本号
        url.append("&rv=" + rv);

        String result = appendCommonParams(url);
        return result;
    }

    //生词本同步接口
    public static String buildSyncScbUrl(String uid, String auth) {
        StringBuilder urlBuilder = new StringBuilder();
        try {
            // The postdata JSON holds scb, only when at least one category exists, then memo and
            // dtype. scb maps each category id to its ver, its change fields and its changed
            // words.
            JSONObject postObject = new JSONObject();

            JSONObject scb = null;
            List<CategoryItem> scbs = MemoDatabase.getCategories(uid, true);
            if (scbs != null && scbs.size() > 0) {
                for (CategoryItem sc : scbs) {
                    JSONObject categoryField = new JSONObject();
                    String scid = sc.getCategoryId() + "";

                    categoryField.put("ver", sc.getVersion());
                    // Stat 1 and 2 send the time as nupdated_at plus the name, stat 3 sends
                    // deleted_at, and any other stat sends ver only.
                    switch (sc.getStat()) {
                        case 1:
                        case 2:
                            categoryField.put("nupdated_at", sc.getTime());
                            categoryField.put("name", sc.getName());
                            break;
                        case 3:
                            categoryField.put("deleted_at", sc.getTime());
                            break;
                    }

                    List<MemoEntry> words = MemoDatabase.getNonZeroWords(sc.getTableName());
                    if (words != null && words.size() > 0) {
                        for (MemoEntry word : words) {
                            String word_value = "";
                            // Words sit in the category object keyed by uwid: stat 1 gives time|0
                            // and stat 2 gives time|1, so time 1700 with stat 2 becomes 1700|1.
                            // Other stats are left out.
                            switch (word.getStat()) {
                                case 1:
                                    // 1|0
                                    word_value = word.getTime() + "|0";
                                    categoryField.put(word.getUwid(), word_value);
                                    break;
                                case 2:
                                    // 1|1
                                    word_value = word.getTime() + "|1";
                                    categoryField.put(word.getUwid(), word_value);
                                    break;
                            }
                        }
                    }

                    // scb is created lazily, so an empty category list leaves it out of postdata.
                    if (scb == null) {
                        scb = new JSONObject();
                    }
                    scb.put(scid, categoryField);
                }
            }

            if (scb != null) {
                postObject.put("scb", scb);
            }

            // memo is always sent, with the sync version and one level|time entry per familiar
            // word; level 3 at time 1700 gives 3|1700.
            JSONObject memo = new JSONObject();
            memo.put("ver", MemoDatabase.getSyncVersion(uid));
            List<FamiliarEntry> memowords = MemoDatabase.getFamiliars(uid, false);
            if (memowords != null && memowords.size() > 0) {
                for (FamiliarEntry mword : memowords) {
                    String key = mword.getUwid();
                    String val = mword.getLevel() + "|" + mword.getTime();
                    memo.put(key, val);
                }
            }
            postObject.put("memo", memo);

            postObject.put("dtype", "wys_dccd");

            Logger2.debug("URLFactory", "生词本同步：" + postObject);

            urlBuilder.append("action=syncScb");
            urlBuilder.append("&uid=" + uid);
            // auth is URI-encoded here and the JSON is URL-encoded as UTF-8, while the token is
            // computed from the raw auth.
            urlBuilder.append("&auth=" + Uri.encode(auth));
            urlBuilder.append("&token=" + TokenUtils.authToken(auth));
            // 客户端ID
            urlBuilder.append("&cid=" + getClientId());
            urlBuilder.append("&postdata=" + URLEncoder.encode(postObject.toString(), "UTF-8"));
        } catch (Exception e) {
            // Any exception is logged and leaves the builder partly filled; the common parameters
            // are still appended.
            Logger2.error("URLFactory", e);
        }

        String url = appendCommonParams(urlBuilder);

        return url;
    }

    //生词本数据一致性校验接口
    public static String buildSyncVerifyUrl(String uid, String auth) {
        StringBuilder urlBuilder = new StringBuilder();
        try {
            // Unlike the syncScb JSON, each category always carries nupdated_at and lists all its
            // word ids under uwids, and there is no memo section.
            JSONObject postObject = new JSONObject();

            JSONObject scb = null;
            List<CategoryItem> scbs = MemoDatabase.getCategories(uid, true);
            if (scbs != null && scbs.size() > 0) {
                for (CategoryItem sc : scbs) {
                    JSONObject categoryField = new JSONObject();
                    String scid = sc.getCategoryId() + "";

                    categoryField.put("ver", sc.getVersion());
                    categoryField.put("nupdated_at", sc.getTime());

                    List<MemoEntry> words = MemoDatabase.getWordsOfTable(sc.getTableName());
                    if (words != null && words.size() > 0) {

                        StringBuffer sb = new StringBuffer();
                        for (MemoEntry word : words) {
                            sb.append(word.getUwid());
                            sb.append(".");
                        }
                        if (sb.length() > 0) {
                            // Dot-joined ids without the trailing dot, as in buildSyncWordsUrl.
                            categoryField.put("uwids", sb.substring(0, sb.length() - 1));
                        }
                    }
                    if (scb == null) {
                        scb = new JSONObject();
                    }
                    scb.put(scid, categoryField);
                }
            }

            if (scb != null) {
                postObject.put("scb", scb);
            }

            postObject.put("dtype", "wys_dccd");

            Logger2.debug("URLFactory", "生词本校验：" + postObject);

            urlBuilder.append("action=syncVerify");
            urlBuilder.append("&auth=" + Uri.encode(auth));
            urlBuilder.append("&uid=" + uid);
            urlBuilder.append("&token=" + TokenUtils.authToken(auth));
            // 客户端ID
            urlBuilder.append("&cid=" + getClientId());
            urlBuilder.append("&postdata=" + URLEncoder.encode(postObject.toString(), "UTF-8"));
        } catch (Exception e) {
            Logger2.error("URLFactory", e);
        }

        String url = appendCommonParams(urlBuilder);

        return url;
    }

    public static String buildBuyRoleUrl(String auth) {
        // auth goes in raw here, and the token is derived from the same value.
        StringBuilder urlBuilder = new StringBuilder(capiBaseUrl + "user/cidian_buy_role.php?");

        urlBuilder.append("auth=" + auth);

        urlBuilder.append("&cid=" + getClientId());

        urlBuilder.append("&dtype=wys_dccd");
        urlBuilder.append("&token=" + TokenUtils.authToken(auth));

        String result = appendCommonParams(urlBuilder);

        return result;
    }

    public static String buildCurrentAccountBuyRoleUrl() {
        // With no account info, auth stays null and is passed on as is.
        AppAccountInfo accountInfo = AppHub.Companion.getHub().getAccountInfo();
        String auth = null;
        if (accountInfo != null) {
            auth = accountInfo.getAuth();
        }

        return buildBuyRoleUrl(auth);
    }

    //获取提示
    public static String buildCidianInfoUrl() {
        StringBuilder urlBuilder = new StringBuilder(capiBaseUrl + "user/cidian_info.php?");

        urlBuilder.append("cid=" + getClientId());

        urlBuilder.append("&dtype=wys_dccd");

        // This URL sends dzip=1, while the newer info URL sends dzip=2 and the stored trade MD5.
        urlBuilder.append("&dzip=1");

        String result = appendCommonParams(urlBuilder);

        return result;
    }

    /**
     * 获取提示 支持提示信息排版换行
     */
    public static String buildCidianInfoNewUrl() {
        StringBuilder urlBuilder = new StringBuilder(capiBaseUrl + "user/cidian_info_new.php?");

        urlBuilder.append("cid=" + getClientId());

        urlBuilder.append("&dtype=wys_dccd");
        urlBuilder.append("&md5=" + AppPreferences2.getInstance().getTradeMd5());
        urlBuilder.append("&dzip=2");
        String result = appendCommonParams(urlBuilder);

        return result;
    }

    private static String encodeAuth(String userId, String auth) {
        // Returns null for an empty userId or auth, or for userId 0. Otherwise the result is
        // Base64 of userId, a tab and auth, with the + / = characters swapped out.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(auth) || userId.equals("0")) {
            return null;
        }

        try {
            String AuthInfo = userId + "\t" + auth;

            // NO_WRAP keeps the output on one line, and getBytes uses the platform default
            // charset.
            auth = Base64.encodeToString(AuthInfo.getBytes(), Base64.NO_WRAP);
            // replaceAll takes a regex, hence the escaped +. Example: userId 7 and auth ab encode
            // to NwlhYg==, which is sent as NwlhYg__.
            auth = auth.replaceAll("\\+", "-");
            auth = auth.replaceAll("/", ".");
            auth = auth.replaceAll("=", "_");
        } catch (Exception e) {
            WelderexLogApi.INSTANCE.exception("URLFactory", e);
            auth = null;
        }

        return auth;
    }

    /**
     * Supplies the cid value that the builders append.
     */
    public static String getClientId() {
        return WelderexAppEnvApi.Companion.getClientId();
    }

}
