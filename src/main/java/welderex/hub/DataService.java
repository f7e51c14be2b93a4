/*
 * Handles the app's dictionary, license, sync and startup requests as static methods that fill an
 * HttpResponse with fields such as status and result and return that same object. Word lookups run
 * from queryWord to queryWordByKey or queryWordByUwid. Those read the local cache when history
 * already holds the word, fall back to queryFromServer, compare versions when the cache is stale,
 * and save freshly fetched parses. License, price and role calls share getAuthState, which runs
 * requestPlain then applyUserRole and maps the outcome to 0 (no license), 1 (licensed) or 2
 * (lookup failed). Sync, splash image, server time and startup methods store what they receive in
 * AppPreferences2 or in files under the cache, config and image directories.
 */
package welderex.hub;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppRequestApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据业务处理<br>
 */
public class DataService {
	
	
	/**
	 * Status strings written to HttpResponse.status; where this class checks for success it
	 * compares against STATUS_OK with equalsIgnoreCase.
	 */
	public static String STATUS_OK = "OK" ;
	public static String STATUS_FAIL = "fail" ;
	
	/** 日志 tag */
	public static String LOG_TAG = "DataBusiness" ;
	
	
	/**
	 * 激活授权
	 */
	public static HttpResponse activateTradeLicense(HttpResponse response){
		// Marked handled and failed up front so each early return below reports failure; only the
		// final license recheck can turn status to OK.
		response.handled = true;
		response.status = STATUS_FAIL;
		Object[] params = response.params;
		String tradeId = null;
		String auth;
		// params[1] carries the auth value, params[0] the trade id and params[2] the activation
		// code.
		if(params[1] != null){
			auth = (String) params[1];
		} else {
			auth = null;
		}
		// The trade id is taken only when at least three params exist, the same count the
		// activation code read further down depends on.
		if(params.length > 2 && params[0] != null){
			tradeId = (String) params[0];
		}
		// Activation proceeds only from state 0: an existing license (1) and an unreadable state
		// (2) each return their own localized failure text without contacting the activation URL.
		int authState = getAuthState(auth);
		if(authState == 1){  // 已有授权
			response.result = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail2);
			return response;
		}
		if(authState == 2){  // 授权信息获取失败
			response.result = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1);
			return response;
		}
		String activeCode = (String) response.params[2];
		String data = WelderexAppRequestApi.Companion.request(UrlFactory.buildActiveCodeUrl(activeCode, tradeId, auth), false, false);
		if(StringUtils.isEmpty(data)){
			response.result = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1);
			return response;
		}
		// The reply is judged by its status field; anything but succ reports the server's msg when
		// present, otherwise the generic failure string.
		String status = HtmlFormatter.readString(data, "status");
		String msg = HtmlFormatter.readString(data, "msg");
		if(!"succ".equalsIgnoreCase(status)){
			response.result = StringUtils.isEmpty(msg) ? DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1) : msg;
			return response;
		}
		// 激活后重新检查授权
		int newState = getAuthState(auth);
		// A succ reply alone is not taken as success: OK is set only when a fresh getAuthState
		// call now returns 1, while states 0 and 2 both give the generic failure text.
		if(newState == 1){
			response.status = STATUS_OK;
			response.result = DigitizeApplication.getInstance().getString(R.string.trade_license_active_succ);
		}
		if(newState == 2 || newState == 0){
			response.result = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1);
		}
		return response;
	}
	
	
	/**
	 * 查询词条
	 *
	 * @param response 包含参数<br>
	 *   String key : 需要查的词<br>
	 *   Boolean isOnlyCache : 是否从本地查找<br>
	 *   String langCodes : 释义语言 <br>
	 */
	public static HttpResponse queryWord(HttpResponse response){
		// Params are the key, the cache-only flag and the language codes; a key that
		// WordTypeChecker treats as a uwid is looked up by id, any other key by its text.
		response.handled = true;
		response.status = STATUS_FAIL;
		try {
			String key = String.valueOf(response.params[0]);
			// The cast unboxes params[1], so a null or non-Boolean value throws, is caught below
			// and leaves status fail.
			boolean isOnlyCache = (Boolean) response.params[1];
			String langCodes = String.valueOf(response.params[2]);
			WordEntry entry ;
			if(!WordTypeChecker.isUwid(key)){
				entry = queryWordByKey(key, isOnlyCache, langCodes);
			} else {
				entry = queryWordByUwid(key, isOnlyCache, langCodes);
			}
			// An entry with a null status counts as failure. Status "2" is what the lookups return
			// when the server version check answers 3, so the hub account and UserStore are
			// cleared, yet that entry is still returned with status OK.
			if(entry != null && entry.getStatus() != null){
				if ("2".equals(entry.getStatus())) {   // 词条已过期
					AppHub.Companion.getHub().setAccountInfo(null); // 将用户信息置空
					UserStore.clear();
				}
				response.status = STATUS_OK;
				response.result = entry;
			} 
		} catch (Exception e) {
			response.status = STATUS_FAIL;
			Logger2.error(LOG_TAG, e);
		}
		return response;
	}
	
	
	/**
	 * 查询单词
	 * @param isOnlyCache 是否只从本地查找单词
	 */
	public static WordEntry queryWordByKey(String key, boolean isOnlyCache, String langCodes){
		Logger2.debug(LOG_TAG, "通过key查询单词,key=" + key);
		
		WordEntry entry = null ;
		// canSave stays true only when data came fresh from the server, either on a cache miss or
		// when the server reports a newer version; cached reads and unchanged stale entries are
		// not written back.
		boolean canSave = true; // 是否可以更新查询历史-更新到数据库
		
		try{
			String data = null ;  // 本地数据，服务器有更新时为新词条
			String uwidCache = null ;  // 本地词条uwid
			boolean isOutDate = false;  // 是否过期
			String favId = null;
			// The cache is read only in cache-only mode or when history already holds the key;
			// otherwise data stays null and the server path below is taken.
			if(isOnlyCache || HistoryStore.containsKey(key)){   // 通过判断历史中是否有单词来确定本地是否有缓存，避免无法查询到本地数据库广播
				Logger2.debug(LOG_TAG, "本地查词,key="+key);
				WordEntry cacheEntry = AppSettings.getWordByKey(key);
				if(cacheEntry != null){ 
					data = cacheEntry.getData();
					isOutDate = cacheEntry.isOutDate() ;
					favId = cacheEntry.getFavId();
					uwidCache = cacheEntry.getWordId();
				}
			}

			String reqtype ;
			// reqtype is "z" for keys StringUtils judges Chinese and "d" otherwise, and it goes to
			// both the server query and the parser.
			reqtype = StringUtils.isChinese(key) ? "z" : "d";

			// Three paths: no cached data fetches from the server; a stale cache asks the server
			// and acts on checkVersion; a fresh cache is used as is and not saved again.
			if(StringUtils.isEmpty(data)){
				Logger2.debug(LOG_TAG, "无本地缓存,网络查词,key=" + key);
				data = queryFromServer(isOnlyCache, key, langCodes, null, reqtype, false, AppConfig.getInstance().getTimeout(1));
				if(StringUtils.isEmpty(data) ) {
					canSave = false;
				}
			} else if(isOutDate) { 
				Logger2.debug(LOG_TAG, "缓存过期,检测服务器是否有更新,key=" + key);
				String serverData = queryFromServer(isOnlyCache, key, langCodes, null, reqtype, false, AppConfig.getInstance().getTimeout(1));
				if(!StringUtils.isEmpty(serverData) ) {  //请求服务器成功
					// checkVersion result 1 replaces the cached data, 2 only extends the cached
					// entry's expiry, 3 returns a bare entry with status "2" to force a re-login,
					// and any other value keeps the stale cached data.
					int result = WordParser.checkVersion(serverData);  // 检测服务器是否有更新
					if(result == 1){
						Logger2.debug(LOG_TAG, "服务器有更新");
						data = serverData;
					} else if(result == 2){
						Logger2.debug(LOG_TAG, "服务器无更新");
						AppSettings.refreshExpireTime(uwidCache);
						canSave = false ;
					} else if(result == 3){
						Logger2.debug(LOG_TAG, "重新登录");
						WordEntry entryState = new WordEntry();
                        entryState.setStatus("2");
                        return entryState;
					} else {
						canSave = false ;
					}
				} else{
					// A failed server request on a stale cache also falls back to the stale data
					// without saving.
					canSave = false ;
				}
				
			}else {
				canSave = false ;
			}

			// An empty reply on a cache miss skips parsing, so entry stays null and the method
			// returns null.
			if (!StringUtils.isEmpty(data)) {
				WordEntry parsed = WordParser.parse(data, canSave, reqtype);
				if (canSave && parsed != null && parsed.isValid()) {
					boolean ret = AppSettings.saveWord(parsed);
					Logger2.debug(LOG_TAG, "查词保存数据库：" + ret);
				}

				// A phrase resolves to its parent entry, looked up by parentId with the same
				// flags. When the parent's status is "0" it takes the phrase's word id; a null
				// parent falls through and the phrase itself is returned.
				if(parsed != null && parsed.getType() != null && "phrase".equals(parsed.getType())){   // 查到的词是词组
					Logger2.debug(LOG_TAG, "该词的是词组,获取父类词条,key=" + key);
					WordEntry parent = queryWordByUwid(parsed.getParentId(), isOnlyCache, langCodes);
					if(parent != null){
						if("0".equals(parent.getStatus())){  // 词条状态正常 词组的生词本状态采用自己的
							parent.setWordId(parsed.getWordId());
						}
						return parent;
					}
				} 
				entry = parsed;
			}
		}catch (Exception e) {
			// Any exception is logged and the method returns entry, which is still null unless
			// assignment was reached.
			Logger2.error(LOG_TAG, e);
		}
		return entry;
	}
	
	
	/**
	 * 根据uwid查找单词
	 * @param uwid 词条uwid
	 * @param isOnlyCache 是否只从本地查找
	 */
	public static WordEntry queryWordByUwid(String uwid, boolean isOnlyCache, String langCodes){
		Logger2.debug(LOG_TAG, "根据uwid查找单词,uwid=" + uwid);
		WordEntry entry = null ;
		String data = null ;
		boolean isOutDate = false;
		boolean canSave = true;
		try{
			String favId = null;
			// Same cache-or-server flow as queryWordByKey, keyed by uwid and without the
			// phrase-to-parent step.
			if(isOnlyCache || HistoryStore.containsUwid(uwid)){  // 有可能是词形变换的uwid id_w
				Logger2.debug(LOG_TAG, "本地查词,uwid=" + uwid);
				WordEntry cacheEntry = AppSettings.getWordByUwid(uwid);
				if(cacheEntry != null){
					data = cacheEntry.getData();
					isOutDate = cacheEntry.isOutDate() ;
					favId = cacheEntry.getFavId();
				}
			}

			String reqtype ;
			// reqtype here comes from StringUtils.isChineseUwid rather than the text check used
			// for keys.
			reqtype = StringUtils.isChineseUwid(uwid)? "z" : "d";

			if(StringUtils.isEmpty(data)){
				Logger2.debug(LOG_TAG, "无本地缓存,网络查词,uwid=" + uwid);
				data = queryFromServer(isOnlyCache, uwid, langCodes, null, reqtype, false, AppConfig.getInstance().getTimeout(1));
				if(StringUtils.isEmpty(data) ) {
					canSave = false;
				}
			} else if(isOutDate){
				Logger2.debug(LOG_TAG, "本地缓存过期,检测服务器是否有更新,uwid=" + uwid);
				String serverData = queryFromServer(isOnlyCache, uwid, langCodes, null, reqtype, false, AppConfig.getInstance().getTimeout(1));
				if(!StringUtils.isEmpty(serverData) ) {
					int result = WordParser.checkVersion(serverData);
					if(result == 1){
						Logger2.debug(LOG_TAG, "服务器有更新");
						data = serverData;
					} else if(result == 2){
						Logger2.debug(LOG_TAG, "服务器无更新");
						// The expiry refresh uses the uwid argument itself, since this method
						// keeps no separate cached word id.
						AppSettings.refreshExpireTime(uwid);  // 更新过期
						canSave = false ;
					} else if(result == 3){  // 未登陆
						Logger2.debug(LOG_TAG, "重新登录");
						WordEntry entryState = new WordEntry();
                        entryState.setStatus("2");  // 重新登录
                        return entryState;
					} else{
						canSave = false ;
					}
				} else {
					canSave = false ;
				}
				
			}else {
				canSave = false ;
			}

			// parse runs here without the non-empty data check used in queryWordByKey.
			WordEntry parsed = WordParser.parse(data, canSave, reqtype);
			if (canSave && parsed != null && parsed.isValid()) {
				boolean ret = AppSettings.saveWord(parsed);
				Logger2.debug(LOG_TAG, "查词保存数据库：" + ret);
			}
			entry = parsed;
		}catch (Exception e) {
			Logger2.error(LOG_TAG, e);
		}
		return entry ;
	}
	


	/**
	 * 通过服务器查找释义
	 * @param timeout 超时
	 */
	public static String queryFromServer(boolean isShowLastWord, String key, String langCodes, String caller, String reqtype, boolean isCaller, long timeout){
		// A logged-in user whose UserStore info has not expired gets a signed request built from
		// uid, token, language codes, signer version, key, caller and a seconds timestamp;
		// everyone else gets a plain search URL.
		final String uid = WelderexAppAccountApi.Companion.getCurrentLoginUserUid();
		UserInfo info = UserStore.getUserInfo(uid);
		String body ;
		if(info != null && !info.expired){
			// Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String signature = RequestSigner.getInstance().sign(uid, info.token,
					langCodes, String.valueOf(RequestSigner.getInstance().getVersion()), key,
					caller, timestamp);
			String url = UrlFactory.buildPaydictUrl(timestamp);
			body = WelderexAppRequestApi.Companion.stringRequest(url, signature, true);
			Logger2.debug(LOG_TAG, "data: " + body);
			if(!StringUtils.isEmpty(body)){
				try {
					JSONObject json = new JSONObject(body);
					// 时间戳失效时使用服务器时间重新请求
					if(HtmlFormatter.getInt(json, "state") == -1){
						timestamp = HtmlFormatter.getString(json, "servertime");
						if(!StringUtils.isEmpty(timestamp)){
							url = UrlFactory.buildPaydictUrl(timestamp);
							signature = RequestSigner.getInstance().sign(uid, info.token,
									langCodes, String.valueOf(RequestSigner.getInstance().getVersion()), key,
									caller, timestamp);
							body = WelderexAppRequestApi.Companion.stringRequest(url, signature, true);
							Logger2.debug(LOG_TAG, "data: " + body);
						}
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is returned unchanged.
					e.printStackTrace();
					return body;
				}
			}
		} else {
			String url = UrlFactory.buildSearchUrl(key, uid, langCodes, caller, reqtype, isCaller, timeout);
			body = WelderexAppRequestApi.Companion.request(url, true, false);
		}
		return body ;
	}
	
	/**
	 * 获取价格,介绍信息
	 */
	public static HttpResponse fetchPriceInfo(HttpResponse response){
		response.handled = true;
		response.status = STATUS_FAIL;
		// result defaults to 3 and becomes 2 when the license state can't be read or 1 when a
		// license exists, both with status still fail, so callers read the code from result.
		response.result = 3;
		AppAccountInfo accountInfo = AppHub.Companion.getHub().getAccountInfo();
		String uid = null;
		if(accountInfo != null){
			uid = accountInfo.getAuth();
		}
		int userRole = getAuthState(uid);
		if(userRole == 2){  // 授权信息获取失败
			response.result = 2;
			return response;
		} else if(userRole == 1){  // 已有授权
			response.result = 1;
			return response;
		}
		
		// The info URL is fetched only for state 0; a succ reply sets status OK and result to a
		// map holding price and content.
		String data = WelderexAppRequestApi.Companion.request(UrlFactory.buildCidianInfoUrl(), true, false);
		if (!StringUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				if ("succ".equalsIgnoreCase(status)) {
					response.status = STATUS_OK;
					HashMap<String,String> hashmap = new HashMap<String,String>();
					hashmap.put("price", json.getString("price"));
					hashmap.put("content", json.getString("content"));
					response.result = hashmap;
				}
			} catch (Exception e) {
				Logger2.error(LOG_TAG, e);
			}
		}
		
		return response;
	}
	
	
	
	/**
	 * 保存词典的介绍信息
	 */
	public static HttpResponse fetchTradeLicense(HttpResponse response){
		response.handled = true;
		response.status = STATUS_FAIL;
		// Same 3, 2 and 1 result codes as fetchPriceInfo, settled before any network call.
		response.result = 3;
		AppAccountInfo accountInfo = AppHub.Companion.getHub().getAccountInfo();
		String uid = null;
		if(accountInfo != null){
			uid = accountInfo.getAuth();
		}
		int userRole = getAuthState(uid);
		if(userRole == 2){  // 授权信息获取失败
			response.result = 2;
			return response;
		} else if(userRole == 1){  // 已有授权
			response.result = 1;
			return response;
		}
		
		String url = UrlFactory.buildCidianInfoNewUrl();
		String data = WelderexAppRequestApi.Companion.request(url, true, false);
		if (!StringUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				// Non-empty content is parsed into a license; the whole reply is written to
				// trade.json in the config directory and its md5 stored only if that write
				// succeeded. Empty content instead loads a previously saved trade.json when the
				// file exists.
				if ("succ".equalsIgnoreCase(status)) {
					String content = HtmlFormatter.readString(data, "content");
					if(!StringUtils.isEmpty(content)){
						TradeLicense info = TradeLicenseParser.parse(content);
						if(info != null){
							boolean result = FileUtils.writeFile(FileUtils.getConfigDir() + "trade.json", json.toString());
							if(result){
								AppPreferences2.getInstance().setTradeMd5(json.getString("md5"));
							}
							response.result = info ;
							response.status = STATUS_OK;
						}
					} else {
						boolean result = FileUtils.exists(FileUtils.getConfigDir() + "trade.json");
						if(result){
							TradeLicense info = TradeLicenseParser.loadLocal();
							if(info != null){
								response.result = info ;
								response.status = STATUS_OK;
							}
						}
					}
				}
			} catch (Exception e) {
				Logger2.error(LOG_TAG, e);
			}
		}
		return response;
	}

	/**
	 * 返回授权信息
	 */
	private static int getAuthState(String uid){
		// Returns 2 when the role request or applyUserRole fails, 1 when the UserRole state is
		// "1", and 0 for any other accepted state.
		HttpResponse response = new HttpResponse();
		String data = requestPlain(uid);
		response = applyUserRole(data, response, true);
		if(!STATUS_OK.equalsIgnoreCase(response.status)){
			return 2; // 授权验证数据获取失败
		}
		UserRole role = (UserRole) response.result;
		if("1".equals(role.state)){
			return 1;  // 有授权
		} else{
			return 0; // 无授权
		}
		
	}


	/**
	 * 检查是否已经获取cid <br>
	 * 有可能之前已经获得cid<br>
	 * @return true:获取成功或者已经获得cid,false:获取失败
	 */
	public static synchronized  boolean isCidReady() {
		// Synchronized, so only one thread at a time runs this check and fetch. An id already held
		// by UrlFactory returns true at once; otherwise the result is whether the request API
		// returns a non-empty cid.
		if(!StringUtils.isEmpty(UrlFactory.getClientId())){
			return true;
		}
		
		String cid = WelderexAppRequestApi.Companion.getCid();
		if(TextUtils.isEmpty(cid)){
			return false;
		}
		return true;
	}
	
	
	/**
	 * 获取用户权限
	 *
	 * @param response 包含参数<br>
	 *   String uid: 用户uid<br>
	 *   
	 */
	public static HttpResponse fetchUserRole(HttpResponse response){
		response.handled = true;
		response.status = STATUS_FAIL;
		String uid = null;
		// A null params[0] stays null rather than becoming the string "null".
		uid = response.params[0] == null ? null : String.valueOf(response.params[0]);
		String data = null;
		// Up to three attempts; each applyUserRole call resets status and result, so the response
		// reflects the last attempt made.
		int retry = 3;
		for (int i = 0; i < retry; i++) {   // 重试
			data = requestPlain(uid);
			response = applyUserRole(data, response, true);
			if(STATUS_OK.equalsIgnoreCase(response.status)){
				break;
			}
		}
		
		return response;
	}

	private static String requestPlain(String uid) {
		return requestWithChannel(uid, false);
	}


	private static String requestWithChannel(String uid,boolean useGoogle) {
		String url = UrlFactory.buildBuyRoleUrl(uid);
		String notifyData = AppPreferences2.getInstance().getGooglePlayNotifyData();
		StringBuilder param = new StringBuilder();
		final String data;
		// The extra ctype parameters are posted only when the flag is set and notify data is
		// stored; requestPlain passes false, so it always takes the plain request.
		if(useGoogle && !StringUtils.isEmpty(notifyData)){
			param.append("&ctype=googleplay").append("&ctype_data="+notifyData);
			data = WelderexAppRequestApi.Companion.stringRequest(url, param.toString(), false);
		}
		else{
			data = WelderexAppRequestApi.Companion.request(url, false, true);
		}
		return data;
	}


	public static HttpResponse applyUserRole(String data, HttpResponse response, boolean isLogin) {
		// Status and result are reset first, so a reused response never carries an earlier result
		// out of a failure.
		response.status = STATUS_FAIL;
		response.result = null;
		if(StringUtils.isEmpty(data)){
			return response;
		}
		String status = HtmlFormatter.readString(data, "status");
		if(!"succ".equalsIgnoreCase(status)){
			return response;
		}
		
		//在这里保存数据
		AppPreferences2.getInstance().setServicePhone(HtmlFormatter.readString(data, "phone"));
		AppPreferences2.getInstance().setServiceTime(HtmlFormatter.readString(data, "service"));
		AppPreferences2.getInstance().setExpireDate(HtmlFormatter.readString(data, "expire_date"));
		
		// Each of these keys, when present, holds a JSON array of strings that is joined with
		// newlines, e.g. ["a","b"] becomes "a\nb", and stored in its matching preference; an empty
		// array stores nothing and a malformed one is logged and skipped.
		String[] sms = {"sm", "role1", "role2", "role3", "role4"};
		for(int i = 0; i < sms.length; i ++){
			String smsStr = HtmlFormatter.readString(data, sms[i]);
			if(!StringUtils.isEmpty(smsStr)){
				try {
					StringBuilder sb = new StringBuilder();
					JSONArray pro = new JSONArray(smsStr);
					for(int j = 0; j < pro.length(); j ++){
						sb.append(pro.getString(j));
						if(j != pro.length() - 1){
							sb.append("\n");
						}
					}
					if(sb.length() > 0){
						if("sm".equals(sms[i])){
							AppPreferences2.getInstance().setAuthoritySm(sb.toString());
						} else if("role1".equals(sms[i])){
							AppPreferences2.getInstance().setAuthorityRole1(sb.toString());
						} else if("role2".equals(sms[i])){
							AppPreferences2.getInstance().setAuthorityRole2(sb.toString());
						} else if("role3".equals(sms[i])){
							AppPreferences2.getInstance().setAuthorityRole3(sb.toString());
						} else if("role4".equals(sms[i])){
							AppPreferences2.getInstance().setAuthorityRole4(sb.toString());
						}
					}
				} catch (Exception e) {
					Logger2.error(LOG_TAG, e);
				}
			}
		}
		
		String msg = HtmlFormatter.readString(data, "msg");
		// Only msg values "0", "1" and "2" are accepted; msg becomes UserRole.state, which
		// getAuthState treats as licensed only when it is "1".
		if("1".equals(msg) || "0".equals(msg) || "2".equals(msg)){
			String orderStr = HtmlFormatter.readString(data, "from");
			Logger2.info("TAG", "orderStr = "+orderStr);
			// With no purchase source, a type 1 role is returned OK for any accepted msg; each
			// login branch below sets the same status and result.
			if(StringUtils.isEmpty(orderStr)){
				UserRole entry = new UserRole();
				entry.type = 1;
				entry.state = msg;
				if (!isLogin) {
					response.status = STATUS_OK;
					response.result = entry;
				} else if (WelderexAppAccountApi.Companion.getLoginUserInfo() != null) {
					response.status = STATUS_OK;
					response.result = entry;
				} else {
					response.status = STATUS_OK;
					response.result = entry;
				}
			} else {  //存在购买记录
				// from must read source-orderNo, e.g. "src-42" gives source "src" and order "42";
				// that type 2 role is returned OK only when msg is "1".
				if(!orderStr.contains("-")){
					return response;
				}
				String[] tempArr = orderStr.split("-");
				if(StringUtils.isEmpty(tempArr[0]) || StringUtils.isEmpty(tempArr[1])){
					return response;
				}
				UserRole entry = new UserRole();
				entry.type = 2;
				entry.state = msg;
				entry.orderNo = tempArr[1];
				entry.source = tempArr[0];
				if("1".equals(msg)){
					response.status = STATUS_OK;
					response.result = entry;
				}
			}
		} else {
			return response;
		}
		
		Logger2.debug(LOG_TAG, "getUserRole end");
		return response;
	}



	/**
	 * 下载音频
	 * @param url 音频地址
	 */
	public static HttpResponse downloadSound(String url, HttpResponse response){
		// Fails with a localized message on an empty url or when params lacks the target path;
		// handled and OK are set only when downloadFileRequest returns a non-null path.
		response.status = STATUS_FAIL;
		response.result = DigitizeApplication.getInstance().getString(R.string.sound_requesting_fail);
		if(StringUtils.isEmpty(url)){
			return response;
		}
		Object[] params = response.params;
		if(params == null || params.length == 0){ // 音频本地保存地址
			return response;
		}
		String toFilePath = String.valueOf(params[0]);
		if(WelderexAppRequestApi.Companion.downloadFileRequest(url, toFilePath, null, false) != null){
			response.handled = true;
			response.status = STATUS_OK;
		}
		
		return response;
	}
	
	/**
	 * 保存辞刻数据
	 * 
	 * @param data 辞刻数据
	 */
	public static HttpResponse saveCikuList(String data, HttpResponse response){
		if(StringUtils.isEmpty(data)){
			response.status = STATUS_FAIL;
			response.result = null;
			return response;
		}
		ArrayList<CikuItem> cikuList = new ArrayList<CikuItem>();
		CikuListParser parser = new CikuListParser();
		// The parser fills cikuList and returns an error string or null; the raw data is cached to
		// cikulist.xml and the parser's md5 stored only when there was no error and at least one
		// item.
		String err = parser.parse(data, cikuList);
		
		String filePath = FileUtils.getCacheDir() + "cikulist.xml";
		if(err != null || StringUtils.isEmptyList(cikuList)){
			response.status = STATUS_FAIL;
			response.result = null;
			return response;
		}
		
		FileUtils.writeFile(filePath, data);
		AppPreferences2.getInstance().setCikuMd5(parser.getCmd5());
		
		response.status = STATUS_OK;
		response.result = cikuList;
		return response;
	}
	
	/**
	 * 解析首页广告推荐内容
	 * 
	 * @param data 推荐xml数据
	 */
	public static HttpResponse loadRecommendations(String data, HttpResponse response){
		if(StringUtils.isEmpty(data)){
			response.status = STATUS_FAIL;
			response.result = null;
			return response;
		}
		// The raw XML is cached to recommend.xml only after it parses to a non-empty list.
		List<RecommendItem> recommendList = RecommendParser.parse(data);
		if(StringUtils.isEmptyList(recommendList)){
			response.status = STATUS_FAIL;
			response.result = null;
			return response;
		}
		
		String filePath = FileUtils.getCacheDir() + "recommend.xml";
		FileUtils.writeFile(filePath, data);
		response.status = STATUS_OK;
		response.result = recommendList;
		return response;
	}
	
	
	/**
	 * 同步我的数据
	 *
	 * @param response 包含参数<br>
	 *   String uid : 用户uid<br>
	 *   String cid : 功能cid<br>
	 */
	public static HttpResponse syncData(HttpResponse response){
		try{
			response.handled = true;
			response.status = STATUS_FAIL;
			response.result = DigitizeApplication.getInstance().getString(R.string.sync_fail);
			
			String uid = String.valueOf(response.params[0]);
			// The second param is the token sent with each sync request.
			String token = String.valueOf(response.params[1]);
			if(StringUtils.isEmpty(uid) || StringUtils.isEmpty(token)){
				return response;
			}
			
			// Local category merge and transfer run before any network call, keyed by uid, so they
			// happen even when the sync check fails.
			MemoDatabase.mergeCategories(uid);  // 合并本地生词本目录
			MemoDatabase.transferFamiliar(uid); // 自动转移
			
			final String syncUrl = (UrlFactory.apiBaseUrl + "scb/sync.php?");
			
			// 检测FC是否为新号
			int isNewUser = checkSyncCount(uid, token, syncUrl);
			if(isNewUser > 0){
				// 查询服务器是否有数据需要同步
				int hasNewData = fetchSyncDelta(uid, token, syncUrl, isNewUser > 1);
				
				if(hasNewData > 0){
					// 服务器同步数据
					isNewUser = checkSyncCount(uid, token, syncUrl);
				}
				// 上传没有详情的单词给服务器
				uploadSyncInfo(syncUrl, token);
				
				response.status = STATUS_OK;
				response.result = DigitizeApplication.getInstance().getString(R.string.sync_success);
				
			}
			
			
		} catch (Exception e){
			Logger2.error(LOG_TAG, e);
		}
		return response;
	}
	
	/**
	 * 同步检查<br>
	 * 服务器上传完成后，检查本地是否需要更新
	 */
	private static int checkSyncCount(String uid, String token, String syncUrl){
		String scbCheckData = UrlFactory.buildSyncScbUrl(uid, token);
		String ret = WelderexAppRequestApi.Companion.request(syncUrl + scbCheckData, false, false);
		DateUtil dateUtil = new DateUtil();
		// DateUtil.parseCheckResult decides pass or fail for the reply; its needVerify flag then
		// picks 2 over 1.
		if (dateUtil.parseCheckResult(uid, ret)) {
			if(dateUtil.needVerify){
				return 2;
			} else{
				return 1;
			}
		}
		return 0;
	}
	/**
	 * 更新启动画面
	 */
	public static HttpResponse updateSplashImage(HttpResponse response){
		response.handled = true;
		response.status = STATUS_FAIL;
		try {
			long lastRequestDate = AppPreferences2.getInstance().getStartImageRequestTime();
			long currentDate = DateFormatter.getCurrentTime();
			// Runs at most once per 24 hours (86,400,000 ms) after the stored request time. With
			// no network it returns without saving, but the time is saved before the request, so a
			// failed request still waits a day.
			if(lastRequestDate + 24 * 60 * 60 * 1000 < currentDate){
				if(!NetworkUtils.isNetworkAvailable()){
					// 不用把这个信息提示到界面上
					Logger2.info(LOG_TAG, "updateStartImg()--无有效网络");
					return response;
				}
				AppPreferences2.getInstance().setStartImageRequestTime(currentDate);
				String resp = WelderexAppRequestApi.Companion.request(UrlFactory.buildNoticeUrl(), false, false);
				if(!StringUtils.isEmpty(resp)){
					JSONObject jObj = new JSONObject(resp);
					String state = HtmlFormatter.getString(jObj, "state");
					if ("1".equals(state)) {
						JSONObject splashObj = HtmlFormatter.getJsonObject(jObj, "splash");
						String splashVersion = HtmlFormatter.getString(splashObj, "sver");
						String splashImageUrl = HtmlFormatter.getString(splashObj, "img_url");
						// A new image is fetched only when sver differs from the stored one; sver,
						// url and the begin:end window are saved only after the download returns a
						// path, so a failed download retries on the next allowed run.
						if(!StringUtils.isEmpty(splashVersion) && !splashVersion.equals(AppPreferences2.getInstance().getStartImageSver())){
							boolean imageDownloadOK = false;
							if(!StringUtils.isEmpty(splashImageUrl)){
								String toPath = FileUtils.getImageDir() + StringUtils.getFileName(splashImageUrl);
								String filePath = WelderexAppRequestApi.Companion.downloadFileRequest(splashImageUrl, toPath, null, false);
								if(!StringUtils.isEmpty(filePath)){
									imageDownloadOK = true;
								}
							} 
							// 图片下载成功才将sver保存到本地
							if(imageDownloadOK){
								AppPreferences2.getInstance().setStartImageSver(splashVersion);
								AppPreferences2.getInstance().setStartImageUrl(splashImageUrl);
								String beginTime = HtmlFormatter.getString(splashObj, "begin");
								String endTime = HtmlFormatter.getString(splashObj, "end");
								if(!StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)){
									AppPreferences2.getInstance().setStartImageTime(beginTime + ":" + endTime);
								}
							}
						}
						// Status is OK for any state "1" reply, whether or not a new image was
						// downloaded.
						response.status = STATUS_OK;
					}
				}
			}
		} catch (Exception e) {
			Logger2.error(LOG_TAG, e);
		}
		
		return response;
	}
	


	/**
	 * @return 1:服务器有数据需要同步，0:无
	 */
	private static int fetchSyncDelta(String uid, String token, String syncUrl, boolean isHuayu){
		// 每60天定时校验
		long lastCheckTime = AppPreferences2.getInstance().getLastVerifyTime();
		// Verification runs when forced by isHuayu, when it has never run (stored time 0), or when
		// more than 60 days have passed. The 60L keeps the product in long arithmetic:
		// 60*24*60*60*1000 is 5,184,000,000, beyond the int range.
		if(isHuayu || lastCheckTime == 0 || lastCheckTime + 60L * 24 * 60 * 60 * 1000 < System.currentTimeMillis()){
			String verifyData = UrlFactory.buildSyncVerifyUrl(uid, token);
			String ret = WelderexAppRequestApi.Companion.request(syncUrl + verifyData, false, false);
			if(DateUtil.parseVerifyResult(uid, ret)){
				AppPreferences2.getInstance().setLastVerifyTime(System.currentTimeMillis());
				return 1;
			}
		}
		return 0;
	}


	/**
	 * 上传单词详细信息给同步功能服务器
	 */
	private static void uploadSyncInfo(String syncUrl, String uid){
		List<MemoEntry> list = MemoDatabase.getWordsMissingDetail();
		// A null list skips the upload; an empty list is still posted.
		if(list == null){
			return;
		}
		String postData = UrlFactory.buildSyncWordsUrl(list, uid);
		String result = WelderexAppRequestApi.Companion.request(syncUrl + postData, false, false);
		DateUtil.parseUploadResult(result);
	}

	/**
	 * 更新时间
	 */
	public static HttpResponse syncServerTime(String data, HttpResponse response) {
        if (StringUtils.isEmpty(data)) {
            response.status = STATUS_FAIL;
            response.result = null;
            return response;
        }

		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parseXml(data);

        // 同步服务器时间
        if (parser.getServerTime() > 0) {
			// params[0] is the request start in ms. Half the round trip in whole seconds is added
			// to the server's seconds value, e.g. 3000 ms elapsed divided by 2000 adds 1 second.
			long requestTime = (long) response.params[0] ;
			long systemTime = System.currentTimeMillis();
			long requesTime = (systemTime - requestTime) / 2000;   // 请求时间
			long localTime = System.currentTimeMillis() / 1000;   // 本地系统时间
			long serverTime = parser.getServerTime() + requesTime; // 服务器时间
			// Server time is stored in ms together with elapsedRealtime as a monotonic reference
			// point, and timeGap is server minus local time in seconds.
			AppPreferences2.getInstance().setServerTime(serverTime * 1000);           // 保存服务器时间，毫秒
			AppPreferences2.getInstance().setAppStartTime(SystemClock.elapsedRealtime());
			long timeGap = serverTime - localTime;
			AppPreferences2.getInstance().setTimeGap(timeGap);
			Logger2.info(LOG_TAG, "requesTime=" + requesTime + ",serverTime=" + parser.getServerTime() + ",localTime="
					+ localTime + ",timeGap=" + timeGap);
        }

        // The parser is returned even when it found no server time; status is set only on empty
        // input.
        response.result = parser;

        return response;
    }
	
	/**
	 * 初始化词典
	 */
	public static HttpResponse initDictionary(HttpResponse response){
		response.handled = true;
		response.status = STATUS_OK;
		
		// Status is OK from the start and params[0] decides whether full app initialization runs.
		// A missing client id is requested first with its result ignored, and the dictionary
		// package is then loaded on every call.
		boolean firstTime = (Boolean) response.params[0];
		
		if (StringUtils.isEmpty(UrlFactory.getClientId())) {
			Logger2.debug(LOG_TAG, "请求cid");
			isCidReady();
		}

		if(firstTime){
			Logger2.debug(LOG_TAG, "initApplication 开始");
			AppInitializer.init(DigitizeApplication.getInstance().getApplicationContext(), false);
			Logger2.debug(LOG_TAG, "initApplication 结束");
		}
		
		// 加载词库包 
		Logger2.debug(LOG_TAG, "加载词库包开始");
		DictPackageLoader.getInstance().load(true);
		Logger2.debug(LOG_TAG, "加载词库包结束");
		
		return response;
	}

}
