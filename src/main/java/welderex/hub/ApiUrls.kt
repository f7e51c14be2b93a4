/*
 * Builds backend request URLs and fills common request parameters for the app's API calls.
 * addCommonParams copies environment values from WelderexAppEnvApi into a caller's JSONObject and
 * calls addVipStatus as its final step. buildUrlWithCid, buildUrlWithDtype and buildQrPayUrl each
 * read an environment segment through PropertyDelegate("0009", "") and pass it to buildBaseUrl.
 * buildBaseUrl then either uses a system-property override or builds an https address whose tail
 * comes from resolveHost, which asks WelderexRequestDns for a configured host. hashPassword and
 * buildQrPayUrl add a fixed salt to their input and hash it with
 * WelderexAppStringApi.getMD5String.
 */
package welderex.hub

import android.os.Build

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestDns

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

/**
 * API 地址构造与公共请求参数。
 *
 * 两种 URL 构造路径：
 * - buildUrlWithDtype()：dzip=2，dtype 在 isDict 时用 atypeName，否则用 atypeId。
 * - buildUrlWithCid()：dzip=5，附带 cid。
 *
 * 环境段通过 PropertyDelegate("0009") 读取。
 */
class ApiUrls {
    /**
     * Callers reach these helpers through the class name; no ApiUrls instance holds any state.
     */
    companion object UrlHelper {

        /**
         * 为业务请求添加公共参数。
         * dtype 仅在键不存在时填充默认值；atype 总是被覆盖。
         * vip_status 始终由本方法写入，勿在调用方预置（否则会被覆盖）。
         */
        fun addCommonParams(cdata: JSONObject) {
            val api = WelderexAppEnvApi
            cdata.put("grant", api.appGrant)
            cdata.put("ver", api.version)
            cdata.put("chn", api.channel)
            val atype = api.atypeId
            // A dtype the caller has already set is kept; atype below always gets atypeId,
            // whatever the caller put there.
            if (!cdata.has("dtype")) {
                cdata.put("dtype", atype)
            }
            cdata.put("atype", atype)
            cdata.put("mod", Build.MODEL)
            cdata.put("platform", "android")
            cdata.put("deviceType", WelderexAppUiApi.getDeviceType())
            // A null or empty oaid leaves the key out entirely rather than writing an empty value.
            val oaid = api.appOaid
            if (!oaid.isNullOrEmpty()) {
                cdata.put("oaid", oaid)
            }
            // The entry year is written only when it is positive, so 0 or a negative value adds no
            // "ey" key.
            val ey = api.appEntryYear
            if (ey > 0) {
                cdata.put("ey", ey)
            }
            // The release string is URL-encoded. If the encoding throws
            // UnsupportedEncodingException, the exception is logged and the raw release string is
            // sent instead.
            val os = try {
                URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                val fallback = Build.VERSION.RELEASE
                WelderexLogApi.exception("", e)
                fallback
            }
            cdata.put("os", os)
            // Only an exact "teacher" gives "t"; any other value, including null, gives "s".
            cdata.put("app_type", if ("teacher" == api.appUserType) "t" else "s")
            val language = api.appLanguage
            if (!language.isNullOrEmpty()) {
                cdata.put("lang", language)
            }
            // This call comes last, so vip_status always ends up with the value computed here.
            addVipStatus(cdata)
        }

        /**
         * 写入 vip_status。
         * atypeId 为 21003 时按授权 5410816 / 5376768 区分，其余情况为 21003_0；
         * 否则按 appMembershipGrant 的授权状态写入 _1/_0。
         */
        private fun addVipStatus(cdata: JSONObject) {
            val api = WelderexAppEnvApi
            // The two grants are checked in order and the first match wins, so a user holding both
            // gets "21136_1". The return skips the general membership path.
            if (api.atypeId == 21003) {
                val user = WelderexAppAuthApi
                if (user.isAuthorize("5410816", false)) {
                    cdata.put("vip_status", "21136_1")
                } else if (user.isAuthorize("5376768", false)) {
                    cdata.put("vip_status", "21003_1")
                } else {
                    cdata.put("vip_status", "21003_0")
                }
                return
            }

            // The value is the grant id plus a suffix; for example, grant id "100" gives "100_1"
            // when authorized and "100_0" otherwise.
            val vipId = api.appMembershipGrant
            if (WelderexAppAuthApi.isAuthorize(vipId, false)) {
                cdata.put("vip_status", "${vipId}_1")
            } else {
                cdata.put("vip_status", "${vipId}_0")
            }
        }

        /**
         * 构建带 cid 的 URL
         * 格式: {baseUrl}{api}dzip=5&atype={atypeId}[&ver={ver}]&cid={cid}&ts={ts}
         * isDict 时省略 ver。
         */
        fun buildUrlWithCid(domain: String, api: String, cid: String, ts: String): String? {
            // Falls back to "" when nothing is stored, which puts no segment between the domain
            // and the host tail.
            val env by PropertyDelegate("0009", "")
            var baseUrl = buildBaseUrl(domain, env, api)
            val ver = WelderexAppEnvApi
            // The api string is joined straight onto "dzip=5", so it must end with "?" or "&".
            // Example: atypeId 7, version "3.1", not dict, api "a/b?", cid "9", ts "123" gives
            // "{base}a/b?dzip=5&atype=7&ver=3.1&cid=9&ts=123".
            val verStr = if (!ver.isDict) "&ver=" + ver.version else ""
            baseUrl = baseUrl + api +
                "dzip=5&atype=" + ver.atypeId + verStr +
                "&cid=" + cid + "&ts=" + ts
            return baseUrl
        }

        /**
         * 构建带 dtype 的 URL
         * 格式: {baseUrl}{api}dzip=2&atype={atypeId}&dtype={dtype}[&ver={ver}]&ts={ts}
         * isDict 时 dtype 用 atypeName 并省略 ver，否则 dtype 用 atypeId。
         */
        fun buildUrlWithDtype(domain: String, api: String, ts: String): String {
            val env by PropertyDelegate("0009", "")
            var baseUrl = buildBaseUrl(domain, env, api)
            val ver = WelderexAppEnvApi
            val dict = ver.isDict
            // In dict mode the name replaces the numeric id in dtype, while atype still carries
            // the numeric id.
            val atypeName = if (dict) ver.atypeName else ver.atypeId.toString()
            val verStr = if (!dict) "&ver=" + ver.version else ""
            baseUrl = baseUrl + api +
                "dzip=2&atype=" + ver.atypeId + "&dtype=" + atypeName +
                verStr + "&ts=" + ts
            return baseUrl
        }

        fun buildBaseUrl(domain: String, env: String, api: String?): String? {
            // -Dwelderex.api.base=http://127.0.0.1:PORT points every host at "<base>/<first label>/".
            System.getProperty("welderex.api.base")?.let { return "$it/${domain.replace(".", "")}/" }
            return when (domain) {
                "about.", "asr.", "audio.", "cdn.", "ccms.", "cms.",
                "coupon.", "datacenter.", "devices.", "dl.", "grant.",
                "hduc.", "img.", "link.", "log.", "mall.", "passport.",
                "pay.", "pkgdl.", "saudio.", "simg.", "suimg.", "svideo.", "uc." ->
                    return "https://$domain$env" + resolveHost(domain, env)
                else ->
                    return "https://$domain$env" + resolveHost(domain, env)

            }
        }

        /**
         * 计算 MD5(pwd + 盐) 后提取下标 11 到 22 的 12 位。
         */
        fun hashPassword(pwd: String): String? {
            // The fixed salt is appended before hashing, so the same password always yields the
            // same digest.
            val padded = pwd + "PWD_SALT_PLACEHOLDER"
            val md5 = WelderexAppStringApi.getMD5String(padded)
            return if (md5 != null && md5.length >= 22) {
                // Takes the twelve characters at indices 11 through 22 of the digest.
                md5.substring(11, 23)
            } else {
                null
            }
        }

        /**
         * 构造扫码支付链接。
         *
         * 格式：`{pay.域名}{atypeId}/{channel}/{uid}/{clientId}/{ver}/{ts}/{grant}/[quantity/]{md5}/qrpay.html`
         *
         * @param grant     授权编号，为 null 时返回 null
         * @param quantity  数量（可为 null，为空或 "0" 时省略该字段）
         *
         * 签名逻辑：
         *   quantityPart = (quantity && quantity != "0") ? quantity : ""
         *   md5 = MD5(atypeId + ver + channel + clientId + uid +
         *             grant + quantityPart + ts + 盐)
         */
        fun buildQrPayUrl(grant: String?, quantity: String?): String? {
            // A null grant returns before any environment or account lookups are made.
            if (grant == null) {
                return null
            }
            val info = WelderexAppEnvApi
            val atypeId = info.atypeId.toString()
            val clientType = info.channel.toString()
            val ver = info.version
            val studentId = WelderexAppAccountApi.getCurrentLoginUserUid()
            val requestTime = info.ts
            val clientId = info.clientId
            val env by PropertyDelegate("0009", "")

            // qty becomes "" for null, empty or "0". The same test at the path step below keeps
            // the signature and the URL in agreement.
            val qty = if (!quantity.isNullOrEmpty() && quantity != "0") quantity else ""

            // MD5 签名
            val sign = atypeId + ver + clientType + clientId + studentId +
                    grant + qty + requestTime + "PAY_SIGN_SALT_PLACEHOLDER"
            // The signing order (atype, ver, channel, clientId, uid) differs from the path order
            // below (atype, channel, uid, clientId, ver). Any change to one must be matched in the
            // other for the digest to line up.
            val md5 = WelderexAppStringApi.getMD5String(sign)

            val sb = StringBuilder()
            // A null api is passed because only the base host is needed; each following value
            // becomes its own path segment.
            sb.append(buildBaseUrl("pay.", env, null))
                .append(atypeId).append(File.separator)
                .append(clientType).append(File.separator)
                .append(studentId).append(File.separator)
                .append(clientId).append(File.separator)
                .append(ver).append(File.separator)
                .append(requestTime).append(File.separator)
                .append(grant).append(File.separator)

            // 仅当 quantity 非空且 != "0" 时附加
            if (!quantity.isNullOrEmpty() && quantity != "0") {
                sb.append(quantity).append(File.separator)
            }

            // The digest is followed by the fixed page name, so it is always the second-to-last
            // segment.
            sb.append(md5).append(File.separator).append("qrpay.html")
            return sb.toString()
        }

        // 优先使用 DNS 配置的主机，否则回退到默认域名
        fun resolveHost(domain: String, env: String): String {
            val dns = WelderexRequestDns.getInstance()
            // The DNS key is the domain without dots; for example, "pay." becomes "pay".
            val apiKey = domain.replace(".", "")
            val host = dns.getHostByApi(apiKey)
            // The partner tail is chosen only when env is empty and isShangdi is true; every other
            // case uses the main tail.
            val lastPart = if (env.isEmpty() && WelderexAppEnvApi.isShangdi) "partner.example/" else "main.example/"
            val result = if (host.isNullOrEmpty()) {
                lastPart
            } else {
                // A host from DNS replaces the default tail, and the mapping is logged so the
                // override can be seen in the logs.
                WelderexLogApi.nLog("[dns] $domain$lastPart->$domain$host")
                host
            }
            return result.appendIfAbsent("/")
        }
    }
}
