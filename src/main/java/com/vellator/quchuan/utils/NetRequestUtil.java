/*
 * Wraps each backend call of the app in a method that fills a key/value map, picks a request path
 * and HTTP verb, and hands both to a new background thread. Every method builds its map, creates
 * an HttpPostThread or HttpGetThread, sets that thread's handler, path and requestCode, copies the
 * map in and starts it, so the caller returns at once without waiting for the network. The thread
 * then calls HttpUtil.post or HttpUtil.get with the path and map and sends the returned string
 * back as a Message whose arg1 is the caller's requestCode. That code is what lets one Handler
 * tell apart replies to several requests in flight.
 */
package com.vellator.quchuan.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no state of its own; an instance is still needed because the two request threads are inner
 * classes, so each is created through the NetRequestUtil that starts it and keeps a reference to
 * it for the life of the thread.
 */
public class NetRequestUtil {

    //登录
    public void login(Handler handler, int requestCode, String moblie,  String password) {
        // The parameter moblie is sent under the key account; keys here are the names the server
        // receives, not the Java parameter names.
        HashMap<String, String> map = new HashMap<>();
        map.put("account", moblie);
        map.put("password", password);
        // A fresh thread per call, because a Thread can be started only once; two calls made back
        // to back run in parallel and their replies may reach the handler in either order.
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/system/lgn";
        th.requestCode = requestCode;
        // putAll copies the entries into the thread's own map; a null argument becomes a
        // null-valued entry, since HashMap allows null values.
        th.maps.putAll(map);
        // start() must come after every field is set: run() reads handler, app, requestCode and
        // maps on the new thread, and only writes made before start() are guaranteed visible
        // there.
        th.start();
    }

    //注册
    public void register(Handler handler, int requestCode, String account, String password,
                         String code, String inviteId) {
        // No argument is checked here, so an empty or null inviteId is still put in the map and
        // sent; any validation is up to the caller or the server.
        HashMap<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("code", code);
        map.put("inviteId", inviteId);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/system/reg2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //手机注册用户
    public void authAndReg(Handler handler, int requestCode, String openId, String account, String password,
                         String code) {
        // Sends the openId together with the account, password and code in a single POST.
        HashMap<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("account", account);
        map.put("password", password);
        map.put("code", code);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/system/authAndReg";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //第三方授权
    public void auth(Handler handler, int requestCode, String openId, String headimg, String nickname, String sex) {
        // Sends the openId with the profile fields headimg, nickname and sex as one POST.
        HashMap<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("headimg", headimg);
        map.put("nickname", nickname);
        map.put("sex", sex);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/system/auth2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取验证码
    public void pincode(Handler handler, int requestCode, String account, String type, String sign, String timestamp) {
        // sign and timestamp are sent exactly as passed in; this class computes neither, so the
        // caller must produce a matching pair before calling.
        HashMap<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("type", type);
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/system/code2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //重置密码
    public void repassword(Handler handler, int requestCode, String mobile, String password, String pincode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("pincode", pincode);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        // The only request path in this class that does not begin with public/; its keys mobile
        // and pincode also differ from the account and code keys used by updatePw.
        th.app = "repassword";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取首页任务列表
    public void taskList(Handler handler, int requestCode, String index, String size) {
        // index and size are sent as strings exactly as given; nothing here parses or range-checks
        // them, so a caller passing "1" and "10" sends those two strings unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        // GET rather than POST: the choice of thread class alone decides the verb, while the map
        // is built the same way for both.
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/task/list2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取积分
    public void mayPoint(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        // The map gets one entry whose key and value are both empty strings instead of staying
        // empty, and that entry is copied into the thread and passed to HttpUtil.get like any
        // other parameter.
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/user/mayPoint";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取累计积分和积分
    public void myEarn(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/profit/myEarn";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取用户信息
    public void userInfo(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/user/info";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //更新用户信息
    public void updateInfo(Handler handler, int requestCode, String headimg, String nickname, String inviteId, String sex) {
        // POST, unlike the info read just above, which is a GET; the same four keys as auth except
        // that openId is replaced by inviteId.
        HashMap<String, String> map = new HashMap<>();
        map.put("headimg", headimg);
        map.put("nickname", nickname);
        map.put("inviteId", inviteId);
        map.put("sex", sex);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/user/updateInfo";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //找回密码
    public void updatePw(Handler handler, int requestCode, String account, String password, String code) {
        // Uses the keys account and code, matching register rather than repassword.
        HashMap<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("code", code);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/system/password";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取cookie
    public void getToken(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        // Takes no arguments beyond the handler and code; whatever the server returns arrives as
        // msg.obj for the caller to store.
        th.app = "public/user/token";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //首页数据
    public void homeData(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/home/data";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //红包滚动列表
    public void packetStatus(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/user/packetStatus";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //是否可领取红包
    public void pktStatus(Handler handler, int requestCode, String sign, String timestamp) {
        // pktStatus, pktGet, newPick and packetGet all send the same two keys, sign and timestamp,
        // by GET and differ only in the request path.
        HashMap<String, String> map = new HashMap<>();
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/packet/status";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //领取红包
    public void pktGet(Handler handler, int requestCode, String sign, String timestamp) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/packet/pick";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //领取新红包
    public void newPick(Handler handler, int requestCode, String sign, String timestamp) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/packet/newPick";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //toast回调
    public void packetGet(Handler handler, int requestCode, String sign, String timestamp) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/user/packet";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //服务器时间
    public void dateTime(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/system/dateTime";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //排名列表
    public void ranking(Handler handler, int requestCode, String index, String size) {
        // ranking and ranking2 take identical arguments and differ only in path, so the caller
        // picks the endpoint by choosing the method.
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/user/ranking";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //排名列表2
    public void ranking2(Handler handler, int requestCode, String index, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/user/ranking2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取商品列表
    public void goods(Handler handler, int requestCode, String index, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/order/goods";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //积分兑换
    public void orderList(Handler handler, int requestCode, String index, String size) {
        // Despite the method name, this is a GET of a paged list at order/list with the same index
        // and size keys as goods.
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/order/list";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //任务记录
    public void taskRecored(Handler handler, int requestCode, String index, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/task/record";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //积分明细
    public void detail(Handler handler, int requestCode, String index, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/user/detail";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //主页赚钱详情
    public void earnData(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/profit/earnData";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //兑吧URL
    public void duiBa(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/order/url";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //邀请页面
    public void invite(Handler handler, int requestCode) {
        // Sends the same path and map as inviteId; the two requests differ only in the requestCode
        // the caller supplies.
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/share/invite";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //热门任务
    public void hotTask(Handler handler, int requestCode, String index, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/task/hot2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //公告
    public void notice(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/home/notice";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //公告列表
    public void notices(Handler handler, int requestCode, String index, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/home/notices";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //版本
    public void updateVersion(Handler handler, int requestCode, String type) {
        // type is the only key sent; the reply is delivered as a raw string like every other call
        // here.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/system/version";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取帮助中心
    public void helperWeb(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/system/helper";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //关于
    public void aboutWeb(Handler handler, int requestCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/system/about";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //获取唯一标示用户id
    public void inviteId(Handler handler, int requestCode) {
        // Identical request to invite, so the handler must use requestCode to know which caller
        // the reply belongs to.
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/share/invite";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //兑换记录
    public void exchangeRecord(Handler handler, int requestCode, String index, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/order/record";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //修改后兑换记录
    public void exchangeRecord2(Handler handler, int requestCode, String index, String size) {
        // Same keys as exchangeRecord, sent to record2 instead of record.
        HashMap<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("size", size);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/order/record2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }
    //查看任务内容
    public void taskContent(Handler handler, int requestCode, String taskId) {
        // taskId is sent as given; a null taskId becomes a null-valued entry rather than being
        // left out.
        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/task/watch";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //微信分享内容
    public void shareContent(Handler handler, int requestCode, String taskId) {
        // shareContent and copyUrl send the same GET with the same taskId key to the same path.
        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/task/share";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }


    //复制分享内容
    public void copyUrl(Handler handler, int requestCode, String taskId) {
        // Same request as shareContent; only requestCode distinguishes the two replies at the
        // handler.
        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/task/share";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //分享URL
    public void shareUrl(Handler handler, int requestCode, String id) {
        // The key here is id, not taskId as in the other share calls.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/share/url";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //分享成功回调
    public void shareCallback(Handler handler, int requestCode, String taskId, String sign, String timestamp) {
        // Sends taskId with the caller's sign and timestamp by GET, the same signing pattern the
        // packet calls use.
        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpGetThread th = new HttpGetThread();
        th.handler = handler;
        th.app = "public/task/callback2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //兑换商品
    public void exchangeGoods(Handler handler, int requestCode, String params, String id, String sign, String timestamp) {
        // POST with params passed through as one string; its content is not built or inspected
        // here.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("params", params);
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/order/exchange";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    //修改后兑换商品
    public void exchangeGoods2(Handler handler, int requestCode, String type, String point, String params, String sign,
                               String timestamp) {
        // Sends type and point in place of exchangeGoods' id, plus the same params, sign and
        // timestamp, to exchange2.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("point", point);
        map.put("params", params);
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        HttpPostThread th = new HttpPostThread();
        th.handler = handler;
        th.app = "public/order/exchange2";
        th.requestCode = requestCode;
        th.maps.putAll(map);
        th.start();
    }

    /**
     * Runs one POST on its own thread and reports the result to handler; the enclosing class sets
     * its private fields directly, which Java allows because it is a member class.
     */
    public class HttpPostThread extends Thread {
        private List<String> file;
        /**
         * When left null, run() still performs the request but sends no message, so the result is
         * dropped.
         */
        private Handler handler = null;
        /**
         * Echoed back as Message.arg1 so a shared Handler can route the reply; it stays 0 if never
         * set.
         */
        private int requestCode = 0;
        private HashMap<String, String> maps = new HashMap<>();
        /**
         * Request path; while it stays empty, run() skips the network call and, if a handler is
         * set, still sends a message with a null obj.
         */
        private String app = "";

        @Override
        public void run() {
            // Stays null when app is empty, so receivers must cope with a null msg.obj.
            String ret = null;
            if (!TextUtils.isEmpty(app)) {
                // Blocks only this background thread, not the caller, until HttpUtil.post returns.
                ret = HttpUtil.post(app, maps);
            }

            if (handler != null) {
                // sendMessage queues the message, so handleMessage runs on the Handler's Looper
                // thread rather than on this request thread.
                Message msg = new Message();
                msg.obj = ret;
                msg.arg1 = requestCode;
                // arg2 is 0 for both POST and GET threads, so it cannot tell the two kinds of
                // reply apart.
                msg.arg2 = 0;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The same as HttpPostThread except that run() calls HttpUtil.get; the reply Message carries
     * the same fields.
     */
    public class HttpGetThread extends Thread {
        private List<String> file;
        private Handler handler = null;
        private int requestCode = 0;
        private HashMap<String, String> maps = new HashMap<>();
        private String app = "";

        @Override
        public void run() {
            String ret = null;
            if (!TextUtils.isEmpty(app)) {
                // The GET result is handled exactly as the POST result: null when app is empty,
                // otherwise whatever HttpUtil.get returns.
                ret = HttpUtil.get(app, maps);
            }

            if (handler != null) {
                Message msg = new Message();
                msg.obj = ret;
                msg.arg1 = requestCode;
                msg.arg2 = 0;
                // Sent even when ret is null, so the handler always hears back once per started
                // thread that has a handler.
                handler.sendMessage(msg);
            }
        }
    }
}
