// Stand-in for the account (sign-in) server, uc. host: accounts, passwords, the codes it issued, bindings, nicknames.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Calls of welderex.hub.AccountApi. Accounts live in memory; a code is issued per (scene, phone or e-mail),
 * logged in codeLog for the test to read, and good for one use. Passwords are kept as the client sends them
 * (hashed). Calls for a signed-in user must carry the uid and the auth this server handed out.
 */
public final class AccountRoutes {

    /** One account as the server keeps it. */
    public static final class Account {
        public final String uid;
        public String auth = "";
        public String email;
        public String mobile;
        public String password;
        public String nickname;
        public String username;
        /** Third-party identities: platform (qq, weibo, wechat, huawei) to openid. */
        public final Map<String, String> thirdParty = new LinkedHashMap<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> codes = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new LinkedHashMap<>();
    private static final List<String> codeLog = new ArrayList<>();
    private static final Random random = new Random();
    private static int nextUid = 100001;

    private AccountRoutes() {
    }

    static void install(StandInServer s) {
        synchronized (AccountRoutes.class) {
            accounts.clear();
            codes.clear();
            tokens.clear();
            codeLog.clear();
        }
        s.json("uc/code.php", AccountRoutes::code);
        s.json("uc/login.php", AccountRoutes::login);
        s.json("uc/register.php", AccountRoutes::register);
        s.json("uc/password.php", AccountRoutes::password);
        s.json("uc/user.php", AccountRoutes::user);
        s.json("uc/wx.php", AccountRoutes::wx);
    }

    /** Every code issued, as "scene account code", oldest first. */
    public static synchronized List<String> codeLog() {
        return new ArrayList<>(codeLog);
    }

    /** The last code issued to this phone or e-mail, or null. */
    public static synchronized String lastCode(String account) {
        for (int i = codeLog.size() - 1; i >= 0; i--) {
            String[] p = codeLog.get(i).split(" ");
            if (p[1].equals(account)) return p[2];
        }
        return null;
    }

    public static synchronized Account account(String emailOrMobile) {
        for (Account a : accounts.values()) {
            if (emailOrMobile.equals(a.email) || emailOrMobile.equals(a.mobile) || emailOrMobile.equals(a.username)) return a;
        }
        return null;
    }

    /** Third-party account types as the app numbers them. */
    private static final String[] PLATFORMS = {"qq", "weibo", "wechat", "huawei"};

    private static String platform(String accountType) {
        try {
            int t = Integer.parseInt(accountType);
            return t >= 0 && t < PLATFORMS.length ? PLATFORMS[t] : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static Account byThirdParty(String platform, String openId) {
        for (Account a : accounts.values()) {
            if (openId.equals(a.thirdParty.get(platform))) return a;
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static synchronized JsonObject code(StandInServer.Req r) {
        String scene = r.param("scene");
        String account = r.param("account");
        if (isEmpty(account)) return StandInServer.fail("account required");
        Account known = account(account);
        if ("reset".equals(scene) && known == null) return StandInServer.fail("account not found");
        if ("bind".equals(scene)) {
            if (signedIn(r) == null) return StandInServer.fail("not signed in");
            if (known != null) return StandInServer.fail("mobile already bound");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(scene + " " + account, code);
        codeLog.add(scene + " " + account + " " + code);
        return StandInServer.ok();
    }

    /** Takes the code issued for scene and account; true when it matches (it is then spent). */
    private static boolean useCode(String scene, String account, String code) {
        String key = scene + " " + account;
        if (isEmpty(code) || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private static Account signedIn(StandInServer.Req r) {
        Account a = accounts.get(r.param("uid"));
        return a != null && !isEmpty(a.auth) && a.auth.equals(r.param("auth")) ? a : null;
    }

    private static JsonObject withUser(Account a, boolean newAuth) {
        if (newAuth) a.auth = UUID.randomUUID().toString().replace("-", "");
        JsonObject u = new JsonObject();
        u.addProperty("uid", a.uid);
        u.addProperty("auth", a.auth);
        u.addProperty("username", a.username != null ? a.username : a.email != null ? a.email : a.mobile);
        u.addProperty("nickname", a.nickname);
        u.addProperty("mobile", a.mobile);
        u.addProperty("email", a.email);
        u.addProperty("haspwd", isEmpty(a.password) ? "0" : "1");
        JsonObject third = new JsonObject();
        for (String p : PLATFORMS) third.addProperty(p, a.thirdParty.containsKey(p) ? 1 : 0);
        u.addProperty("thirdpart", third.toString());
        JsonObject answer = StandInServer.ok();
        answer.add("user", u);
        return answer;
    }

    private static Account create() {
        Account a = new Account(String.valueOf(nextUid++));
        accounts.put(a.uid, a);
        return a;
    }

    private static synchronized JsonObject login(StandInServer.Req r) {
        if ("mobile".equals(r.param("type"))) {
            String mobile = r.param("mobile");
            if (!useCode("login", mobile, r.param("code"))) return StandInServer.fail("wrong verification code");
            Account a = account(mobile);
            if (a == null) {
                a = create();
                a.mobile = mobile;
            }
            // signing in with the phone after a third-party sign-in binds that identity to the account
            String platform = platform(r.param("account_type"));
            if (platform != null && !isEmpty(r.param("openid"))) a.thirdParty.put(platform, r.param("openid"));
            return withUser(a, true);
        }
        if ("flash".equals(r.param("type"))) {
            // no carrier gateway here to turn a one-key token into a number
            return StandInServer.fail("one-key sign-in is not available");
        }
        if ("third".equals(r.param("type"))) {
            String platform = platform(r.param("account_type"));
            String openId = r.param("openid");
            if (platform == null || isEmpty(openId)) return StandInServer.fail("third-party sign-in failed");
            Account a = byThirdParty(platform, openId);
            if (a == null) {
                JsonObject answer = StandInServer.fail("please bind a mobile number");
                answer.addProperty("state", 4);
                return answer;
            }
            return withUser(a, true);
        }
        String name = !isEmpty(r.param("email")) ? r.param("email") : r.param("username");
        Account a = isEmpty(name) ? null : account(name);
        if (a == null) return StandInServer.fail("account not found");
        if (isEmpty(a.password) || !a.password.equals(r.param("password"))) return StandInServer.fail("wrong password");
        return withUser(a, true);
    }

    private static synchronized JsonObject register(StandInServer.Req r) {
        String account = r.param("account");
        String action = r.param("action");
        if (isEmpty(account)) return StandInServer.fail("account required");
        if (account(account) != null) return StandInServer.fail("this e-mail is already registered");
        if ("check".equals(action)) return StandInServer.ok();
        if (isEmpty(r.param("password"))) return StandInServer.fail("password required");
        if ("precheck".equals(action)) return StandInServer.ok();
        if (!"signup".equals(action)) return StandInServer.fail("unknown action");
        Account a = create();
        a.email = account;
        a.password = r.param("password");
        if (!isEmpty(r.param("mobile"))) a.mobile = r.param("mobile");
        return withUser(a, true);
    }

    private static synchronized JsonObject password(StandInServer.Req r) {
        String account = r.param("account");
        Account a = isEmpty(account) ? null : account(account);
        if (a == null) return StandInServer.fail("account not found");
        if ("verify".equals(r.param("action"))) {
            if (!useCode("reset", account, r.param("code"))) return StandInServer.fail("wrong verification code");
            String token = UUID.randomUUID().toString();
            tokens.put(token, a.uid);
            JsonObject answer = StandInServer.ok();
            answer.addProperty("token", token);
            return answer;
        }
        String token = r.param("token");
        if (isEmpty(token) || !a.uid.equals(tokens.remove(token))) return StandInServer.fail("reset expired, verify again");
        if (isEmpty(r.param("password"))) return StandInServer.fail("password required");
        a.password = r.param("password");
        a.auth = "";
        return StandInServer.ok();
    }

    private static synchronized JsonObject user(StandInServer.Req r) {
        Account a = signedIn(r);
        if (a == null) return StandInServer.fail("not signed in");
        String action = r.param("action");
        if ("email".equals(action)) {
            String email = r.param("email");
            if (isEmpty(email)) return StandInServer.fail("e-mail required");
            Account other = account(email);
            if (other != null && other != a) return StandInServer.fail("this e-mail is bound to another account");
            a.email = email;
        } else if ("mobile".equals(action)) {
            String mobile = r.param("mobile");
            if (!useCode("bind", mobile, r.param("code"))) return StandInServer.fail("wrong verification code");
            a.mobile = mobile;
        } else if ("update".equals(action)) {
            JsonObject info = r.cdata.getAsJsonObject("info");
            if (info != null && info.has("nickname")) a.nickname = info.get("nickname").getAsString();
        } else if ("bind".equals(action)) {
            String platform = platform(r.param("account_type"));
            String openId = r.param("openid");
            if (platform == null || isEmpty(openId)) return StandInServer.fail("third-party identity required");
            Account other = byThirdParty(platform, openId);
            if (other != null && other != a) {
                if (!"1".equals(r.param("cancel_other"))) {
                    JsonObject answer = StandInServer.fail("bound to another account");
                    answer.addProperty("state", -9999);
                    answer.addProperty("org_acc", other.email != null ? other.email : other.mobile);
                    return answer;
                }
                other.thirdParty.remove(platform);
            }
            a.thirdParty.put(platform, openId);
        } else if ("unbind".equals(action)) {
            if (a.thirdParty.remove(r.param("platform")) == null) return StandInServer.fail("not bound");
        } else if (!"get".equals(action)) {
            return StandInServer.fail("unknown action");
        }
        return withUser(a, false);
    }

    /** WeChat's user info for an openid and access token: this stand-in has no WeChat service to ask. */
    private static JsonObject wx(StandInServer.Req r) {
        if (isEmpty(r.param("openid")) || isEmpty(r.param("access_token"))) return StandInServer.fail("openid and access_token required");
        return StandInServer.fail("WeChat service not available");
    }
}
