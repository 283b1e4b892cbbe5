// Backend replacement: a stand-in for the app's real server (in memory, HTTP on 127.0.0.1), written from the app's calls.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Answers {code, msg, result}: code 0 success, 1 refusal (msg says why). Params: query string and form body (UTF-8).
 * Order status: 1 dispatching, 2 driver assigned, 3 awaiting check-in, 4 loading (checked in), 5 delivering,
 *   6 delivered, awaiting payment, 7 paid (completed, to rate), 8 cancelled. Cancel is allowed for 1..6.
 * Order list tabs (getOrderList type): 0 all, 1 under way (1..5), 2 awaiting payment (6), 3 completed (7).
 * Vouchers: is_effective 1 usable, 0 used or expired; getMyVoucherInfo(type) lists those with is_effective == type.
 * Wallet entries wd_type: 1 recharge (with bonus), 2 waybill payment (wallet share), 5 reward moved to the wallet.
 * Java API (tests and the start example only): start(port) / url() / stop(); issuedCode(phone); userIdOf(phone);
 *   orderIds(userId); driverTakes(orderId) -> chat payload JSON (EaseMobMsgModel, type 1); driverArrives(orderId) -> 4;
 *   driverDelivers(orderId) -> 6; setOrderStatus(orderId, status); confirmWxPay(prepayId, trade no, orderId or userId);
 *   setBalance(userId, money); addVoucher(userId, money, name, validDays); addReward(userId, friendPhone, kind 1 invite /
 *   2 first order, money); addRelationRequest(mainPhone, subPhone); setShipperVersion(name, force);
 *   addHomePopUp(type, popUrl, detailUrl); setTrafficControl(cityCode, html); setAppPopUrl(url).
 */
public class BackendServer {
    interface Api { Object call(Map<String, String> p); }

    static class User { String id, phone; BigDecimal wallet = BigDecimal.ZERO, reward = BigDecimal.ZERO;
        List<Object[]> entries = new ArrayList<>(); List<Msg> msgs = new ArrayList<>();
        List<Route> routes = new ArrayList<>(); List<Reward> rewards = new ArrayList<>(); }
    static class Order { String id, number, userId, type, execute, km, remarks, sendTime, checkTime = "", overTime = "",
        payTime = "", voucherId, driverId = "", driverName = "", driverHead = "", driverPhone = "", driverCar = "",
        driverLat, driverLng, commentText; String[] car; BigDecimal amount, discount = BigDecimal.ZERO;
        int carry, photo, explosive, fragile, status = 1, level; long created; List<String> labels, photos = new ArrayList<>();
        List<Map<String, Object>> lines; }
    static class Voucher { String id, userId, name, start, end; BigDecimal money; boolean used; }
    static class Msg { int type, status; String title, content, needId, useCarTime = "", start = "", end = ""; long time; }
    static class Relation { String id, mainId, subId; int status = 1; Msg msg; }
    static class Route { String id, name; List<Map<String, Object>> lines; }
    static class Reward { String phone, time; int kind; BigDecimal money; }
    static class Pay { String prepayId, tradeNo, userId, orderId, voucherId; boolean recharge, walletFirst, done;
        BigDecimal money, bonus; }

    private static final String[] STATUS = {"", "派单中", "派单成功", "待签到", "备货中", "配送中", "待支付", "已完成", "已取消"};
    // carId, car_type, car_load, car_volume, car_charge (per km beyond the start), car_start_price, car_start_kilometers
    private static final String[][] CARS = {
            {"1", "小面包车", "0.8吨", "2.4立方", "3.00", "30.00", "5"},
            {"2", "中面包车", "1.5吨", "4.5立方", "4.00", "50.00", "5"},
            {"3", "小货车", "2.0吨", "8.0立方", "5.00", "80.00", "5"}};
    // title, content, money, bonus
    private static final String[][] TIERS = {
            {"充100元", "送10元", "100", "10"}, {"充200元", "送30元", "200", "30"}, {"充500元", "送100元", "500", "100"}};
    private static final String[][] LABELS = {
            {"5", "准时到达", "服务热情", "装卸细心", "车辆整洁"}, {"4", "准时到达", "态度较好", "操作规范"},
            {"3", "服务一般", "到达稍慢", "沟通一般"}, {"2", "迟到", "态度较差", "货物有损"},
            {"1", "严重迟到", "态度恶劣", "货物损坏"}};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final String APPID = "wx00backend00000";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random rnd = new Random();
    private final Map<String, Api> api = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    private final Map<String, Relation> relations = new LinkedHashMap<>();
    private final List<Pay> pays = new ArrayList<>();
    private final List<Object> popUps = new ArrayList<>();
    private final Map<String, String> traffic = new HashMap<>();
    private String versionName = "1.0", appPopUrl = "";
    private boolean forceUpdate;
    private long seq = 1000;
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer() {
        routesUser();
        routesOrder();
        routesMoney();
        routesSocial();
    }

    // ---- lifecycle ----

    public synchronized BackendServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = params(ex);
            Api a = api.get(path);
            if (a != null) {
                Object r;
                synchronized (this) { r = a.call(p); }
                out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("page/")) {
                type = "text/html;charset=utf-8";
                out = page(path.substring(5), p).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("img/")) {
                type = "image/png";
                out = PNG;
            } else if (path.startsWith("download/")) {
                type = "application/vnd.android.package-archive";
                out = ("apk " + versionName).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = gson.toJson(m("code", 404, "msg", "接口不存在：" + path, "result", null)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(m("code", 500, "msg", "服务器错误", "result", null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (b.size() > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))) parse(b.toString("UTF-8"), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private String page(String name, Map<String, String> p) {
        String title, body;
        switch (name) {
            case "userAgreement": title = "用户使用协议"; body = "使用本应用即表示您同意本协议。"; break;
            case "rechargeAgreement": title = "充值协议"; body = "充值金额存入钱包，可用于支付运费。"; break;
            case "aboutus": title = "关于我们"; body = "当前版本：" + s(p.get("versionName")); break;
            case "invite": title = "邀请好友"; body = "邀请人：" + s(p.get("userid")); break;
            case "chargeClause":
                title = "收费标准";
                StringBuilder b = new StringBuilder();
                for (String[] c : CARS) b.append("<p>").append(c[1]).append("：起步价").append(c[5]).append("元（")
                        .append(c[6]).append("公里内），超出每公里").append(c[4]).append("元</p>");
                body = b.toString();
                break;
            default: title = name; body = "";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
    }

    // ---- helpers ----

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Object ok(Object result) { return m("code", 0, "msg", "成功", "result", result); }

    private static Object fail(String msg) { return m("code", 1, "msg", msg, "result", null); }

    private static String s(Object o) { return o == null ? "" : o.toString().trim(); }

    private static int num(Map<String, String> p, String k, int def) {
        try { return Integer.parseInt(s(p.get(k))); } catch (NumberFormatException e) { return def; }
    }

    private static BigDecimal dec(String v) {
        try { return new BigDecimal(v.trim()); } catch (RuntimeException e) { return null; }
    }

    private static String fmt(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String day(long offsetDays) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    private String id() { return String.valueOf(++seq); }

    private String base() { return url(); }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        long size = Math.max(1, num(p, "pageSize", 10)), from = (Math.max(1, num(p, "page", 1)) - 1) * size;
        if (from >= l.size()) return new ArrayList<>();
        return new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + size)));
    }

    private static <T> List<T> newestFirst(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    private User user(Map<String, String> p, String key) { return users.get(s(p.get(key))); }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private String[] car(String id) {
        for (String[] c : CARS) if (c[0].equals(id)) return c;
        return null;
    }

    private List<Map<String, Object>> lines(String json) {
        try {
            List<?> l = gson.fromJson(json, List.class);
            if (l == null || l.isEmpty()) return null;
            List<Map<String, Object>> r = new ArrayList<>();
            for (Object o : l) {
                Map<?, ?> a = (Map<?, ?>) o;
                Object il = a.get("isLocation");
                Double.parseDouble(s(a.get("latitude")));
                Double.parseDouble(s(a.get("longitude")));
                r.add(m("isLocation", il instanceof Number ? ((Number) il).intValue() : il == null ? 0 : Integer.parseInt(s(il)),
                        "address", s(a.get("address")), "addressDetail", s(a.get("addressDetail")),
                        "longitude", s(a.get("longitude")), "latitude", s(a.get("latitude")),
                        "userName", s(a.get("userName")), "phone", s(a.get("phone"))));
            }
            return r;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void entry(User u, int type, BigDecimal money, String number) {
        u.entries.add(new Object[]{type, fmt(money), number, now()});
    }

    private void message(User u, int type, int status, String title, String content, String needId, Order o) {
        Msg g = new Msg();
        g.type = type; g.status = status; g.title = title; g.content = content; g.needId = needId;
        g.time = System.currentTimeMillis();
        if (o != null) { g.useCarTime = o.execute; g.start = addr(o, true); g.end = addr(o, false); }
        u.msgs.add(g);
    }

    private static String addr(Order o, boolean first) {
        return s(o.lines.get(first ? 0 : o.lines.size() - 1).get("address"));
    }

    private static String lineField(Order o, boolean first, String k) {
        return s(o.lines.get(first ? 0 : o.lines.size() - 1).get(k));
    }

    private List<Order> ordersOf(String userId) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId.equals(userId)) r.add(o);
        return newestFirst(r);
    }

    // ---- users, config, home ----

    private void routesUser() {
        api.put("getInitConfig", p -> ok(m("inviteFriendsOwner", base() + "page/invite", "appicon", base() + "img/appicon.png",
                "chargeClause", base() + "page/chargeClause", "shipperaboutus", base() + "page/aboutus",
                "shipperDownload", base() + "download/autoupdateowner.apk", "userAgreement", base() + "page/userAgreement",
                "rechargeAgreement", base() + "page/rechargeAgreement",
                "shipperVersionUpdateDesc", "版本" + versionName + "：\\n1. 修复已知问题\\n2. 优化使用体验",
                "shipperVersionName", versionName, "shipperVersion", versionName, "shipperisForceUpdate", forceUpdate ? "1" : "0")));
        api.put("getVerificationCode", p -> {
            String phone = s(p.get("phone"));
            if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
            String code = String.valueOf(1000 + rnd.nextInt(9000));
            codes.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + ": " + code);
            return ok("");
        });
        api.put("codeLogin", p -> {
            String phone = s(p.get("phone")), issued = codes.get(phone);
            if (issued == null) return fail("请先获取验证码");
            if (!issued.equals(s(p.get("code")))) return fail("验证码错误");
            codes.remove(phone);
            User u = byPhone(phone);
            if (u == null) {
                u = new User();
                u.id = id();
                u.phone = phone;
                users.put(u.id, u);
            }
            return ok(userInfo(u));
        });
        api.put("shipper/getUserInfo", p -> {
            User u = user(p, "userId");
            return u == null ? fail("用户不存在") : ok(userInfo(u));
        });
        api.put("getCarType", p -> {
            List<Object> l = new ArrayList<>();
            for (String[] c : CARS)
                l.add(m("carId", Integer.parseInt(c[0]), "car_type", c[1], "car_load", c[2], "car_volume", c[3], "car_charge", c[4],
                        "car_start_price", c[5], "car_url", base() + "img/car" + c[0] + ".png", "car_start_kilometers", c[6]));
            return ok(l);
        });
        api.put("getHomePopUp", p -> ok(new ArrayList<>(popUps)));
        api.put("shipper/sendOrderCheck", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            List<Order> l = ordersOf(u.id);
            for (Order o : l) if (o.status == 6) return ok(m("style", 1, "content", "您有一笔运单尚未支付，请先完成支付", "orderId", o.id));
            for (Order o : l) if (o.status == 1) return ok(m("style", 2, "content", "您有一笔运单正在派单中，请稍候", "orderId", o.id));
            String html = traffic.get(s(p.get("cityCode")));
            return ok(m("style", html == null ? 0 : 5, "content", s(html), "orderId", ""));
        });
    }

    private Map<String, Object> userInfo(User u) {
        return m("userId", u.id, "user_phone", u.phone, "user_head_url", base() + "img/head.png",
                "user_hide_phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7),
                "user_name", "货主" + u.phone.substring(7), "user_driver_wallet", fmt(u.wallet), "appPopUrl", appPopUrl);
    }

    // ---- orders, routes, comments ----

    private void routesOrder() {
        api.put("sendOrder", p -> {
            User u = user(p, "sendUserId");
            if (u == null) return fail("请先登录");
            List<Map<String, Object>> l = lines(p.get("addressesStr"));
            if (l == null || l.size() < 2) return fail("请完善起点和终点信息");
            String[] c = car(s(p.get("carTypeId")));
            if (c == null) return fail("请选择车型");
            BigDecimal amount = dec(s(p.get("waybillAmount")));
            if (amount == null || amount.signum() <= 0) return fail("运费金额有误");
            Order o = new Order();
            o.id = id();
            o.number = "YD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
            o.userId = u.id;
            o.type = "1".equals(s(p.get("type"))) ? "1" : "0";
            o.sendTime = now();
            o.execute = s(p.get("orderExecute")).isEmpty() ? o.sendTime : s(p.get("orderExecute"));
            o.km = s(p.get("estimatedKilometres"));
            o.remarks = s(p.get("remarks"));
            o.car = c;
            o.amount = amount;
            o.carry = num(p, "isCarry", 1);
            o.photo = num(p, "isPhotoReceipt", 1);
            o.explosive = num(p, "isExplosives", 1);
            o.fragile = num(p, "isFagile", 1);
            o.lines = l;
            o.driverLat = lineField(o, true, "latitude");
            o.driverLng = lineField(o, true, "longitude");
            o.created = System.currentTimeMillis();
            orders.put(o.id, o);
            return ok(o.id);
        });
        api.put("canleOrder", p -> {
            Order o = orders.get(s(p.get("orderId")));
            String uid = s(p.get("userId"));
            if (o == null || !uid.isEmpty() && !uid.equals(o.userId)) return fail("运单不存在");
            if (o.status == 7) return fail("运单已支付，不能取消");
            if (o.status == 8) return fail("运单已取消");
            o.status = 8;
            return ok("");
        });
        api.put("getAroundCar", p -> {
            Order o = orders.get(s(p.get("orderId")));
            if (o == null) return fail("运单不存在");
            double lat = Double.parseDouble(lineField(o, true, "latitude")), lng = Double.parseDouble(lineField(o, true, "longitude"));
            Random r = new Random(o.id.hashCode());
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < 3; i++)
                l.add(m("longitude", String.format(Locale.ROOT, "%.6f", lng + (r.nextDouble() - 0.5) / 50),
                        "latitude", String.format(Locale.ROOT, "%.6f", lat + (r.nextDouble() - 0.5) / 50)));
            return ok(l);
        });
        api.put("shipper/getOrderInfoById", p -> {
            Order o = orders.get(s(p.get("orderId")));
            return o == null ? fail("运单不存在") : ok(orderInfo(o));
        });
        api.put("shipper/getOrderList", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            int tab = num(p, "type", 0);
            List<Object> l = new ArrayList<>();
            for (Order o : ordersOf(u.id)) {
                if (tab == 1 && o.status > 5 || tab == 2 && o.status != 6 || tab == 3 && o.status != 7) continue;
                l.add(m("order_execute", o.execute, "order_start_address", addr(o, true),
                        "order_start_detail_address", lineField(o, true, "addressDetail"),
                        "order_start_latitude", lineField(o, true, "latitude"), "order_start_longitude", lineField(o, true, "longitude"),
                        "order_waybill_amount", fmt(o.amount), "order_status", String.valueOf(o.status),
                        "order_end_address", addr(o, false), "order_end_detail_address", lineField(o, false, "addressDetail"),
                        "order_end_latitude", lineField(o, false, "latitude"), "order_end_longitude", lineField(o, false, "longitude"),
                        "orderId", o.id, "driverLongitude", o.driverLng, "driverLatitude", o.driverLat,
                        "orderStatusName", STATUS[o.status], "isCanle", o.status < 7 ? 0 : 1));
            }
            return ok(page(l, p));
        });
        api.put("getUserRoute", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            List<Object> l = new ArrayList<>();
            for (Route r : u.routes) l.add(m("addresses", r.lines, "urId", r.id, "urName", r.name));
            return ok(l);
        });
        api.put("addUserRoute", p -> saveRoute(p, false));
        api.put("updateUserRoute", p -> saveRoute(p, true));
        api.put("delUserRoute", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            Route r = route(u, s(p.get("urId")));
            if (r == null) return fail("路线不存在");
            u.routes.remove(r);
            return ok("");
        });
        api.put("getDriverCommentLabel", p -> {
            List<Object> l = new ArrayList<>();
            for (String[] g : LABELS) {
                List<Object> in = new ArrayList<>();
                for (int i = 1; i < g.length; i++) in.add(m("content", g[i], "id", g[0] + i));
                l.add(m("level", g[0], "list", in));
            }
            return ok(l);
        });
        api.put("driverComment", p -> {
            Order o = orders.get(s(p.get("orderId")));
            if (o == null) return fail("运单不存在");
            if (o.status != 7) return fail("运单完成后才能评价");
            if (o.labels != null) return fail("该运单已评价");
            int level = num(p, "starLevel", 0);
            if (level < 1 || level > 5) return fail("请选择评分");
            o.level = level;
            o.commentText = s(p.get("content"));
            o.labels = new ArrayList<>();
            for (String t : s(p.get("labelId")).split(",")) if (!t.trim().isEmpty()) o.labels.add(t.trim());
            return ok("");
        });
        api.put("getDriverCommentByOrderId", p -> {
            Order o = orders.get(s(p.get("orderId")));
            if (o == null) return fail("运单不存在");
            if (o.labels == null) return fail("该运单尚未评价");
            return ok(m("level", o.level, "content", o.commentText, "list", o.labels));
        });
    }

    private Route route(User u, String id) {
        for (Route r : u.routes) if (r.id.equals(id)) return r;
        return null;
    }

    private Object saveRoute(Map<String, String> p, boolean update) {
        User u = user(p, "userId");
        if (u == null) return fail("请先登录");
        Route r = update ? route(u, s(p.get("urId"))) : new Route();
        if (r == null) return fail("路线不存在");
        List<Map<String, Object>> l = lines(p.get("addressesStr"));
        if (l == null) return fail("请添加路线地址");
        if (s(p.get("urName")).isEmpty()) return fail("请输入线路名称");
        r.lines = l;
        r.name = s(p.get("urName"));
        if (!update) { r.id = id(); u.routes.add(r); }
        return ok(r.id);
    }

    private Map<String, Object> orderInfo(Order o) {
        Voucher v = o.status == 7 ? vouchers.get(s(o.voucherId)) : best(o);
        BigDecimal discount = o.status == 7 ? o.discount : v == null ? BigDecimal.ZERO : v.money.min(o.amount);
        List<Object> vs = new ArrayList<>();
        if (v != null) vs.add(m("vid", v.id, "vMoney", fmt(v.money)));
        String[] c = o.car;
        return m("order_number", o.number, "order_type", o.type, "order_driver_id", o.driverId, "order_execute", o.execute,
                "order_waybill_amount", fmt(o.amount), "order_estimated_kilometres", o.km, "car_charge", c[4],
                "car_start_price", c[5], "car_start_kilometers", c[6], "car_url", base() + "img/car" + c[0] + ".png",
                "car_volume", c[3], "car_load", c[2], "order_is_carry", o.carry, "order_is_explosives", o.explosive,
                "order_is_fragile", o.fragile, "order_status", o.status, "driverName", o.driverName, "driverHeadUrl", o.driverHead,
                "driverPhone", o.driverPhone, "driverCarNumber", o.driverCar, "orderId", o.id,
                "order_pay_status", o.status == 7 ? "1" : "0", "car_type", c[1], "order_check_time", o.checkTime,
                "order_over_time", o.overTime, "order_pay_time", o.payTime, "order_remarks", o.remarks,
                "driverLongitude", o.driverLng, "driverLatitude", o.driverLat, "order_is_photo_receipt", o.photo,
                "car_type_id", Integer.parseInt(c[0]), "sendOrderTime", o.sendTime, "isNoComment", o.labels == null ? 0 : 1,
                "discountMoney", fmt(discount), "order_start_latitude", lineField(o, true, "latitude"),
                "order_start_longitude", lineField(o, true, "longitude"), "addresses", o.lines, "photos", o.photos, "vouchers", vs);
    }

    // ---- vouchers, wallet, payments ----

    private static boolean usable(Voucher v) { return !v.used && day(0).compareTo(v.end) <= 0; }

    private Voucher best(Order o) {
        Voucher b = null;
        if (o.status > 6) return null;
        for (Voucher v : vouchers.values())
            if (v.userId.equals(o.userId) && usable(v) && v.money.compareTo(o.amount) <= 0 && (b == null || v.money.compareTo(b.money) > 0)) b = v;
        return b;
    }

    private Map<String, Object> voucherInfo(Voucher v) {
        return m("is_effective", usable(v) ? 1 : 0, "v_type", 1, "id", v.id, "v_name", v.name, "v_money", fmt(v.money),
                "v_discount", "0", "v_maxmoney", fmt(v.money), "v_starttime", v.start, "v_endtime", v.end,
                "is_effective_name", usable(v) ? "未使用" : v.used ? "已使用" : "已过期", "source", v.name);
    }

    private String payable(User u, Order o) {
        if (u == null) return "请先登录";
        if (o == null || !o.userId.equals(u.id)) return "运单不存在";
        if (o.status == 7) return "运单已支付";
        if (o.status == 8) return "运单已取消";
        return o.status < 6 ? "运单尚未送达，暂不能支付" : null;
    }

    private String voucherError(User u, String id) {
        if (id.isEmpty()) return null;
        Voucher v = vouchers.get(id);
        return v == null || !v.userId.equals(u.id) || !usable(v) ? "代金券不可用" : null;
    }

    private BigDecimal due(Order o, Voucher v) {
        return v == null ? o.amount : o.amount.subtract(v.money).max(BigDecimal.ZERO);
    }

    private void paid(Order o, Voucher v) {
        o.status = 7;
        o.payTime = now();
        if (v != null) { v.used = true; o.voucherId = v.id; o.discount = v.money.min(o.amount); }
    }

    private void routesMoney() {
        api.put("getAppropriateVoucher", p -> {
            Order o = orders.get(s(p.get("orderId")));
            if (o == null) return fail("运单不存在");
            Voucher v = best(o);
            return ok(v == null ? null : m("id", v.id, "v_name", v.name, "v_type", "1", "v_money", fmt(v.money),
                    "v_starttime", v.start, "v_endtime", v.end));
        });
        api.put("shipper/getMyVoucherInfo", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            int type = num(p, "type", 0);
            List<Object> l = new ArrayList<>();
            for (Voucher v : newestFirst(new ArrayList<>(vouchers.values())))
                if (v.userId.equals(u.id) && (usable(v) ? 1 : 0) == type) l.add(voucherInfo(v));
            return ok(page(l, p));
        });
        api.put("shipper/getVoucherInfoById", p -> {
            Voucher v = vouchers.get(s(p.get("id")));
            if (v == null) return fail("代金券不存在");
            Map<String, Object> r = voucherInfo(v);
            r.put("v_discount", 0);
            r.put("v_type", "1");
            return ok(r);
        });
        api.put("getShipperWallet", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            StringBuilder a = new StringBuilder();
            for (String[] t : TIERS) a.append(a.length() == 0 ? "" : "，").append(t[0]).append(t[1]);
            return ok(m("money", fmt(u.wallet), "activities", a.toString()));
        });
        api.put("balancePayOrder", p -> {
            User u = user(p, "userId");
            Order o = orders.get(s(p.get("orderId")));
            String vid = s(p.get("voucherId")), err = payable(u, o);
            if (err == null) err = voucherError(u, vid);
            if (err != null) return fail(err);
            Voucher v = vouchers.get(vid);
            BigDecimal due = due(o, v);
            if (u.wallet.compareTo(due) < 0) return fail("钱包余额不足，请先充值");
            u.wallet = u.wallet.subtract(due);
            entry(u, 2, due, o.number);
            paid(o, v);
            return ok("");
        });
        api.put("shipperApp/wxPayOrder2App", p -> {
            User u = user(p, "userId");
            Order o = orders.get(s(p.get("orderId")));
            String vid = s(p.get("voucherId")), err = payable(u, o);
            if (err == null) err = voucherError(u, vid);
            if (err != null) return fail(err);
            Pay pay = newPay(u, due(o, vouchers.get(vid)));
            pay.orderId = o.id;
            pay.voucherId = vid;
            pay.walletFirst = "0".equals(s(p.get("type")));
            return ok(payReq(pay));
        });
        api.put("shipperApp/wxRecharge2App", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            BigDecimal money = dec(s(p.get("money")));
            if (money == null || money.signum() <= 0) return fail("充值金额有误");
            Pay pay = newPay(u, money);
            pay.recharge = true;
            pay.bonus = BigDecimal.ZERO;
            for (String[] t : TIERS) if (new BigDecimal(t[2]).compareTo(money) == 0) pay.bonus = new BigDecimal(t[3]);
            return ok(payReq(pay));
        });
        api.put("getRechargeActivities", p -> {
            List<Object> l = new ArrayList<>();
            for (String[] t : TIERS) l.add(m("content", t[1], "money", t[2], "title", t[0]));
            return ok(m("a_img_url", base() + "img/recharge.png", "id", 1, "list", l));
        });
        api.put("getWalletDetails2Shipper", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            List<Object> l = new ArrayList<>();
            for (Object[] e : newestFirst(u.entries)) l.add(m("wd_type", e[0], "wd_money", e[1], "wd_order_number", e[2], "create_time", e[3]));
            return ok(page(l, p));
        });
    }

    private Pay newPay(User u, BigDecimal money) {
        Pay pay = new Pay();
        pay.userId = u.id;
        pay.money = money;
        pay.tradeNo = "T" + System.currentTimeMillis() + id();
        pay.prepayId = "wx" + pay.tradeNo;
        pays.add(pay);
        return pay;
    }

    private Map<String, Object> payReq(Pay pay) {
        String nonce = Long.toHexString(rnd.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000), sign;
        String text = "appid=" + APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000001&prepayid="
                + pay.prepayId + "&timestamp=" + ts + "&key=backend";
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            sign = b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return m("appid", APPID, "packageStr", "Sign=WXPay", "noncestr", nonce, "partnerid", "1900000001",
                "prepayid", pay.prepayId, "timestamp", ts, "sign", sign);
    }

    // ---- rewards, messages, relations ----

    private void routesSocial() {
        api.put("getMyReward", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            BigDecimal invite = BigDecimal.ZERO, first = BigDecimal.ZERO;
            List<Object> l = new ArrayList<>();
            for (Reward r : newestFirst(u.rewards)) {
                if (r.kind == 1) invite = invite.add(r.money); else first = first.add(r.money);
                l.add(m("userPhone", r.phone, "showType", rewardName(r), "money", fmt(r.money)));
            }
            return ok(m("isFristInvite", u.rewards.isEmpty() ? 0 : 1, "rewardBalance", fmt(u.reward), "inviteMoney", fmt(invite),
                    "firstOrderMoney", fmt(first), "list", l));
        });
        api.put("getMyRewardDetail", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            List<Object> l = new ArrayList<>();
            for (Reward r : newestFirst(u.rewards))
                l.add(m("userPhone", r.phone, "showType", rewardName(r), "money", fmt(r.money), "rewardTime", r.time));
            return ok(page(l, p));
        });
        api.put("reward2wallet", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            if (u.reward.signum() <= 0) return fail("暂无可转入钱包的奖励");
            u.wallet = u.wallet.add(u.reward);
            entry(u, 5, u.reward, "");
            u.reward = BigDecimal.ZERO;
            return ok("");
        });
        api.put("shipper/getMyMessage", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            List<Object> l = new ArrayList<>();
            for (Msg g : newestFirst(u.msgs))
                l.add(m("status", g.status, "type", g.type, "title", g.title, "content", g.content, "needId", g.needId,
                        "time", String.valueOf(g.time), "useCarTime", g.useCarTime, "startAddress", g.start, "endAddress", g.end));
            return ok(page(l, p));
        });
        api.put("shipper/agreeRelation", p -> answer(p, true));
        api.put("shipper/refuseRelation", p -> answer(p, false));
        api.put("shipper/getMyRelation", p -> {
            User u = user(p, "userId");
            if (u == null) return fail("请先登录");
            int type = 0, count = 0;
            BigDecimal sum = BigDecimal.ZERO;
            Map<String, Object> main = m("rid", "", "mainPhone", "");
            List<Object> l = new ArrayList<>();
            for (Relation r : relations.values()) {
                if (r.status != 2) continue;
                if (r.mainId.equals(u.id)) {
                    type = 1;
                    User sub = users.get(r.subId);
                    for (Order o : ordersOf(sub.id)) if (o.status != 8) { count++; sum = sum.add(o.amount); }
                    Object[] w = week(sub);
                    l.add(m("rid", r.id, "phone", sub.phone, "weekOrderNum", w[0], "weekOrderMoney", w[1]));
                } else if (r.subId.equals(u.id)) {
                    type = 2;
                    main = m("rid", r.id, "mainPhone", users.get(r.mainId).phone);
                }
            }
            return ok(m("mainInfo", main, "relation", m("list", l, "orderCount", String.valueOf(count), "moneySum", fmt(sum)), "type", type));
        });
        api.put("shipper/relationPhone", p -> {
            String err = request(s(p.get("mainPhone")), s(p.get("fromPhone")));
            return err.startsWith("#") ? ok(err.substring(1)) : fail(err);
        });
        api.put("shipper/relieveRelation", p -> {
            Relation r = relations.get(s(p.get("rid")));
            String uid = s(p.get("userId"));
            if (r == null || r.status != 2 || !r.mainId.equals(uid) && !r.subId.equals(uid)) return fail("关联关系不存在");
            r.status = 4;
            return ok("");
        });
        api.put("shipper/getRelationDetail", p -> {
            Relation r = relations.get(s(p.get("rid")));
            if (r == null || r.status != 2) return fail("关联关系不存在");
            User sub = users.get(r.subId);
            List<Object> l = new ArrayList<>();
            for (Order o : ordersOf(sub.id))
                l.add(m("list", o.lines, "orderId", o.id, "orderStatus", STATUS[o.status], "carType", o.car[1],
                        "money", fmt(o.amount), "useCarTime", o.execute));
            Object[] w = week(sub);
            return ok(m("list", l, "phone", sub.phone, "weekOrderNum", w[0], "weekOrderMoney", w[1]));
        });
    }

    private static String rewardName(Reward r) { return r.kind == 1 ? "邀请好友" : "首单奖励"; }

    private Object[] week(User u) {
        int n = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : ordersOf(u.id))
            if (o.status != 8 && o.created > System.currentTimeMillis() - 7 * 86400000L) { n++; sum = sum.add(o.amount); }
        return new Object[]{String.valueOf(n), fmt(sum)};
    }

    private boolean linked(String userId) {
        for (Relation r : relations.values()) if (r.status == 2 && (r.mainId.equals(userId) || r.subId.equals(userId))) return true;
        return false;
    }

    private boolean isSub(String userId) {
        for (Relation r : relations.values()) if (r.status == 2 && r.subId.equals(userId)) return true;
        return false;
    }

    /** Returns "#rid" on success, else the refusal. */
    private String request(String mainPhone, String subPhone) {
        User main = byPhone(mainPhone), sub = byPhone(subPhone);
        if (main == null) return "请先登录";
        if (sub == null) return "该手机号尚未注册";
        if (main == sub) return "不能关联自己的账号";
        if (isSub(main.id)) return "您已是关联账号，不能再关联其他账号";
        if (linked(sub.id)) return "该账号已被关联";
        for (Relation r : relations.values())
            if (r.status == 1 && r.mainId.equals(main.id) && r.subId.equals(sub.id)) return "已发送过关联请求，请等待对方同意";
        Relation r = new Relation();
        r.id = id();
        r.mainId = main.id;
        r.subId = sub.id;
        relations.put(r.id, r);
        message(sub, 8, 1, "<font color='#1488ff'>账号关联请求</font>",
                mainPhone + " 请求与您的账号关联，关联后对方可查看您的运单", r.id, null);
        r.msg = sub.msgs.get(sub.msgs.size() - 1);
        return "#" + r.id;
    }

    private Object answer(Map<String, String> p, boolean agree) {
        Relation r = relations.get(s(p.get("rid")));
        if (r == null || !r.subId.equals(s(p.get("userId")))) return fail("关联请求不存在");
        if (r.status != 1) return fail("该请求已处理");
        if (agree && linked(r.subId)) return fail("您已关联其他账号");
        if (agree && isSub(r.mainId)) return fail("对方已是关联账号");
        r.status = agree ? 2 : 3;
        r.msg.status = r.status;
        return ok("");
    }

    // ---- Java API for tests and the start example ----

    public synchronized String issuedCode(String phone) { return codes.get(phone); }

    public synchronized String userIdOf(String phone) {
        User u = byPhone(phone);
        return u == null ? null : u.id;
    }

    public synchronized List<String> orderIds(String userId) {
        List<String> r = new ArrayList<>();
        for (Order o : ordersOf(userId)) r.add(o.id);
        return r;
    }

    private Order order(String orderId, int maxStatus) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.status > maxStatus) throw new IllegalStateException("order " + orderId + " has status " + o.status);
        return o;
    }

    /** A driver takes the order (status 2); returns the chat payload the server would push (EaseMobMsgModel, type 1). */
    public synchronized String driverTakes(String orderId) {
        Order o = order(orderId, 1);
        o.status = 2;
        o.driverId = "D" + id();
        o.driverName = "王师傅";
        o.driverHead = base() + "img/driver.png";
        o.driverPhone = "139" + (10000000 + rnd.nextInt(90000000));
        o.driverCar = "粤B" + (10000 + rnd.nextInt(90000));
        o.driverLat = String.format(Locale.ROOT, "%.6f", Double.parseDouble(lineField(o, true, "latitude")) + 0.01);
        o.driverLng = String.format(Locale.ROOT, "%.6f", Double.parseDouble(lineField(o, true, "longitude")) + 0.01);
        message(users.get(o.userId), 5, 0, "<font color='#1488ff'>司机已接单</font>", o.driverName + "已接单", o.id, o);
        return gson.toJson(m("type", 1, "msg", m("title", "司机已接单", "content", o.driverName + "已接单，正在赶往装货地",
                "orderId", o.id, "time", String.valueOf(System.currentTimeMillis()), "rid", "", "orderType", 1, "status", 0,
                "driverUrl", o.driverHead, "driverName", o.driverName, "driverCarType", o.car[1],
                "driverCarNumber", o.driverCar, "driverPhone", o.driverPhone)));
    }

    /** The driver checks in at the loading point (status 4). */
    public synchronized void driverArrives(String orderId) {
        Order o = order(orderId, 4);
        if (o.status < 2) throw new IllegalStateException("no driver on order " + orderId);
        o.status = 4;
        o.checkTime = now();
        o.driverLat = lineField(o, true, "latitude");
        o.driverLng = lineField(o, true, "longitude");
    }

    /** The driver delivers (status 6, awaiting payment); a requested photo receipt is attached. */
    public synchronized void driverDelivers(String orderId) {
        Order o = order(orderId, 5);
        if (o.status < 2) throw new IllegalStateException("no driver on order " + orderId);
        if (o.checkTime.isEmpty()) o.checkTime = now();
        o.status = 6;
        o.overTime = now();
        o.driverLat = lineField(o, false, "latitude");
        o.driverLng = lineField(o, false, "longitude");
        if (o.photo == 0) o.photos.add(base() + "img/receipt" + o.id + ".png");
        message(users.get(o.userId), 5, 0, "<font color='#1488ff'>运单已送达</font>", "请支付运费", o.id, o);
    }

    public synchronized void setOrderStatus(String orderId, int status) { order(orderId, 8).status = status; }

    /** Completes a pending WeChat payment (by prepayid, trade number, or an order's or a user's latest one); false when none. */
    public synchronized boolean confirmWxPay(String id) {
        Pay pay = null;
        for (Pay x : pays) if (!x.done && (id.equals(x.prepayId) || id.equals(x.tradeNo) || id.equals(x.orderId) || id.equals(x.userId))) pay = x;
        if (pay == null) return false;
        User u = users.get(pay.userId);
        if (pay.recharge) {
            u.wallet = u.wallet.add(pay.money).add(pay.bonus);
            entry(u, 1, pay.money.add(pay.bonus), pay.tradeNo);
        } else {
            Order o = orders.get(pay.orderId);
            if (payable(u, o) != null) return false;
            Voucher v = voucherError(u, pay.voucherId) == null ? vouchers.get(pay.voucherId) : null;
            BigDecimal share = pay.walletFirst ? u.wallet.min(due(o, v)) : BigDecimal.ZERO;
            if (share.signum() > 0) { u.wallet = u.wallet.subtract(share); entry(u, 2, share, o.number); }
            paid(o, v);
        }
        pay.done = true;
        return true;
    }

    public synchronized void setBalance(String userId, String money) { users.get(userId).wallet = new BigDecimal(money); }

    /** Gives the user a usable voucher from today for validDays days; returns its id. */
    public synchronized String addVoucher(String userId, String money, String name, int validDays) {
        Voucher v = new Voucher();
        v.id = id();
        v.userId = userId;
        v.money = new BigDecimal(money);
        v.name = name;
        v.start = day(0);
        v.end = day(validDays);
        vouchers.put(v.id, v);
        message(users.get(userId), 9, 0, "<font color='#1488ff'>代金券到账</font>", "您获得一张" + fmt(v.money) + "元" + name, v.id, null);
        return v.id;
    }

    /** kind 1: a friend's invitation reward, 2: a friend's first-order reward; adds to the reward balance. */
    public synchronized void addReward(String userId, String friendPhone, int kind, String money) {
        Reward r = new Reward();
        r.phone = friendPhone;
        r.kind = kind;
        r.money = new BigDecimal(money);
        r.time = now();
        User u = users.get(userId);
        u.rewards.add(r);
        u.reward = u.reward.add(r.money);
    }

    /** As the app's relationPhone: returns the relation id, or throws with the refusal. */
    public synchronized String addRelationRequest(String mainPhone, String subPhone) {
        String r = request(mainPhone, subPhone);
        if (!r.startsWith("#")) throw new IllegalStateException(r);
        return r.substring(1);
    }

    public synchronized void setShipperVersion(String name, boolean force) { versionName = name; forceUpdate = force; }

    public synchronized void addHomePopUp(int type, String popUrl, String detailUrl) {
        popUps.add(m("type", type, "popUrl", popUrl, "detailUrl", detailUrl));
    }

    /** html null lifts the control. */
    public synchronized void setTrafficControl(String cityCode, String html) {
        if (html == null) traffic.remove(cityCode); else traffic.put(cityCode, html);
    }

    public synchronized void setAppPopUrl(String url) { appPopUrl = url == null ? "" : url; }
}
