// Stand-in for the app's purchase calls (price page, buying role, licence code, orders, limited-time coupons): test code.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The offer (prices, pay types, banners) the price page lists; orders that stay unpaid until a test calls
 * {@link #pay}; a licence-code call that refuses every code; limited-time coupons a test adds. Answers are
 * computed from the request and the data held here.
 */
public final class PurchaseRoutes {
    private static PurchaseRoutes current;

    /** An order the pay call created: pending until a test pays it, or cancelled by the app. */
    public static final class PayOrder {
        public final String id;
        public final String user;
        public final String grant;
        public final String ctype;
        public String state = "pending";

        PayOrder(String id, String user, String grant, String ctype) {
            this.id = id;
            this.user = user;
            this.grant = grant;
            this.ctype = ctype;
        }
    }

    private final StandInServer server;
    // price lines: name, price, condition ("" = none); the last line is the current price
    private final List<String[]> prices = new ArrayList<>();
    // pay types: type, name
    private final List<String[]> payTypes = new ArrayList<>();
    // banner colours (one banner image each)
    private final List<Color> banners = new ArrayList<>();
    private String buyNote = "";
    private final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    // nid -> {start price, raise per inflation, max price}
    private final Map<String, int[]> coupons = new LinkedHashMap<>();
    // user + nid -> current coupon price
    private final Map<String, Integer> couponPrice = new LinkedHashMap<>();

    private PurchaseRoutes(StandInServer server) {
        this.server = server;
        prices.add(new String[]{"原价", "198", ""});
        prices.add(new String[]{"限时价", "98", "首年"});
        payTypes.add(new String[]{"alipay", "支付宝"});
        payTypes.add(new String[]{"wxpay", "微信支付"});
        payTypes.add(new String[]{"qrpay", "扫码支付"});
        banners.add(new Color(0x3F51B5));
        banners.add(new Color(0xFF9800));
        buyNote = "一次购买，永久使用";
    }

    static void install(StandInServer s) {
        PurchaseRoutes p = new PurchaseRoutes(s);
        synchronized (PurchaseRoutes.class) {
            current = p;
        }
        s.json("capi/user/cidian_info_new.php", p::pricePage);
        s.json("capi/user/cidian_buy_role.php", p::buyRole);
        s.json("capi/user/active_code.php", p::activeCode);
        s.json("pay/order.php", p::order);
        s.json("coupon/gencoupon.php", p::genCoupon);
        s.raw("capi/banner/", p::banner);
    }

    /** The routes of the server started last. */
    public static synchronized PurchaseRoutes get() {
        return current;
    }

    // ------------------------------------------------------------ data a test sets or reads

    /** Replaces the price lines; each is {name, price, condition}. */
    public synchronized void setPrices(String[]... lines) {
        prices.clear();
        for (String[] l : lines) prices.add(l.clone());
    }

    /** Replaces the pay types; each is {type, name}. */
    public synchronized void setPayTypes(String[]... types) {
        payTypes.clear();
        for (String[] t : types) payTypes.add(t.clone());
    }

    /** A limited-time coupon for promotion nid: starts at price, rises by step per inflation up to max. */
    public synchronized void addCoupon(String nid, int price, int step, int max) {
        coupons.put(nid, new int[]{price, step, max});
    }

    public synchronized List<PayOrder> orders() {
        return new ArrayList<>(payOrders.values());
    }

    /** The payment service confirms a pending order: the grant server then lists the grant for its user (a year). */
    public synchronized boolean pay(String orderId) {
        PayOrder o = payOrders.get(orderId);
        if (o == null || !"pending".equals(o.state)) return false;
        o.state = "paid";
        server.addOrder(o.user, o.grant, "cert-" + o.id, now() + 365L * 24 * 60 * 60);
        return true;
    }

    // ------------------------------------------------------------ calls

    /** UrlFactory.buildCidianInfoNewUrl: the offer; its content is left out when the client's md5 is current. */
    private synchronized JsonObject pricePage(StandInServer.Req r) {
        JsonObject offer = new JsonObject();
        offer.addProperty("productId", "wys_dccd");
        offer.addProperty("price", "");
        offer.addProperty("buyNote", buyNote);
        offer.addProperty("needLogin", false);
        JsonArray list = new JsonArray();
        for (String[] p : prices) {
            JsonObject j = new JsonObject();
            j.addProperty("name", p[0]);
            j.addProperty("price", p[1]);
            if (!p[2].isEmpty()) j.addProperty("condition", p[2]);
            list.add(j);
        }
        offer.add("priceList", list);
        JsonArray types = new JsonArray();
        for (String[] t : payTypes) {
            JsonObject j = new JsonObject();
            j.addProperty("type", t[0]);
            j.addProperty("name", t[1]);
            types.add(j);
        }
        offer.add("payTypes", types);
        JsonArray urls = new JsonArray();
        for (int i = 0; i < banners.size(); i++) urls.add(server.baseUrl() + "/capi/banner/" + i + ".png");
        offer.add("bannerUrls", urls);
        String content = offer.toString();
        String md5 = StandInServer.hexDigest("MD5", content);
        JsonObject a = status("succ");
        a.addProperty("md5", md5);
        a.addProperty("content", md5.equals(r.param("md5")) ? "" : content);
        return a;
    }

    /**
     * UrlFactory.buildBuyRoleUrl: msg "1" when the account (auth; none = the guest "0") holds an unexpired
     * grant, else "0"; no purchase record ("from" empty).
     */
    private JsonObject buyRole(StandInServer.Req r) {
        String auth = r.param("auth");
        String user = auth == null || auth.isEmpty() || "null".equals(auth) ? "0" : auth;
        long expire = 0;
        for (StandInServer.Order o : server.orders(user)) expire = Math.max(expire, o.expire);
        JsonObject a = status("succ");
        a.addProperty("msg", expire > now() ? "1" : "0");
        a.addProperty("from", "");
        a.addProperty("phone", "400-000-0000");
        a.addProperty("service", "9:00-18:00");
        a.addProperty("expire_date", expire > 0 ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(expire * 1000)) : "");
        return a;
    }

    /** UrlFactory.buildActiveCodeUrl: no code is known here, so every code is refused (no message of its own). */
    private JsonObject activeCode(StandInServer.Req r) {
        return status("fail");
    }

    /** WelderexAppRequestApi.order / cancelOrder: an unpaid order per call, state 4 when the grant is already held. */
    private synchronized JsonObject order(StandInServer.Req r) {
        String action = r.param("action");
        if ("cancel".equals(action)) {
            PayOrder o = payOrders.get(r.param("order_id"));
            if (o == null) return StandInServer.fail("no such order");
            if ("pending".equals(o.state)) o.state = "cancelled";
            return StandInServer.ok();
        }
        String grant = r.param("grant");
        JsonElement grants = r.cdata.get("grants");
        if (grants != null && grants.isJsonArray() && grants.getAsJsonArray().size() > 0) {
            grant = grants.getAsJsonArray().get(0).getAsString();
        }
        String ctype = r.param("ctype");
        if (grant == null || grant.isEmpty() || ctype == null || ctype.isEmpty()) return StandInServer.fail("no grant or pay type");
        String user = r.user();
        for (StandInServer.Order o : server.orders(user)) {
            if (o.grant.equals(grant) && o.expire > now()) {
                JsonObject a = StandInServer.ok();
                a.addProperty("state", 4);
                a.add("orderData", new JsonObject());
                return a;
            }
        }
        PayOrder o = new PayOrder("SO" + (payOrders.size() + 1) + "-" + now(), user, grant, ctype);
        payOrders.put(o.id, o);
        String price = prices.isEmpty() ? "0" : prices.get(prices.size() - 1)[1];
        JsonObject c = new JsonObject();
        String content;
        switch (ctype) {
            case "alipay":
            case "alipay_agreement":
                content = "app_id=standin&out_trade_no=" + o.id + "&total_amount=" + price + "&subject=" + grant;
                break;
            case "wxpay":
                c.addProperty("appid", "wxstandin");
                c.addProperty("partnerid", "standin");
                c.addProperty("prepayid", o.id);
                c.addProperty("packagevalue", "Sign=WXPay");
                c.addProperty("noncestr", StandInServer.hexDigest("MD5", o.id).substring(0, 16));
                c.addProperty("timestamp", now());
                c.addProperty("sign", StandInServer.hexDigest("MD5", o.id + price));
                content = c.toString();
                break;
            case "huaweipay":
            case "huawei_agreement":
                c.addProperty("productId", grant);
                c.addProperty("developerPayload", o.id);
                c.addProperty("priceType", 1);
                content = c.toString();
                break;
            default:
                c.addProperty("orderAmount", price);
                c.addProperty("cpOrderNumber", o.id);
                c.addProperty("productName", grant);
                content = c.toString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("content", content);
        JsonObject a = StandInServer.ok();
        a.addProperty("orderId", o.id);
        a.add("orderData", data);
        return a;
    }

    /** WelderexAppRequestApi.genCoupon: "gen" hands out the coupon of nid, "inflate" raises its price one step. */
    private synchronized JsonObject genCoupon(StandInServer.Req r) {
        String nid = r.param("nid");
        int[] c = nid == null ? null : coupons.get(nid);
        if (c == null) return StandInServer.fail("no such promotion");
        String key = r.user() + "\n" + nid;
        int price = couponPrice.getOrDefault(key, c[0]);
        if ("inflate".equals(r.param("action"))) {
            if (price >= c[2]) return StandInServer.fail("coupon at its highest price");
            price = Math.min(c[2], price + c[1]);
        }
        couponPrice.put(key, price);
        JsonObject a = StandInServer.ok();
        a.addProperty("nid", nid);
        a.addProperty("grant", r.param("grant"));
        a.addProperty("price", String.valueOf(price));
        a.addProperty("discount", price >= c[2] ? "0" : String.valueOf(c[2] - price));
        a.addProperty("appcoupon", "AC-" + nid + "-" + price);
        a.addProperty("applyall", "1");
        return a;
    }

    /** Banner images: /capi/banner/<n>.png, a 720x300 PNG in the n-th banner's colour. */
    private void banner(StandInServer.Req r, com.sun.net.httpserver.HttpExchange ex) throws IOException {
        Color colour = null;
        try {
            int n = Integer.parseInt(r.path.replaceAll("\\D", ""));
            synchronized (this) {
                if (n < banners.size()) colour = banners.get(n);
            }
        } catch (NumberFormatException ignored) {
            // not a banner name: 404 below
        }
        if (colour == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage img = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 720, 300);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream os = ex.getResponseBody()) {
            bytes.writeTo(os);
        }
    }

    // ------------------------------------------------------------ helpers

    /** The capi answer style: {"status": ..., "msg": ""}. */
    private static JsonObject status(String status) {
        JsonObject a = new JsonObject();
        a.addProperty("status", status);
        a.addProperty("msg", "");
        return a;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
