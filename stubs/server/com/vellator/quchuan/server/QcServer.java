// Stands in for the QuChuan backend (http://203.0.113.10/qc-core/), and for the SMS gateway (codes are
// printed to this log), the Qiniu upload host (/qiniu/) and the APK download host. In memory, seeded
// from stubs/server/seed.txt; JDK only.
package com.vellator.quchuan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QcServer {
    static final String BASE = "/qc-core/";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAcklEQVR42u3QMQEAAAQAMNGF8wlFAr9jxwossmu4hQRBggQJEiRIkCAECRIkSJAgQYIQJEiQIEGCBAlCkCBBggQJEiRIEIIECRIkSJAgQQgSJEiQIEGCBCFIkCBBggQJEiQIQYIECRIkSJAgBAkSJOiLBXkn3xR2MaxNAAAAAElFTkSuQmCC");

    // settings
    public int[] packetHours = {12, 17, 20};
    public String version;
    public int coerce;
    public boolean maintenance;
    public int newUserPacket = 100; // points of the new-user packet; 0: none, and reg2 answers 1
    public long clockOffset;        // ms added to the server clock

    static class User {
        int id, points, earned;
        Integer inviter;
        long invitedAt;
        String hashId, account, password, openId, headimg, nickname, sex, shareDay, dailyDay;
        boolean newPacket;
        Set<Object> shared = new HashSet<>();
        Set<String> rounds = new HashSet<>();
        List<Map<String, Object>> details = new ArrayList<>(), orders = new ArrayList<>();
    }

    private final Map<String, String> ver = new HashMap<>();
    private final List<Map<String, Object>> tasks = new ArrayList<>(), notices = new ArrayList<>(),
            banners = new ArrayList<>(), goods = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> picks = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 10001;
    private HttpServer http;
    private String base;
    private int status;

    public QcServer() throws IOException {
        this(new File("stubs/server/seed.txt"));
    }

    public QcServer(File seed) throws IOException {
        for (String line : Files.readAllLines(seed.toPath())) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("#") || f.length < 2) continue;
            switch (f[0]) {
                case "version":
                    version = f[1];
                    coerce = Integer.parseInt(f[2]);
                    String[] keys = {"description", "createTime", "weixinKey", "weixinSecurity", "qqKey"};
                    for (int i = 0; i < keys.length; i++) ver.put(keys[i], f[i + 3]);
                    break;
                case "task":
                    int point = Integer.parseInt(f[5]), limit = Integer.parseInt(f[6]);
                    tasks.add(obj("id", Integer.parseInt(f[1]), "title", f[2], "subTitle", f[3], "icon", f[4],
                            "point", point, "totalPoint", point * limit, "limitRead", limit,
                            "readCount", Integer.parseInt(f[7]), "status", Integer.parseInt(f[8])));
                    break;
                case "notice":
                    notices.add(obj("id", Integer.parseInt(f[1]), "title", f[2], "description", f[3],
                            "createTime", Long.parseLong(f[4]), "pic", f[5], "url", "notice/" + f[1],
                            "type", Integer.parseInt(f[6])));
                    break;
                case "banner":
                    banners.add(obj("title", f[1], "pic", f[2], "url", f[3], "type", Integer.parseInt(f[4])));
                    break;
                case "goods":
                    goods.add(obj("type", Integer.parseInt(f[1]), "title", f[2], "point", Integer.parseInt(f[3]),
                            "icon", f[4]));
                    break;
            }
        }
    }

    // --port 8080 --packet-hours 12,17,20 --version 1.0.0 --coerce 1 --maintenance --new-packet 100 --seed file
    public static void main(String[] args) throws IOException {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            boolean flag = i + 1 >= args.length || args[i + 1].startsWith("--");
            a.put(args[i], flag ? "" : args[++i]);
        }
        QcServer s = a.containsKey("--seed") ? new QcServer(new File(a.get("--seed"))) : new QcServer();
        if (a.containsKey("--packet-hours")) {
            String[] h = a.get("--packet-hours").split(",");
            s.packetHours = new int[h.length];
            for (int i = 0; i < h.length; i++) s.packetHours[i] = Integer.parseInt(h[i].trim());
        }
        if (a.containsKey("--version")) s.version = a.get("--version");
        if (a.containsKey("--coerce")) s.coerce = Integer.parseInt(a.get("--coerce"));
        if (a.containsKey("--new-packet")) s.newUserPacket = Integer.parseInt(a.get("--new-packet"));
        s.maintenance = a.containsKey("--maintenance");
        s.start(Integer.parseInt(a.getOrDefault("--port", "8080")));
        System.out.println("[QcServer] serving " + s.root());
    }

    public QcServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // readers and helpers for tests; key is a hashId or an account
    public synchronized String smsCode(String account, int type) {
        return codes.get(account + ":" + type);
    }

    public synchronized int points(String key) {
        return user(key).points;
    }

    public synchronized int id(String key) {
        return user(key).id;
    }

    public synchronized String hashId(String account) {
        User u = user(account);
        return u == null ? null : u.hashId;
    }

    public synchronized List<Map<String, Object>> orders(String key) {
        return new ArrayList<>(user(key).orders);
    }

    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    public synchronized String addUser(String account, String password) {
        User u = new User();
        u.id = nextId++;
        u.hashId = UUID.randomUUID().toString().replace("-", "");
        u.account = account;
        u.password = password;
        users.put(u.hashId, u);
        return u.hashId;
    }

    public synchronized void credit(String key, int point, String title) {
        User u = user(key);
        u.points += point;
        if (point > 0) u.earned += point;
        u.details.add(0, obj("title", title, "point", point, "createTime", now()));
    }

    private User user(String key) {
        return users.containsKey(key) ? users.get(key) : by("account", key);
    }

    private User by(String field, String value) {
        for (User u : users.values()) {
            String v = field.equals("account") ? u.account : field.equals("openId") ? u.openId : String.valueOf(u.id);
            if (value != null && value.equals(v)) return u;
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
        Object out;
        try {
            synchronized (this) {
                status = 200;
                base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + BASE;
                if (path.startsWith("/qiniu/")) {
                    out = qiniu(ex, path.substring(7));
                } else {
                    Map<String, String> p = params(ex);
                    String id = p.get("hashId"), cookie = ex.getRequestHeaders().getFirst("Cookie");
                    Matcher m = Pattern.compile("hashId=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
                    if (id == null && m.find()) id = m.group(1);
                    out = path.startsWith(BASE) ? route(path.substring(BASE.length()), p, users.get(id)) : null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = reply(500, "系统错误", null);
        }
        if (out == null) {
            status = 404;
            out = reply(404, "您请求的资源不存在", null);
        }
        String type = "application/json; charset=utf-8";
        if (out instanceof byte[]) {
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        } else if (out.toString().startsWith("<")) {
            type = "text/html; charset=utf-8";
        }
        byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        if (out instanceof byte[]) { // files: byte ranges from an offset to the end
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-")) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1)), length = body.length;
                status = from < length ? 206 : 416;
                body = Arrays.copyOfRange(body, Math.min(from, length), length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + (from < length ? from + "-" + (length - 1) : "*") + "/" + length);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Object route(String app, Map<String, String> p, User u) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String today = day(now()), round = today + "-" + hour;
        List<Integer> hours = new ArrayList<>();
        for (int h : packetHours) hours.add(h);
        String ts = p.getOrDefault("timestamp", "");
        boolean fresh = ts.matches("\\d{1,18}") && Math.abs(Long.parseLong(ts) - now()) <= 300000;
        if (app.equals("public/packet/status")) { // the client reads the hours whatever the code
            return reply(u == null ? 401 : !fresh ? 501 : u.rounds.contains(round) ? 3002 : 1, "", hours);
        }
        if (u == null && app.matches("public/(user|profit)/.*|public/packet/(pick|newPick)|public/order/(exchange2|record2)"
                + "|public/task/(callback2|share)|public/share/url")) {
            return reply(401, "请重新登录", null);
        }
        if (!fresh && app.matches("public/system/code2|public/packet/(pick|newPick)|public/user/packet|public/task/callback2"
                + "|public/order/exchange2")) {
            return reply(501, "时间戳错误", null);
        }
        String account = p.get("account"), code = p.get("code");
        Map<String, Object> task = find(tasks, "id", p.get("taskId"));
        switch (app) {
            case "public/system/lgn": {
                User v = by("account", account);
                if (v == null || !v.password.equals(p.get("password"))) {
                    return reply(0, "账号或密码错误", null);
                }
                return reply(1, "登录成功", obj("hashId", v.hashId));
            }
            case "public/system/code2": {
                String type = p.get("type");
                if (account == null || !account.matches("1\\d{10}")) return reply(0, "手机号码不正确", null);
                if ("1".equals(type) && by("account", account) != null) return reply(0, "该手机号已注册", null);
                if ("2".equals(type) && by("account", account) == null) return reply(0, "该手机号未注册", null);
                String sms = String.format("%06d", random.nextInt(1000000));
                codes.put(account + ":" + type, sms);
                System.out.println("[QcServer] SMS to " + account + " (type " + type + "): 验证码 " + sms);
                return reply(1, "验证码已发送", null);
            }
            case "public/system/reg2": {
                String invite = p.get("inviteId");
                User inviter = invite == null || invite.isEmpty() ? null : by("id", invite);
                if (by("account", account) != null) return reply(0, "该手机号已注册", null);
                if (invite != null && !invite.isEmpty() && inviter == null) return reply(0, "邀请码不存在", null);
                if (!smsOk(account, "1", code)) return reply(0, "验证码错误", null);
                User v = users.get(addUser(account, p.get("password")));
                if (inviter != null) {
                    v.inviter = inviter.id;
                    v.invitedAt = now();
                }
                v.newPacket = newUserPacket > 0;
                return reply(v.newPacket ? 2 : 1, "注册成功", obj("hashId", v.hashId));
            }
            case "public/system/auth2": {
                String openId = p.get("openId");
                if (openId == null || openId.isEmpty()) return reply(0, "授权失败", null);
                User v = by("openId", openId);
                if (v == null) {
                    v = users.get(addUser(null, null));
                    v.openId = openId;
                    v.headimg = p.get("headimg");
                    v.nickname = p.get("nickname");
                    v.sex = p.get("sex");
                }
                return reply(1, "登录成功", obj("hashId", v.hashId));
            }
            case "public/system/authAndReg": {
                User v = by("openId", p.get("openId")), other = by("account", account);
                if (v == null) return reply(0, "请先用微信登录", null);
                if (other != null && other != v) return reply(0, "该手机号已注册", null);
                if (!smsOk(account, "1", code)) return reply(0, "验证码错误", null);
                v.account = account;
                v.password = p.get("password");
                return reply(1, "绑定成功", obj("hashId", v.hashId));
            }
            case "public/system/password": {
                User v = by("account", account);
                if (v == null) return reply(0, "该手机号未注册", null);
                if (!smsOk(account, "2", code)) return reply(0, "验证码错误", null);
                v.password = p.get("password");
                return reply(1, "密码修改成功", null);
            }
            case "public/system/version":
                if (maintenance) return reply(503, "系统维护中", null);
                return reply(1, "", obj("url", base + "apk/quchuan-" + version + ".apk", "number", version,
                        "size", apk().length, "description", ver.get("description"),
                        "createTime", Long.parseLong(ver.get("createTime")), "coerce", coerce,
                        "weixinKey", ver.get("weixinKey"), "weixinSecurity", ver.get("weixinSecurity"),
                        "qqKey", ver.get("qqKey")));
            case "public/system/dateTime":
                return reply(1, "", now());
            case "public/user/info":
                return reply(1, "", obj("id", u.id, "account", u.account, "headimg", u.headimg,
                        "nickname", u.nickname, "sex", u.sex, "inviteId", u.inviter));
            case "public/user/updateInfo": {
                String invite = p.get("inviteId");
                if (invite != null) {
                    User inviter = by("id", invite);
                    if (u.inviter != null) return reply(0, "邀请码只能填写一次", null);
                    if (inviter == null || inviter == u) return reply(0, "邀请码不存在", null);
                    u.inviter = inviter.id;
                    u.invitedAt = now();
                }
                if (p.get("headimg") != null) u.headimg = p.get("headimg");
                if (p.get("nickname") != null) u.nickname = p.get("nickname");
                if (p.get("sex") != null) u.sex = p.get("sex");
                return reply(1, "修改成功", null);
            }
            case "public/user/token": {
                String policy = "{\"scope\":\"quchuan\",\"deadline\":" + (now() / 1000 + 3600) + "}";
                Base64.Encoder b64 = Base64.getUrlEncoder();
                // The token has Qiniu's access key : encoded sign : encoded policy shape, but its
                // middle part is the SHA-1 of the user's hashId and the time, where Qiniu signs
                // the encoded policy with HMAC-SHA1 and a secret key.
                String token = "qc-access-key:" + b64.encodeToString(sha1(u.hashId + now())) + ":"
                        + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                tokens.add(token);
                return reply(1, "", token);
            }
            case "public/user/mayPoint":
                return reply(1, "", u.points);
            case "public/profit/myEarn": {
                int point = 0, apprentices = 0;
                for (Map<String, Object> d : u.details) {
                    if ((Integer) d.get("point") > 0 && day((Long) d.get("createTime")).equals(today)) {
                        point += (Integer) d.get("point");
                    }
                }
                for (User v : users.values()) {
                    if (v.inviter != null && v.inviter == u.id && day(v.invitedAt).equals(today)) apprentices++;
                }
                return reply(1, "", obj("mayPoint", u.points, "totdayPoint", point, "todayApprentice", apprentices));
            }
            case "public/user/detail":
                return reply(1, "", page(p, u.details, 20));
            case "public/task/hot2":
            case "public/task/list2": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : tasks) {
                    if (app.endsWith("list2") || (Integer) t.get("status") != 3) list.add(t);
                }
                return reply(1, "", page(p, list, app.endsWith("hot2") ? 10 : 20));
            }
            case "public/task/watch":
                if (task == null) return reply(404, "任务不存在", null);
                return reply(1, "", obj("url", base + "article/" + task.get("id"), "type", 1,
                        "readPoint", task.get("point")));
            case "public/task/share":
                if (task == null) return reply(404, "任务不存在", null);
                return reply(1, "", abs(obj("title", task.get("title"), "subTitle", task.get("subTitle"),
                        "icon", task.get("icon"), "url", "article/" + task.get("id") + "?from=" + u.id)));
            case "public/task/callback2": {
                if (task == null) return reply(404, "任务不存在", null);
                u.shareDay = today;
                int read = (Integer) task.get("readCount"), limit = (Integer) task.get("limitRead");
                int point = (Integer) task.get("point");
                if ((Integer) task.get("status") == 3 || read >= limit) return reply(1, "任务已结束，本次分享无奖励", 0);
                if (!u.shared.add(task.get("id"))) return reply(1, "已领取过该任务的奖励", 0);
                task.put("readCount", ++read);
                if (read >= limit) task.put("status", 3);
                credit(u.hashId, point, "分享任务：" + task.get("title"));
                return reply(1, "分享成功，获得" + point + "积分", point);
            }
            case "public/home/data":
                return reply(1, "", obj("bannelItems", abs(banners)));
            case "public/home/notice":
                return reply(1, "", notices.isEmpty() ? null : abs(notices.get(0)));
            case "public/home/notices":
                return reply(1, "", page(p, notices, 20));
            case "public/packet/pick": {
                if (!hours.contains(hour) || c.get(Calendar.MINUTE) >= 10) return reply(3003, "还没到抢红包时间", null);
                if (u.rounds.contains(round)) return reply(3002, "你已经抢过红包了", null);
                if (!today.equals(u.shareDay)) return reply(3003, "今天还没有分享任务", null);
                int point = 10 + random.nextInt(91), total = 0;
                u.rounds.add(round);
                credit(u.hashId, point, "抢红包");
                String who = u.account == null ? null : u.account.replaceAll("^(\\d{3})\\d{4}", "$1****");
                picks.computeIfAbsent(round, k -> new ArrayList<>()).add(0, obj("account", who,
                        "headimg", u.headimg, "nickname", u.nickname, "point", point, "pickTime", now()));
                for (Map<String, Object> pick : picks.get(round)) total += (Integer) pick.get("point");
                return reply(1, "恭喜抢到红包", obj("point", point, "totalCount", picks.get(round).size(),
                        "totalPoint", total, "packetItems", picks.get(round)));
            }
            case "public/packet/newPick":
                if (!u.newPacket) return reply(3002, "新手红包已领取", null);
                u.newPacket = false;
                credit(u.hashId, newUserPacket, "新手红包");
                return reply(1, "领取成功", obj("point", newUserPacket));
            case "public/user/packetStatus":
                return reply(1, "", today.equals(u.dailyDay) ? 1002 : 1001);
            case "public/user/packet": {
                if (today.equals(u.dailyDay)) return reply(3002, "今天的红包已领取，明天再来吧", null);
                int point = 5 + random.nextInt(46);
                u.dailyDay = today;
                credit(u.hashId, point, "每日红包");
                return reply(1, "领取成功", point);
            }
            case "public/user/ranking": {
                List<User> sorted = new ArrayList<>(users.values());
                sorted.sort((x, y) -> y.earned != x.earned ? y.earned - x.earned : x.id - y.id);
                List<Map<String, Object>> list = new ArrayList<>();
                for (User v : sorted) {
                    list.add(obj("id", v.id, "nickname", v.nickname != null ? v.nickname
                            : v.account != null ? v.account.replaceAll("^(\\d{3})\\d{4}", "$1****") : "趣传用户",
                            "headimg", v.headimg, "point", v.earned));
                }
                return reply(1, "", page(p, list, 20));
            }
            case "public/share/url":
                return reply(1, "", abs(obj("icon", "img/logo.png", "title", "我在趣传分享文章赚零花钱，邀请码" + u.id,
                        "subTitle", "注册填写我的邀请码，领新手红包", "url", "public/share/reg?inviteId=" + u.id,
                        "nickName", u.nickname == null ? "" : u.nickname, "id", String.valueOf(u.id))));
            case "public/order/list":
                return reply(1, "", abs(goods));
            case "public/order/exchange2": {
                Map<String, Object> g = null;
                for (Map<String, Object> x : goods) {
                    if (x.get("type").toString().equals(p.get("type")) && x.get("point").toString().equals(p.get("point"))) g = x;
                }
                String params = p.get("params");
                if (g == null) return reply(0, "商品不存在", null);
                if (params == null || params.replace(":", "").isEmpty()) return reply(0, "请填写账号", null);
                int point = (Integer) g.get("point");
                if (u.points < point) return reply(2001, "积分不足", null);
                credit(u.hashId, -point, "兑换：" + g.get("title"));
                u.orders.add(0, obj("title", g.get("title"), "createTime", now(), "params", params, "status", 0,
                        "point", point, "icon", g.get("icon")));
                return reply(1, "兑换申请已提交，我们将在1-3个工作日内处理", null);
            }
            case "public/order/record2":
                return reply(1, "", page(p, u.orders, 20));
            // web pages
            case "public/order/question":
                return html("赚钱规则", "<p>1. 分享任务文章给好友，好友阅读后获得浏览奖励，每个任务每人奖励一次。</p>"
                        + "<p>2. 当天分享过任务，可在红包时间的前10分钟抢红包。</p>"
                        + "<p>3. 邀请好友注册并填写你的邀请码，你将获得徒弟奖励。</p><p>4. 100积分=1元，可兑换支付宝现金或话费。</p>");
            case "public/share/guide":
                return html("教你如何分享", "<p>第一步：在任务大厅选择一篇文章，点击分享。</p>"
                        + "<p>第二步：分享到微信好友、朋友圈或QQ。</p><p>第三步：好友阅读后奖励自动到账。</p>"
                        + "<p>关注公众号 quchuan 获取更多技巧 <a href=\"spread://copy?quchuan\">复制公众号</a></p>");
            case "public/packet/bonus":
                return html("抢红包", "<p>每天 " + hours.toString().replaceAll("[\\[\\]]", "").replace(", ", ":00、")
                        + ":00 开抢，每场前10分钟有效。</p><p>"
                        + (u != null && today.equals(u.shareDay) ? "你今天已分享任务，到点就能抢红包啦！"
                        : "你今天还没有分享任务，先去分享一个吧～") + "</p>"
                        + "<button onclick=\"Android.finish()\">知道了</button>");
            case "public/system/about":
                return html("关于趣传", "<p>趣传：分享文章，赚零花钱。</p>"
                        + "<p>客服电话：<a href=\"tel:4008001234\">400-800-1234</a></p>");
            case "public/system/helper":
                return html("帮助中心", "<p>问：积分怎么兑换？<br>答：在兑换页选择商品，填写账号即可。</p>"
                        + "<p>问：多久到账？<br>答：支付宝1-3个工作日，话费当天到账。</p>");
            case "public/share/invite": {
                if (u == null) return html("邀请好友", "<p>请先登录趣传。</p>");
                int all = 0;
                for (User v : users.values()) if (v.inviter != null && v.inviter == u.id) all++;
                return html("邀请好友", "<p>好友注册时填写你的邀请码，即成为你的徒弟。</p><p>我的邀请码：<b>" + u.id
                        + "</b> <a href=\"spread://copy?" + u.id + "\">复制邀请码</a></p><p>已邀请徒弟：" + all + " 人</p>");
            }
        }
        if (app.startsWith("article/")) {
            Map<String, Object> t = find(tasks, "id", app.substring(8));
            return t == null ? null : html((String) t.get("title"), "<p>" + t.get("subTitle") + "</p>");
        }
        if (app.startsWith("notice/")) {
            Map<String, Object> n = find(notices, "id", app.substring(7));
            return n == null ? null : html((String) n.get("title"), "<p>" + n.get("description") + "</p>");
        }
        if (app.startsWith("img/") && app.endsWith(".png")) { // a picture of its own under stubs/server/img, else the shared one
            File own = new File("stubs/server", app);
            return own.isFile() ? Files.readAllBytes(own.toPath()) : PNG;
        }
        if (app.equals("apk/quchuan-" + version + ".apk")) return apk();
        return null;
    }

    // Qiniu form upload (multipart: token, key, file) and the stored files
    private Object qiniu(HttpExchange ex, String key) throws Exception {
        if (!ex.getRequestMethod().equals("POST")) return uploads.get(key);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (m.find()) {
                parts.put(m.group(1), part.substring(h + 4, Math.max(h + 4, part.length() - 2))
                        .getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        byte[] file = parts.get("file");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        // A token is accepted only if this server issued it; unlike Qiniu, the signature and the
        // policy's deadline and scope are never checked, so a token stays usable after its
        // deadline.
        if (file == null || parts.get("token") == null || !tokens.contains(new String(parts.get("token"), StandardCharsets.UTF_8))) {
            status = 401;
            return "{\"error\":\"invalid token or file\"}";
        }
        // The hash is the URL-safe Base64 of the file's SHA-1 alone; Qiniu's etag puts a prefix
        // byte before the digest and hashes larger files per 4 MB block, so the hash and default
        // key here differ from Qiniu's for the same file.
        String hash = Base64.getUrlEncoder().encodeToString(sha1(file));
        key = parts.get("key") == null ? hash : new String(parts.get("key"), StandardCharsets.UTF_8);
        uploads.put(key, file);
        return json(obj("hash", hash, "key", key));
    }

    private boolean smsOk(String account, String type, String code) {
        boolean ok = code != null && code.equals(codes.get(account + ":" + type));
        if (ok) codes.remove(account + ":" + type);
        return ok;
    }

    private byte[] apk() {
        return ("QuChuan " + version + " APK stand-in\n").repeat(200).getBytes(StandardCharsets.UTF_8);
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    // a page of a list: index from 1; past the end (after page 1) recordList is left out
    private Object page(Map<String, String> p, List<Map<String, Object>> all, int defSize) {
        int index = Math.max(1, num(p.get("index"), 1)), size = num(p.get("size"), defSize);
        if (size < 1) size = defSize;
        int from = Math.min((index - 1) * size, all.size());
        Map<String, Object> d = obj("index", index, "size", size, "total", all.size());
        if (from < all.size() || index == 1) d.put("recordList", abs(all.subList(from, Math.min(from + size, all.size()))));
        return d;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) if (String.valueOf(m.get(key)).equals(String.valueOf(value))) return m;
        return null;
    }

    // copies with icon, pic and url made absolute under the server root
    private Object abs(Object o) {
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) o) l.add(abs(x));
            return l;
        }
        @SuppressWarnings("unchecked") Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
        for (String k : new String[]{"icon", "pic", "url"}) {
            Object v = m.get(k);
            if (v instanceof String && !((String) v).isEmpty() && !((String) v).startsWith("http")) m.put(k, base + v);
        }
        return m;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (ex.getRequestMethod().equals("POST")) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            q = q == null ? body : q + "&" + body;
        }
        Map<String, String> p = new HashMap<>();
        for (String kv : (q == null ? "" : q).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static byte[] sha1(Object o) throws Exception {
        byte[] b = o instanceof byte[] ? (byte[]) o : o.toString().getBytes(StandardCharsets.UTF_8);
        return MessageDigest.getInstance("SHA-1").digest(b);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String reply(int code, String msg, Object data) {
        return json(obj("code", code, "msg", msg, "data", data));
    }

    // a tiny JSON writer: maps, collections, strings, numbers, booleans, null
    static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map || o instanceof Collection) {
            boolean map = o instanceof Map;
            for (Object x : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                sb.append(sb.length() == 0 ? "" : ",");
                if (map) sb.append(json(String.valueOf(((Map.Entry<?, ?>) x).getKey()))).append(':');
                sb.append(json(map ? ((Map.Entry<?, ?>) x).getValue() : x));
            }
            return map ? "{" + sb + "}" : "[" + sb + "]";
        }
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return "\"" + sb + "\"";
    }
}
