/*
 * Shop server stand-in (stubs/): a small in-memory replacement of the shop's HTTP API for local runs
 * and tests. It serves every endpoint of ApiHttp.Http and, as a plain sign-in stand-in, the two WeChat
 * calls WXEntryActivity makes. It is not the real server: state starts from seed.json beside it, SMS
 * codes are printed instead of sent, payments are never confirmed, images are generated squares.
 */
package shopserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Order states 1..6: label and the action codes OrderListAdapter / OrderDetailActivity act on. */
    private static final String[] STATE = {"", "待付款", "待发货", "待收货", "已完成", "售后中", "已取消"};
    private static final String[] ACTION = {"", "8,1", "2", "2,9", "6,7", "", "7"};
    /** Order list types 0..4 (all, to pay, to receive, returns, finished) as the states they show. */
    private static final String[] LIST_STATES = {"123456", "1", "23", "5", "4"};

    private final JsonObject seed;
    private final long t0 = now();
    private final Random random = new Random();
    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>(), wxTokens = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> goods = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final List<JsonObject> users = new ArrayList<>(), carts = new ArrayList<>(), addresses = new ArrayList<>(),
            orders = new ArrayList<>(), messages = new ArrayList<>(), records = new ArrayList<>(), feedback = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;

    /** A refused request: its HTTP status and message. */
    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-JSON answer. */
    record Raw(String type, byte[] body) {
    }

    /** One request: method, path (no leading slash), the number segment, fields, file parts, base URL. */
    static class Req {
        String method, path, arg = "", base;
        final Map<String, String> p = new HashMap<>();
        int files;

        String get(String k) {
            return p.getOrDefault(k, "");
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9900);
        System.out.println("shop server stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free one) with fresh seed state. */
    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.createContext("/", ex -> {
            try {
                s.handle(ex);
            } finally {
                ex.close();
            }
        });
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code printed for this phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The push id the last SMS sign-in of this phone sent, or null. */
    public synchronized String pushId(String phone) {
        return users.stream().filter(u -> s(u, "telephone").equals(phone) && u.has("push_id"))
                .map(u -> s(u, "push_id")).findFirst().orElse(null);
    }

    /** The address the last points exchange of this phone went to, or null. */
    public synchronized String exchangeAddress(String phone) {
        return records.stream().filter(x -> x.has("address") && users.stream()
                        .anyMatch(u -> i(u, "id") == i(x, "user") && s(u, "telephone").equals(phone)))
                .reduce((a, b) -> b).map(x -> s(x, "address")).orElse(null);
    }

    private ShopServer() {
        seed = GSON.fromJson(new InputStreamReader(ShopServer.class.getResourceAsStream("seed.json"), UTF_8), JsonObject.class);
        for (JsonObject g : list(seed, "goods")) goods.put(i(g, "id"), g);
        for (JsonObject u : list(seed, "users")) {
            JsonObject user = newUser(s(u, "telephone"), s(u, "name"), "", "", i(u, "from"));
            for (String k : new String[]{"shop", "type", "integral"}) user.add(k, u.get(k));
            if (u.has("token")) tokens.put(s(u, "token"), user);
            for (JsonObject a : list(u, "addresses")) address(user, a, i(a, "is_default"));
            favourites.put(i(user, "id"), ints(u.get("favourites")));
            for (JsonElement c : arr(u, "cart")) cart(user, line(c.getAsJsonArray()), false);
            for (JsonObject r : list(u, "records")) record(user, integralGoods(s(r, "goods")), now() - i(r, "ago"));
            List<JsonObject> made = new ArrayList<>();
            for (JsonObject o : list(u, "orders")) {
                JsonObject addr = o.has("address") ? list(u, "addresses").get(i(o, "address")) : null;
                List<JsonObject> lines = new ArrayList<>();
                for (JsonElement l : arr(o, "goods")) lines.add(line(l.getAsJsonArray()));
                made.add(order(user, addr, lines, "", now() - i(o, "ago"), i(o, "state")));
            }
            for (JsonObject m : list(u, "messages"))
                message(i(user, "id"), 1, s(m, "title"), s(made.get(i(m, "order")), "id"), now() - i(m, "ago"));
        }
        for (JsonObject n : list(seed, "notices")) message(0, 2, s(n, "title"), "page/notice/" + s(n, "id"), now() - i(n, "ago"));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            Req r = parse(ex);
            synchronized (this) {
                out = route(r);
            }
        } catch (Fail f) {
            code = f.code;
            out = o("message", f.getMessage(), "status_code", f.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = o("message", "服务器错误：" + e, "status_code", 500);
        }
        byte[] b = out instanceof Raw raw ? raw.body() : GSON.toJson((JsonElement) out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof Raw raw ? raw.type() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                if (part.substring(0, h).contains("filename=")) r.files++;
                else r.p.put(m.group(1), new String(part.substring(h + 4).replaceAll("\r\n$", "").getBytes(ISO_8859_1), UTF_8));
            }
        } else if (type.contains("urlencoded")) {
            form(r.p, new String(body, UTF_8));
        }
        return r;
    }

    private static void form(Map<String, String> p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private Object route(Req r) {
        if (r.path.startsWith("img/")) return png(r.path.substring(4).replace(".png", ""));
        if (r.path.startsWith("apk/")) return new Raw("application/vnd.android.package-archive", "stand-in apk".getBytes(UTF_8));
        String[] seg = r.path.split("/");
        for (int k = 0; k < seg.length; k++)
            if (seg[k].matches("-?[0-9][0-9,]*")) {
                r.arg = seg[k];
                seg[k] = "{}";
            }
        String key = r.method + " " + String.join("/", seg);
        switch (key) {
            // ---- account ----
            case "POST api/auth/code": {
                String phone = r.get("email");
                if (!phone.matches("1[0-9]{10}")) throw new Fail(422, "请正确输入手机号");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                lastCodes.put(phone, code);
                System.out.println("[SMS stand-in] to " + phone + ": 验证码 " + code);
                return new JsonObject();
            }
            case "POST api/auth/signin": {
                String phone = r.get("email");
                checkCode(phone, r.get("password"));
                JsonObject u = users.stream().filter(x -> s(x, "telephone").equals(phone)).findFirst()
                        .orElseGet(() -> newUser(phone, "", "", "", 1));
                u.addProperty("push_id", r.get("push_id"));
                return login(r, u);
            }
            case "POST api/auth/social": {
                String udid = r.get("udid");
                if (udid.isEmpty()) throw new Fail(422, "登录信息不完整");
                JsonObject u = users.stream().filter(x -> s(x, "udid").equals(udid)).findFirst()
                        .orElseGet(() -> newUser("", r.get("nickname"), r.get("icon"), udid, r.num("type", 3)));
                return login(r, u);
            }
            case "GET api/auth/user":
                return o("data", user(r, me(r)));
            case "POST api/user/update": {
                JsonObject u = me(r);
                int type = r.num("type", 0);
                if (type != 1 && type != 2) throw new Fail(422, "请选择商户或个人");
                String phone = r.get("telephone");
                if (!phone.isEmpty() && !phone.equals(s(u, "telephone"))) {
                    if (users.stream().anyMatch(x -> x != u && s(x, "telephone").equals(phone)))
                        throw new Fail(422, "该手机号已被其他账号使用");
                    checkCode(phone, r.get("code"));
                    u.addProperty("telephone", phone);
                }
                u.addProperty("type", type);
                u.addProperty("shop", r.get("shop"));
                u.addProperty("name", r.get("name"));
                return o("data", user(r, u));
            }
            // WeChat's access_token call checks the code, appid and secret against its own records
            // and answers with access_token, expires_in, refresh_token, openid and scope. In this
            // stub, any non-empty code passes, secret and grant_type are ignored, and only
            // access_token and openid come back.
            case "GET sns/oauth2/access_token": {
                // WeChat reports a bad code with HTTP 200 and an errcode/errmsg body. This stub
                // answers HTTP 400 with this server's {message, status_code} body instead.
                if (r.get("code").isEmpty()) throw new Fail(400, "invalid code");
                // The token is kept in wxTokens until the server stops and never expires, unlike
                // WeChat's tokens, which lapse after the expires_in time they are issued with.
                String token = "wx" + Long.toHexString(random.nextLong());
                // The openid comes only from the appid's hash code, so every sign-in through the
                // same appid gets the same openid and looks like one WeChat user. WeChat gives
                // each user of an app their own openid.
                wxTokens.put(token, "o" + Integer.toHexString(r.get("appid").hashCode()));
                return o("access_token", token, "openid", wxTokens.get(token));
            }
            case "GET sns/userinfo": {
                // A token or openid that does not match gives HTTP 401 with this server's message
                // body here, whereas WeChat reports it in an errcode/errmsg body.
                String openid = wxTokens.get(r.get("access_token"));
                if (openid == null || !openid.equals(r.get("openid"))) throw new Fail(401, "invalid access_token");
                // WeChat's userinfo also returns openid, sex, province, city, country and
                // privilege. This stub returns only these three fields. Its unionid is the openid
                // with a "u" in front, and its head image is a square generated by this server
                // rather than one hosted by WeChat.
                return o("unionid", "u" + openid, "headimgurl", r.base + "img/wx.png", "nickname", "微信用户");
            }
            // ---- addresses ----
            case "GET api/address": // the default first, as the app takes it, then the others in the order added
                return o("data", mine(addresses, me(r)).sorted(Comparator.comparingInt(a -> -i(a, "is_default")))
                        .map(a -> strip(a, "user")).collect(toArray()));
            case "POST api/address":
                address(me(r), fields(r), r.num("default", 0));
                return new JsonObject();
            case "PUT api/address/{}": {
                JsonObject u = me(r), a = find(addresses, u, r.arg);
                fields(r).entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
                if (r.num("default", 0) == 1) setDefault(u, a);
                return new JsonObject();
            }
            case "GET api/address/default/{}": {
                JsonObject u = me(r);
                setDefault(u, find(addresses, u, r.arg));
                return ok("已设为默认地址");
            }
            case "DELETE api/address/{}": {
                JsonObject u = me(r);
                removeAll(addresses, u, r.arg);
                return ok("删除成功");
            }
            // ---- home, goods, categories ----
            case "GET api/home/index":
                return o("data", home(r));
            case "GET api/home/version/android": {
                JsonObject v = strip(seed.getAsJsonObject("version"));
                v.addProperty("url", r.base + s(v, "url"));
                return o("data", List.of(v));
            }
            case "GET api/category/index":
                return o("data", seed.get("categories"));
            case "GET api/goods": {
                String kw = r.get("keyword").toLowerCase(), cat = r.get("category_id");
                Stream<JsonObject> st = goods.values().stream()
                        .filter(g -> s(g, "title").toLowerCase().contains(kw))
                        .filter(g -> cat.isEmpty() || cat.equals(s(g, "category")) || cat.equals(parentOf(i(g, "category"))));
                Comparator<JsonObject> c = switch (r.get("sort")) {
                    case "1" -> Comparator.comparing((JsonObject g) -> money(price(g))).reversed();
                    case "2" -> Comparator.comparing((JsonObject g) -> money(price(g)));
                    case "3" -> Comparator.comparing((JsonObject g) -> -i(g, "volume"));
                    default -> Comparator.comparing((JsonObject g) -> i(g, "id"));
                };
                return paged(r, st.sorted(c).map(g -> goodsRow(r, g)));
            }
            case "GET api/goods/between": {
                JsonArray band = seed.getAsJsonArray("coudan_bands").get(Math.max(1, Math.min(4, r.num("type", 1))) - 1).getAsJsonArray();
                return paged(r, goods.values().stream().filter(g -> money(price(g)).compareTo(money(band.get(0).getAsString())) >= 0
                        && money(price(g)).compareTo(money(band.get(1).getAsString())) < 0).map(g -> goodsRow(r, g)));
            }
            case "GET api/goods/{}": {
                JsonObject g = good(r.arg), u = optUser(r), row = goodsRow(r, g);
                row.remove("price_current");
                row.addProperty("unit", s(ext(g, null), "unit"));
                row.addProperty("standard", s(g, "standard"));
                row.addProperty("html_info", r.base + "page/goods/" + r.arg + "/info");
                row.addProperty("html_parameters", r.base + "page/goods/" + r.arg + "/params");
                row.addProperty("is_collection", u != null && favs(u).contains(i(g, "id")) ? 1 : 0);
                JsonArray photos = new JsonArray();
                for (int k = 1; k <= i(g, "photos"); k++) photos.add(r.base + "img/g" + r.arg + "_" + k + ".png");
                row.add("photos", photos);
                return o("data", row);
            }
            case "GET api/home/topic": {
                JsonObject t = byId(list(seed, "topics"), r.get("id"), "专题不存在");
                return paged(r, ints(t.get("goods")).stream().map(id -> good("" + id)).map(g -> brief(r, g, price(g))));
            }
            case "GET api/home/seckill":
                return paged(r, sessions().map(k -> o("id", i(k, "id"), "slide", r.base + "img/ks" + s(k, "id") + ".png",
                        "time_end_utc", end(k), "goods", st(arr(k, "goods")).map(e -> strip(
                                brief(r, good(e.getAsJsonArray().get(0).getAsString()), e.getAsJsonArray().get(1).getAsString()), "id")).collect(toArray()))));
            case "GET api/home/seckill/goods": {
                JsonObject k = byId(list(seed, "seckill"), r.get("id"), "秒杀场次不存在");
                return paged(r, st(arr(k, "goods")).map(e -> brief(r, good(e.getAsJsonArray().get(0).getAsString()),
                        e.getAsJsonArray().get(1).getAsString())));
            }
            case "GET api/home/rank":
                return o("data", ranking());
            case "GET api/home/rank/html":
                return html("每周消费排行榜", ranking().stream().map(x -> "<p>" + s(x, "name") + "：" + s(x, "total") + "元</p>").collect(Collectors.joining()));
            case "GET api/html/buy":
                return html("购物须知", s(seed.getAsJsonObject("pages"), "buy"));
            case "GET api/wap/user/register":
                return html("注册", s(seed.getAsJsonObject("pages"), "register") + "<p>邀请码：" + r.get("code") + "</p>");
            case "GET page/notice/{}": {
                JsonObject n = byId(list(seed, "notices"), r.arg, "通知不存在");
                return html(s(n, "title"), "<p>" + s(n, "body") + "</p>");
            }
            case "GET page/goods/{}/info", "GET page/goods/{}/params": {
                JsonObject g = good(r.arg);
                String body = key.endsWith("info") ? "<p>" + s(g, "info") + "</p>" + photos(r, g)
                        : "<p>规格：" + s(g, "standard") + "</p><p>" + s(g, "params") + "</p>" + st(arr(g, "ext_price"))
                        .map(e -> "<p>" + s(e.getAsJsonObject(), "code") + "：￥" + s(e.getAsJsonObject(), "price") + "/"
                                + s(e.getAsJsonObject(), "unit") + "</p>").collect(Collectors.joining());
                return html(s(g, "title"), body);
            }
            case "GET page/order/{}": {
                JsonObject ord = orders.stream().filter(x -> s(x, "id").equals(r.arg)).findFirst().orElseThrow(() -> new Fail(404, "订单不存在"));
                return html("订单跟踪", "<p>订单号：" + s(ord, "pay_number") + "</p><p>状态：" + STATE[i(ord, "state")] + "</p>");
            }
            // ---- favourites ----
            case "GET api/collection":
                return paged(r, favs(me(r)).stream().map(id -> good("" + id)).map(g -> {
                    JsonObject x = brief(r, g, price(g));
                    x.addProperty("unit", s(ext(g, null), "unit"));
                    return x;
                }));
            case "POST api/collection": {
                int id = i(good(r.get("goods_id")), "id");
                Set<Integer> f = favs(me(r));
                boolean on = !f.remove(id) && f.add(id);
                return o("data", o("is_collection", on ? 1 : 0));
            }
            case "DELETE api/collection/{}": {
                Set<Integer> f = favs(me(r));
                if (!ids(r.arg).stream().map(Integer::valueOf).map(f::remove).reduce(false, Boolean::logicalOr))
                    throw new Fail(404, "收藏不存在");
                return ok("已取消收藏");
            }
            // ---- cart ----
            case "GET api/cart":
                return o("data", mine(carts, me(r)).filter(c -> !c.get("buy").getAsBoolean()).map(c -> cartRow(r, c)).collect(toArray()));
            case "POST api/cart": {
                JsonObject u = me(r), l = line(good(r.get("goods_id")), r.get("code"), r.num("number", 0));
                if (i(l, "number") < 1) throw new Fail(422, "商品数量至少为1");
                return o("data", cartRow(r, cart(u, l, r.get("type").equals("2"))));
            }
            case "PUT api/cart/{}": {
                JsonObject u = me(r);
                int n = r.num("number", 0);
                if (n < 1) throw new Fail(422, "商品数量至少为1");
                for (String id : ids(r.arg)) {
                    JsonObject c = find(carts, u, id);
                    c.addProperty("number", n);
                }
                return ok("修改成功");
            }
            case "DELETE api/cart/{}":
                removeAll(carts, me(r), r.arg);
                return ok("删除成功");
            // ---- orders ----
            case "GET api/order/preview": {
                JsonObject u = me(r);
                List<JsonObject> rows = ids(r.get("cart_id")).stream().map(id -> find(carts, u, id)).toList();
                if (rows.isEmpty()) throw new Fail(422, "请选择商品");
                BigDecimal total = total(rows);
                return o("data", o("price_total", money(total), "price_distribution", money(fee(total, 1)),
                        "address", mine(addresses, u).map(a -> strip(a, "user")).collect(toArray()),
                        "goods", rows.stream().map(c -> lineOut(r, c, true)).collect(toArray())));
            }
            case "POST api/order/create": {
                JsonObject u = me(r);
                List<JsonObject> rows = ids(r.get("cart_id")).stream().map(id -> find(carts, u, id)).toList();
                if (rows.isEmpty()) throw new Fail(422, "请选择商品");
                String type = r.get("pay_type");
                if (!type.equals("1") && !type.equals("2")) throw new Fail(422, "请选择配送方式");
                JsonObject addr = type.equals("2") ? null : find(addresses, u, r.get("address_id"));
                carts.removeAll(rows);
                JsonObject ord = order(u, addr, rows, r.get("remark"), now(), 1);
                for (JsonObject c : rows) goods.get(i(c, "goods")).addProperty("volume", i(goods.get(i(c, "goods")), "volume") + i(c, "number"));
                message(i(u, "id"), 1, "订单已提交，请尽快付款", s(ord, "id"), now());
                return o("message", "订单提交成功", "data", o("id", i(ord, "id"), "status", 1001, "price_total", s(ord, "price_total")));
            }
            case "GET api/order": {
                JsonObject u = me(r);
                String states = LIST_STATES[Math.max(0, Math.min(4, r.num("type", 0)))];
                return paged(r, mine(orders, u).filter(x -> states.contains(s(x, "state")))
                        .sorted(newestFirst())
                        .map(x -> o("id", i(x, "id"), "pay_number", s(x, "pay_number"), "price_total", s(x, "price_total"),
                                "post_url", r.base + "page/order/" + s(x, "id"), "action", action(x), "goods", lines(r, x))));
            }
            case "GET api/order/{}": {
                JsonObject x = find(orders, me(r), r.arg);
                return o("data", o("pay_number", s(x, "pay_number"), "create_time", time(x),
                        "distribution_type", i(x, "distribution_type"), "price_total", s(x, "price_total"),
                        "price_distribution", s(x, "price_distribution"), "action", action(x),
                        "address", o("name", s(x, "name"), "phone", s(x, "phone"), "address", s(x, "address")), "goods", lines(r, x)));
            }
            case "GET api/order/cancel/{}":
                return move(r, "1", 6, "订单已取消");
            case "GET api/order/receive/{}":
                return move(r, "3", 4, "已确认收货");
            case "DELETE api/order/delete/{}": {
                JsonObject x = find(orders, me(r), r.arg);
                if (!"46".contains(s(x, "state"))) throw new Fail(422, "该订单不能删除");
                orders.remove(x);
                return ok("订单已删除");
            }
            case "GET api/order/services/result":
                me(r);
                return o("data", seed.get("reasons"));
            case "POST api/order/services/create": {
                r.arg = r.get("id");
                int type = r.num("type", 0);
                if (type != 1 && type != 2) throw new Fail(422, "请选择退货或换货");
                byId(list(seed, "reasons"), r.get("result_id"), "请选择原因");
                JsonObject x = find(orders, me(r), r.arg);
                move(r, "234", 5, "");
                x.add("service", o("type", type, "result_id", r.get("result_id"), "desc", r.get("desc")));
                message(i(x, "user"), 1, (type == 1 ? "退货" : "换货") + "申请已提交", r.arg, now());
                return ok("申请已提交，请等待审核");
            }
            case "GET api/alipay/pay": {
                JsonObject x = payable(r);
                return o("data", o("data", "out_trade_no=" + s(x, "pay_number") + "&total_amount=" + s(x, "price_total")
                        + "&subject=" + s(x, "pay_number") + "&sign=stand-in"));
            }
            case "GET api/wxpay/pay": {
                JsonObject x = payable(r);
                // WeChat Pay issues prepayid from its unified order call and expects sign to be an
                // MD5 or HMAC-SHA256 digest of the sorted fields with the merchant key. Here
                // prepayid is "wx" plus the pay number, partnerid is fixed, and sign is the hex of
                // Java's hashCode of pay number plus total.
                return o("data", o("appid", s(seed, "wx_appid"), "partnerid", "stand-in", "prepayid", "wx" + s(x, "pay_number"),
                        "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()), "timestamp", now(),
                        "sign", Integer.toHexString((s(x, "pay_number") + s(x, "price_total")).hashCode())));
            }
            // ---- messages, points, feedback ----
            case "GET api/message": {
                JsonObject u = optUser(r);
                int uid = u == null ? 0 : i(u, "id");
                return paged(r, messages.stream().filter(m -> i(m, "user") == 0 || i(m, "user") == uid)
                        .sorted(newestFirst())
                        .map(m -> o("type", i(m, "type"), "title", s(m, "title"), "create_time", time(m),
                                "ext", i(m, "type") == 2 ? r.base + s(m, "ext") : s(m, "ext"))));
            }
            case "GET api/integral/checkin": {
                JsonObject u = me(r);
                if (s(u, "checkin").equals(LocalDate.now().toString())) throw new Fail(422, "今天已经签到过了");
                u.addProperty("checkin", LocalDate.now().toString());
                u.addProperty("integral", i(u, "integral") + i(seed, "checkin_points"));
                return ok("签到成功，积分+" + i(seed, "checkin_points"));
            }
            case "GET api/integral/goods":
                me(r);
                return paged(r, list(seed, "integral_goods").stream().map(g -> o("id", i(g, "id"), "title", s(g, "title"),
                        "icon", r.base + "img/i" + s(g, "id") + ".png", "price", s(g, "price"))));
            case "GET api/integral/history":
                return paged(r, mine(records, me(r)).sorted(newestFirst())
                        .map(x -> o("pay_number", s(x, "pay_number"), "goods_title", s(x, "goods_title"),
                                "goods_icon", r.base + "img/" + s(x, "goods_icon") + ".png", "price", s(x, "price"),
                                "created_at", time(x))));
            case "POST api/integral/exchange": {
                JsonObject u = me(r), g = integralGoods(r.get("goods_id"));
                String type = r.get("distribution_type");
                if (!type.equals("1") && !type.equals("2")) throw new Fail(422, "请选择配送方式");
                JsonObject addr = type.equals("1") ? find(addresses, u, r.get("address_id")) : null;
                int price = i(g, "price");
                if (i(u, "integral") < price) throw new Fail(422, "积分不足");
                u.addProperty("integral", i(u, "integral") - price);
                JsonObject record = record(u, g, now());
                if (addr != null) record.addProperty("address", s(addr, "address"));
                return ok("兑换成功，已扣除" + price + "积分");
            }
            case "POST api/home/feedback": {
                JsonObject u = me(r);
                if (r.get("content").trim().isEmpty() || r.num("type", 0) == 0) throw new Fail(422, "请填写反馈类型和内容");
                feedback.add(o("user", i(u, "id"), "type", r.get("type"), "content", r.get("content"), "images", r.files));
                return ok("反馈已提交，收到" + r.files + "张图片");
            }
            default:
                throw new Fail(404, "接口不存在：" + r.method + " " + r.path);
        }
    }

    // ---- users and sign-in ----

    private JsonObject newUser(String phone, String name, String icon, String udid, int from) {
        JsonObject u = o("id", next("user"), "telephone", phone, "name", name, "icon", icon, "udid", udid, "shop", "",
                "type", 0, "from", from, "integral", 0, "checkin", "");
        users.add(u);
        favourites.put(i(u, "id"), new LinkedHashSet<>());
        return u;
    }

    private JsonObject login(Req r, JsonObject u) {
        String token = "t" + Long.toHexString(random.nextLong());
        tokens.put(token, u);
        return o("data", o("token", token, "user", user(r, u)));
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail(422, "验证码错误");
        codes.remove(phone);
    }

    private JsonObject me(Req r) {
        JsonObject u = optUser(r);
        if (u == null) throw new Fail(403, "请先登录");
        return u;
    }

    private JsonObject optUser(Req r) {
        return tokens.get(r.get("token"));
    }

    private JsonObject user(Req r, JsonObject u) {
        JsonObject out = o("id", i(u, "id"), "name", s(u, "name"), "telephone", s(u, "telephone"), "icon", s(u, "icon"),
                "shop", s(u, "shop"), "type", i(u, "type"), "from", i(u, "from"), "integral", i(u, "integral"),
                "zt_info", seed.get("zt_info"));
        for (int k = 1; k <= 3; k++) {
            String states = LIST_STATES[k];
            out.addProperty(new String[]{"", "count_pay", "count_receiver", "count_service"}[k],
                    mine(orders, u).filter(x -> states.contains(s(x, "state"))).count());
        }
        out.addProperty("count_cart", mine(carts, u).filter(c -> !c.get("buy").getAsBoolean()).mapToInt(c -> i(c, "number")).sum());
        return out;
    }

    private Set<Integer> favs(JsonObject u) {
        return favourites.get(i(u, "id"));
    }

    // ---- addresses ----

    private JsonObject fields(Req r) {
        if (!r.get("phone").matches("1[0-9]{10}")) throw new Fail(422, "请正确填写手机号");
        return o("name", r.get("name"), "phone", r.get("phone"), "address", r.get("address"),
                "type", r.get("type").equals("2") ? "2" : "1");
    }

    private JsonObject address(JsonObject u, JsonObject f, int isDefault) {
        JsonObject a = o("id", next("address"), "user", i(u, "id"), "name", s(f, "name"), "phone", s(f, "phone"),
                "address", s(f, "address"), "type", s(f, "type"), "is_default", 0);
        addresses.add(a);
        if (isDefault == 1 || mine(addresses, u).count() == 1) setDefault(u, a);
        return a;
    }

    private void setDefault(JsonObject u, JsonObject a) {
        mine(addresses, u).forEach(x -> x.addProperty("is_default", x == a ? 1 : 0));
    }

    // ---- goods ----

    private JsonObject good(String id) {
        JsonObject g = id.matches("[0-9]+") ? goods.get(Integer.valueOf(id)) : null;
        if (g == null) throw new Fail(404, "商品不存在");
        return g;
    }

    /** The goods' price entry with this code (the first one for null). */
    private static JsonObject ext(JsonObject g, String code) {
        return st(arr(g, "ext_price")).map(JsonElement::getAsJsonObject)
                .filter(e -> code == null || s(e, "code").equals(code)).findFirst().orElseThrow(() -> new Fail(422, "商品规格不存在"));
    }

    private static String price(JsonObject g) {
        return s(ext(g, null), "price");
    }

    private String parentOf(int child) {
        return list(seed, "categories").stream().filter(c -> list(c, "child").stream().anyMatch(x -> i(x, "id") == child))
                .map(c -> s(c, "id")).findFirst().orElse("");
    }

    private JsonObject goodsRow(Req r, JsonObject g) {
        JsonObject row = brief(r, g, price(g));
        JsonArray seckill = new JsonArray();
        sessions().filter(k -> start(k) <= now() && st(arr(k, "goods"))
                .anyMatch(e -> e.getAsJsonArray().get(0).getAsInt() == i(g, "id"))).forEach(k -> seckill.add(i(k, "id")));
        row.add("seckill", seckill);
        row.add("ext_price", g.get("ext_price"));
        return row;
    }

    private static JsonObject brief(Req r, JsonObject g, String price) {
        return o("id", i(g, "id"), "title", s(g, "title"), "icon", r.base + "img/g" + s(g, "id") + ".png", "price_current", price);
    }

    private static String photos(Req r, JsonObject g) {
        StringBuilder b = new StringBuilder();
        for (int k = 1; k <= i(g, "photos"); k++) b.append("<img width=\"100%\" src=\"").append(r.base).append("img/g").append(s(g, "id")).append('_').append(k).append(".png\">");
        return b.toString();
    }

    /** Seckill sessions that have not ended, by start time. */
    private Stream<JsonObject> sessions() {
        return list(seed, "seckill").stream().filter(k -> end(k) > now()).sorted(Comparator.comparing(this::start));
    }

    private long start(JsonObject k) {
        return t0 + i(k, "start");
    }

    private long end(JsonObject k) {
        return t0 + i(k, "end");
    }

    private JsonObject home(Req r) {
        JsonObject d = o("img_rank", r.base + "img/rank.png", "mid_title", s(seed, "mid_title"),
                "goods", goods.values().stream().sorted(Comparator.comparing((JsonObject g) -> -i(g, "volume"))).limit(6)
                        .map(g -> brief(r, g, price(g))).collect(toArray()),
                "seckill", sessions().map(k -> o("icon", r.base + "img/k" + s(k, "id") + ".png", "time_start_utc", start(k),
                        "time_end_utc", end(k))).collect(toArray()));
        for (String slides : new String[]{"slide", "footer"}) {
            int[] n = {0};
            d.add(slides, list(seed, slides).stream().map(x -> o("type", i(x, "type"), "title", s(x, "title"),
                    "icon", r.base + "img/" + slides + ++n[0] + ".png", "ext", i(x, "type") == 1 ? r.base + s(x, "ext") : s(x, "ext"))).collect(toArray()));
        }
        seed.getAsJsonObject("slots").entrySet().forEach(e -> d.add(e.getKey(), ints(e.getValue()).stream()
                .map(id -> byId(list(seed, "topics"), "" + id, "专题不存在")).map(t -> o("id", i(t, "id"), "title", s(t, "title"),
                        "icon", r.base + "img/t" + s(t, "id") + e.getKey() + ".png", "slide", r.base + "img/ts" + s(t, "id") + ".png")).collect(toArray())));
        return d;
    }

    private List<JsonObject> ranking() {
        Map<JsonObject, BigDecimal> sum = new HashMap<>();
        orders.stream().filter(x -> "234".contains(s(x, "state")) && x.get("time").getAsLong() > now() - 7 * 86400)
                .forEach(x -> sum.merge(users.stream().filter(u -> i(u, "id") == i(x, "user")).findFirst().get(), money(s(x, "price_total")), BigDecimal::add));
        return sum.entrySet().stream().sorted(Map.Entry.<JsonObject, BigDecimal>comparingByValue().reversed())
                .map(e -> o("name", s(e.getKey(), "name").isEmpty() ? s(e.getKey(), "telephone").replaceAll("(...)....(....)", "$1****$2")
                        : s(e.getKey(), "name"), "total", money(e.getValue()))).toList();
    }

    // ---- cart and orders ----

    /** One goods line {goods, code, number, goods_title, goods_icon, goods_price_current, goods_unit}. */
    private JsonObject line(JsonObject g, String code, int number) {
        JsonObject e = ext(g, code);
        return o("goods", i(g, "id"), "code", code, "number", number, "goods_title", s(g, "title"),
                "goods_icon", "g" + s(g, "id"), "goods_price_current", s(e, "price"), "goods_unit", s(e, "unit"));
    }

    private JsonObject line(JsonArray seedLine) {
        return line(good(seedLine.get(0).getAsString()), seedLine.get(1).getAsString(), seedLine.get(2).getAsInt());
    }

    /** Adds a line to the cart; a plain add merges into the row of the same goods and code, buy-now gets its own hidden row. */
    private JsonObject cart(JsonObject u, JsonObject l, boolean buy) {
        Optional<JsonObject> same = buy ? Optional.empty() : mine(carts, u).filter(c -> !c.get("buy").getAsBoolean()
                && i(c, "goods") == i(l, "goods") && s(c, "code").equals(s(l, "code"))).findFirst();
        if (same.isPresent()) {
            same.get().addProperty("number", i(same.get(), "number") + i(l, "number"));
            return same.get();
        }
        l.addProperty("id", next("cart"));
        l.addProperty("user", i(u, "id"));
        l.addProperty("buy", buy);
        carts.add(l);
        return l;
    }

    private JsonObject cartRow(Req r, JsonObject c) {
        JsonObject row = lineOut(r, c, true);
        row.addProperty("id", i(c, "id"));
        return row;
    }

    private static JsonObject lineOut(Req r, JsonObject l, boolean unit) {
        JsonObject out = o("goods_title", s(l, "goods_title"), "goods_icon", r.base + "img/" + s(l, "goods_icon") + ".png",
                "goods_price_current", s(l, "goods_price_current"), "number", i(l, "number"));
        if (unit) out.addProperty("goods_unit", s(l, "goods_unit"));
        return out;
    }

    private JsonArray lines(Req r, JsonObject order) {
        return list(order, "goods").stream().map(l -> lineOut(r, l, false)).collect(toArray());
    }

    private static BigDecimal total(List<JsonObject> lines) {
        return lines.stream().map(l -> money(s(l, "goods_price_current")).multiply(BigDecimal.valueOf(i(l, "number"))))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private BigDecimal fee(BigDecimal total, int type) {
        JsonObject shipping = seed.getAsJsonObject("shipping");
        return type == 1 && total.compareTo(money(s(shipping, "free_over"))) < 0 ? money(s(shipping, "fee")) : BigDecimal.ZERO;
    }

    /** Makes an order; a null address means pickup at the store. */
    private JsonObject order(JsonObject u, JsonObject addr, List<JsonObject> lines, String remark, long time, int state) {
        int id = next("order"), type = addr == null ? 2 : 1;
        JsonObject zt = seed.getAsJsonObject("zt_info");
        BigDecimal total = total(lines), fee = fee(total, type);
        JsonObject x = o("id", id, "user", i(u, "id"), "state", state, "time", time, "remark", remark,
                "pay_number", String.format("ZH%1$tY%1$tm%1$td%2$05d", new Date(time * 1000), id), "distribution_type", type,
                "name", addr == null ? s(zt, "name") : s(addr, "name"), "phone", addr == null ? s(zt, "kf_tel") : s(addr, "phone"),
                "address", addr == null ? s(zt, "address") : s(addr, "address"),
                "price_distribution", money(fee), "price_total", money(total.add(fee)), "goods", lines.stream().map(l -> strip(l, "id", "user", "buy")).collect(toArray()));
        orders.add(x);
        return x;
    }

    private static JsonObject action(JsonObject x) {
        return o("status_str", STATE[i(x, "state")], "action", ACTION[i(x, "state")]);
    }

    /** Moves the user's order r.arg from one of the states in from to state to. */
    private JsonObject move(Req r, String from, int to, String message) {
        JsonObject x = find(orders, me(r), r.arg);
        if (!from.contains(s(x, "state"))) throw new Fail(422, "订单当前状态为" + STATE[i(x, "state")] + "，不能进行此操作");
        x.addProperty("state", to);
        return ok(message);
    }

    private JsonObject payable(Req r) {
        r.arg = r.get("id");
        JsonObject x = find(orders, me(r), r.arg);
        if (i(x, "state") != 1) throw new Fail(422, "该订单无需支付");
        return x;
    }

    private void message(int user, int type, String title, String ext, long time) {
        messages.add(o("user", user, "type", type, "title", title, "ext", ext, "time", time));
    }

    // ---- points ----

    private JsonObject integralGoods(String id) {
        return byId(list(seed, "integral_goods"), id, "商品不存在");
    }

    private JsonObject record(JsonObject u, JsonObject g, long time) {
        int id = next("record");
        JsonObject x = o("id", id, "user", i(u, "id"), "pay_number", String.format("JF%1$tY%1$tm%1$td%2$05d", new Date(time * 1000), id),
                "goods_title", s(g, "title"), "goods_icon", "i" + s(g, "id"), "price", s(g, "price"), "time", time);
        records.add(x);
        return x;
    }

    // ---- pages and images ----

    private static Raw html(String title, String body) {
        return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(UTF_8));
    }

    /** A 64x64 square in a colour made from the image's name. */
    private static Raw png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw("image/png", out.toByteArray());
    }

    // ---- small helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(JsonObject x) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(x.get("time").getAsLong() * 1000));
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject x) -> -x.get("time").getAsLong());
    }

    private static BigDecimal money(String s) {
        return new BigDecimal(s);
    }

    private static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private int next(String kind) {
        return seq.merge(kind, 1, Integer::sum);
    }

    private static JsonObject ok(String message) {
        return o("message", message);
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2)
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    /** A copy without the given keys. */
    private static JsonObject strip(JsonObject x, String... keys) {
        JsonObject c = x.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int i(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static Stream<JsonElement> st(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false);
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        return st(arr(o, k)).map(JsonElement::getAsJsonObject).toList();
    }

    private static Set<Integer> ints(JsonElement a) {
        Set<Integer> s = new LinkedHashSet<>();
        if (a != null) a.getAsJsonArray().forEach(e -> s.add(e.getAsInt()));
        return s;
    }

    private static List<String> ids(String commaList) {
        return Arrays.stream(commaList.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    private static JsonObject byId(List<JsonObject> l, String id, String missing) {
        return l.stream().filter(x -> s(x, "id").equals(id)).findFirst().orElseThrow(() -> new Fail(404, missing));
    }

    private static Stream<JsonObject> mine(List<JsonObject> l, JsonObject u) {
        return l.stream().filter(x -> i(x, "user") == i(u, "id"));
    }

    /** The user's item with this id, or 404. */
    private static JsonObject find(List<JsonObject> l, JsonObject u, String id) {
        return mine(l, u).filter(x -> s(x, "id").equals(id)).findFirst().orElseThrow(() -> new Fail(404, "记录不存在"));
    }

    /** Removes the user's items named in a comma list; 404 when none matched. */
    private static void removeAll(List<JsonObject> l, JsonObject u, String commaList) {
        List<JsonObject> gone = ids(commaList).stream().flatMap(id -> mine(l, u).filter(x -> s(x, "id").equals(id))).toList();
        if (gone.isEmpty()) throw new Fail(404, "记录不存在");
        l.removeAll(gone);
    }

    private static Collector<JsonElement, JsonArray, JsonArray> toArray() {
        return Collector.of(JsonArray::new, JsonArray::add, (a, b) -> {
            a.addAll(b);
            return a;
        });
    }

    /** One page of items: {data, meta.pagination.total_pages}; page and row default to 1 and 12. */
    private static JsonObject paged(Req r, Stream<? extends JsonElement> items) {
        List<? extends JsonElement> all = items.toList();
        int row = Math.max(1, r.num("row", 12)), page = Math.max(1, r.num("page", 1));
        JsonArray data = all.stream().skip((long) (page - 1) * row).limit(row).collect(toArray());
        return o("data", data, "meta", o("pagination", o("total_pages", (all.size() + row - 1) / row)));
    }
}
