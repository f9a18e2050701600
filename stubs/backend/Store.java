// Stand-in for the state of the app's backend server, which can't be had: the backend replacement's
// in-memory data and its answers to the request codes.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The replacement backend's state, kept in memory and seeded from seed.json: users, goods, orders,
 * addresses, the points ledger, red bags, withdrawals, SMS codes and sessions. handle() answers
 * one request code of the app; every method that touches the state is synchronized.
 * Ledger types: 1000 invite, 1001 goods commission, 1002 red bag, 1004 shopping, 1005 withdrawal,
 * 1006 refund. The entry's level is the downline tier ("1".."3"), "99" for own red bags and
 * shopping (both shown by m=1780) or "0" for the rest.
 */
final class Store {

    private static final int PAGE = 10;
    private static final long DAY = 86_400_000L, CODE_TTL = 600_000L;
    private static final Set<String> PLUG = Set.of("32", "114", "115", "145", "146", "147", "148", "150", "155", "200",
            "215", "216", "217", "1617", "1630", "1720", "1721", "1722", "1723", "1724", "1750", "1755", "1758", "1759",
            "1780", "1781", "1785", "1790", "1792");
    private static final String[] EARNED = {"1000", "1001", "1002"};
    private static final Map<String, String> COMMISSION_TYPE = Map.of("1000", "0", "1001", "1", "1002", "98", "1004", "99");

    private final JSONObject seed;
    private final String baseUrl;
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), goods = new LinkedHashMap<>();
    /** session id -> user id */
    private final Map<String, String> sessions = new HashMap<>();
    /** Newest first. */
    private final List<JSONObject> orders = new ArrayList<>(), addresses = new ArrayList<>(),
            ledger = new ArrayList<>(), redbags = new ArrayList<>(), withdrawals = new ArrayList<>();
    /** mobile -> {code, creation ms} */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 10000, seq = 1;
    private String lastImgCode;
    /** Captcha codes shown and not yet used (the app loads the picture outside its session). */
    private final Set<String> imgCodes = new HashSet<>();

    Store(JSONObject seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        for (JSONObject u : select(seed.getJSONArray("users"), u -> true)) {
            users.put(u.getString("id"), withDefaults(u));
            nextUserId = Math.max(nextUserId, u.getIntValue("id") + 1);
        }
        for (JSONObject g : select(seed.getJSONArray("goods"), g -> true)) {
            goods.put(g.getString("id"), g);
        }
    }

    /** Answers one request body; sid[0] is the caller's session id and is replaced by a login. */
    synchronized String handle(String body, String[] sid) {
        JSONObject r;
        try {
            JSONObject q = JSON.parseObject(body);
            String m = q.getString("m");
            JSONObject me = user(sid[0]);
            refresh(System.currentTimeMillis());
            r = PLUG.contains(m) && me == null ? fail(100, "登录已失效，请重新登录") : call(m, q, me, sid);
        } catch (Fail e) {
            r = fail(0, e.getMessage());
        } catch (RuntimeException e) {
            r = fail(0, "参数错误");
        }
        return JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect);
    }

    private JSONObject call(String m, JSONObject q, JSONObject me, String[] sid) {
        long now = System.currentTimeMillis();
        switch (m) {
        case "9010": {
            JSONObject r = ok(m);
            r.putAll(seed.getJSONObject("update"));
            r.put("downloadurl", baseUrl + "download/app.apk");
            return r;
        }
        case "60": {
            JSONObject u = find(q.getString("username"));
            check(u != null && u.getString("password").equals(q.getString("password")), "用户名或密码错误");
            u.put("cid", q.getString("cid"));
            sid[0] = newSession(u.getString("id"));
            return obj(m, userView(u));
        }
        case "10": {
            String mobile = q.getString("mobile"), imgcode = q.getString("imgcode");
            check(mobile.matches("1\\d{10}"), "请输入正确的手机号码");
            check(find(mobile) == null, "该手机号码已注册");
            check(imgcode != null && imgCodes.remove(imgcode), "图片验证码错误");
            return sms(m, mobile);
        }
        case "20":
            check(q.getString("mobile").matches("1\\d{10}"), "请输入正确的手机号码");
            check(find(q.getString("mobile")) == null, "该手机号码已被使用");
            return sms(m, q.getString("mobile"));
        case "11":
            checkCode(q.getString("mobile"), q.getString("code"));
            return ok(m);
        case "12":
            checkCode(q.getString("mobile"), q.getString("code"));
            check(find(q.getString("mobile")) == null, "该手机号码已注册");
            register(q.getString("mobile"), q.getString("mobile"), q.getString("password"), q.getString("introduceId"));
            smsCodes.remove(q.getString("mobile"));
            return ok(m);
        case "5":
            check(!empty(q.getString("username")), "请输入用户名");
            check(find(q.getString("username")) == null, "该用户名已存在");
            register(q.getString("username"), "", q.getString("password"), q.getString("introduceId"));
            return ok(m);
        case "21": {
            String mobile = q.getString("newmobile");
            checkCode(mobile, q.getString("code"));
            JSONObject u = me != null ? me : users.get(q.getString("userid"));
            check(u != null && u.getString("mobile").equals(q.getString("oldmobile")), "原手机号码错误");
            check(find(mobile) == null, "该手机号码已被使用");
            u.put("mobile", mobile);
            smsCodes.remove(mobile);
            return ok(m);
        }
        case "32":
            check(me.getString("password").equals(q.getString("oldpassword")), "原密码错误");
            check(!empty(q.getString("password")), "请输入新密码");
            me.put("password", q.getString("password"));
            return ok(m);
        case "114":
            check(!empty(q.getString("name")), "请输入昵称");
            me.put("name", q.getString("name"));
            return ok(m);
        case "115":
            check(!empty(q.getString("avatar")), "请上传头像");
            me.put("avatar", q.getString("avatar"));
            return ok(m);
        case "200":
            return obj(m, userView(me));
        case "220":
            return list(m, withUrl(select(seed.getJSONArray("ads"), a -> a.getString("pos").equals(q.getString("pos")))));
        case "1510":
            return page(m, select(goods.values(), g -> g.getString("type").equals(q.getString("type"))), q);
        case "1520": {
            JSONObject g = goods.get(q.getString("id"));
            check(g != null, "商品不存在");
            return obj(m, g);
        }
        case "146":
            return obj(m, first(addresses, a -> mine(a, me) && "1".equals(a.getString("isdef"))));
        case "145": {
            JSONObject a = first(addresses, x -> mine(x, me) && x.getString("id").equals(q.getString("id")));
            check(a != null, "地址不存在");
            return obj(m, a);
        }
        case "147":
            return list(m, select(addresses, a -> mine(a, me)));
        case "148": {
            List<String> ids = Arrays.asList(q.getString("idlist").split(","));
            addresses.removeIf(a -> mine(a, me) && ids.contains(a.getString("id")));
            return ok(m);
        }
        case "150": {
            String id = q.getString("id");
            JSONObject a = empty(id) ? new JSONObject(true) : first(addresses, x -> mine(x, me) && x.getString("id").equals(id));
            check(a != null, "地址不存在");
            check(!empty(q.getString("address")) && !empty(q.getString("person_name")) && !empty(q.getString("tel")), "请填写完整的收货地址");
            if (empty(id)) {
                a.put("id", String.valueOf(seq++));
                a.put("userid", me.getString("id"));
                addresses.add(0, a);
            }
            if ("1".equals(q.getString("isdef"))) {
                addresses.forEach(x -> { if (mine(x, me)) x.put("isdef", "0"); });
            }
            for (String k : new String[] {"person_name", "tel", "address", "shengid", "cityid", "isdef", "lat", "lon"}) {
                a.put(k, q.getString(k) == null ? "" : q.getString(k));
            }
            return ok(m);
        }
        case "1720":
            return createOrder(m, q, me, now);
        case "1721": {
            JSONObject o = order(q.getString("id"), me, "1");
            JSONObject g = goods.get(o.getString("goods_id"));
            g.put("nownum", String.valueOf(g.getIntValue("nownum") + o.getIntValue("num")));
            o.put("state", "0");
            return ok(m);
        }
        case "1722": {
            JSONObject r = ok(m);
            r.put("params", payParams(order(q.getString("id"), me, "1"), now));
            return r;
        }
        case "1723":
            return setReceiver(m, q, me);
        case "1617": {
            JSONObject o = order(q.getString("orderid"), me, "3");
            o.put("state", "4");
            o.put("arrivetime", String.valueOf(now));
            o.put("rating", q.getString("type"));
            return ok(m);
        }
        case "1724": {
            JSONObject o = order(q.getString("id"), me, null);
            check(o.getIntValue("canrefunds") == 1, "该订单不能退款");
            o.put("canrefunds", 3);
            o.put("refundstime", String.valueOf(now));
            o.put("refundreason", q.getString("reason"));
            book(me, "1006", dec(o.getString("refundsrmb")), "0", o.getString("goods_name"), "", "购物退款");
            return ok(m);
        }
        case "1750":
            return page(m, select(orders, o -> mine(o, me)), q);
        case "1755":
            return obj(m, order(q.getString("id"), me, null));
        case "1758":
        case "1759": {
            check(me.getIntValue("isshopuser") == 1, "您不是商家用户，不能验证订单");
            JSONObject o = first(orders, x -> x.getString("id").equals(q.getString("id"))
                    && x.getString("order_sn").equals(q.getString("ordersn")));
            check(o != null, "订单不存在");
            if ("1758".equals(m)) {
                return obj(m, o);
            }
            check(o.getIntValue("orderselftake") == 1 && "2".equals(o.getString("state")), "该订单不是待自取订单");
            o.put("state", "4");
            o.put("arrivetime", String.valueOf(now));
            return ok(m);
        }
        case "1630":
            return sites(m, q.getDoubleValue("lat"), q.getDoubleValue("lon"));
        case "1780": {
            String level = q.getString("level");
            List<JSONObject> range = select(ledger, e -> mine(e, me) && inRange(e, q)), items = new ArrayList<>();
            for (JSONObject e : select(range, e -> e.getString("level").equals(level))) {
                JSONObject c = e.clone();
                c.put("type", COMMISSION_TYPE.get(e.getString("type")));
                items.add(c);
            }
            JSONObject r = page(m, items, q);
            for (String lv : new String[] {"1", "2", "3", "99"}) {
                r.put("rmb" + lv, money(total(select(range, e -> e.getString("level").equals(lv)))));
            }
            return r;
        }
        case "1781": {
            List<JSONObject> items = select(ledger, e -> mine(e, me) && inRange(e, q) && e.getString("type").equals(q.getString("type")));
            JSONObject r = page(m, items, q);
            r.put("rmb1", money(total(items)));
            return r;
        }
        case "1785": {
            String keyword = q.getString("keyword") == null ? "" : q.getString("keyword");
            List<JSONObject> team = team(me);
            JSONObject r = page(m, select(team, g -> g.getString("name").contains(keyword) || g.getString("mobile").contains(keyword)), q);
            r.put("totalman", String.valueOf(team.size()));
            return r;
        }
        case "1790":
            return page(m, select(redbags, b -> mine(b, me)), q);
        case "1792": {
            JSONObject b = first(redbags, x -> mine(x, me) && x.getString("id").equals(q.getString("id")));
            check(b != null && "0".equals(b.getString("redbagstate")), "红包不存在、已打开或已过期");
            JSONArray prizes = b.getJSONArray("prizelist");
            JSONObject prize = prizes.getJSONObject(random.nextInt(prizes.size()));
            b.put("redbagstate", "1");
            b.put("opentime", String.valueOf(now));
            b.put("rmb", prize.getString("rmb"));
            book(me, "1002", dec(prize.getString("rmb")), "99", b.getString("goodsname"), "", "红包积分");
            JSONObject r = ok(m);
            r.put("id", prize.getString("id"));
            r.put("rmb", prize.getString("rmb"));
            return r;
        }
        case "210":
            return ranking(m, q, me);
        case "90": {
            JSONObject r = list(m, seed.getJSONArray("money"));
            r.putAll(seed.getJSONObject("freedom"));
            return r;
        }
        case "91": {
            JSONObject r = ok(m);
            r.put("msg", seed.getString("withdrawnotice"));
            return r;
        }
        case "215":
            return withdraw(m, q, me, now);
        case "216":
            return page(m, select(withdrawals, w -> mine(w, me)), q);
        case "217":
            // Not a call of the original backend: CardManagerActivity saves the payout account with it.
            for (String k : new String[] {"cardtype", "cardno", "cardname", "cardbank"}) {
                me.put(k, q.getString(k) == null ? "" : q.getString(k));
            }
            return ok(m);
        case "155":
            return list(m, withUrl(select(seed.getJSONArray("materials"), x -> true)));
        default:
            throw new Fail("未知请求：" + m);
        }
    }

    // ---- users, sessions, codes ----

    private JSONObject withDefaults(JSONObject u) {
        for (Map.Entry<String, Object> e : seed.getJSONObject("userdefaults").entrySet()) {
            u.putIfAbsent(e.getKey(), e.getValue());
        }
        u.putIfAbsent("name", u.getString("username"));
        u.putIfAbsent("creationDate", String.valueOf(System.currentTimeMillis()));
        return u;
    }

    /** The user whose username or mobile is name. */
    private JSONObject find(String name) {
        return empty(name) ? null : first(users.values(),
                u -> name.equals(u.getString("username")) || name.equals(u.getString("mobile")));
    }

    private JSONObject user(String sid) {
        return sid == null ? null : users.get(sessions.get(sid));
    }

    private String newSession(String userid) {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        sessions.put(sid, userid);
        return sid;
    }

    /** Creates the user and pays the invite points (ledger 1000) to up to three tiers of inviters. */
    private void register(String username, String mobile, String password, String introduceId) {
        JSONObject inviter = users.get(introduceId);
        check(empty(introduceId) || inviter != null, "邀请人不存在");
        check(!empty(password), "请输入密码");
        JSONObject u = new JSONObject(true);
        u.put("id", String.valueOf(nextUserId++));
        u.put("username", username);
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("inviteuserid", inviter == null ? "" : inviter.getString("id"));
        users.put(u.getString("id"), withDefaults(u));
        JSONArray rewards = seed.getJSONArray("inviterewards");
        JSONObject up = inviter;
        for (int tier = 1; tier <= 3 && up != null; tier++, up = users.get(up.getString("inviteuserid"))) {
            book(up, "1000", rewards.getBigDecimal(tier - 1), String.valueOf(tier), u.getString("name"), "", "邀请注册");
        }
    }

    private JSONObject sms(String m, String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, new String[] {code, String.valueOf(System.currentTimeMillis())});
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(m);
    }

    private void checkCode(String mobile, String code) {
        String[] c = smsCodes.get(mobile);
        check(c != null && c[0].equals(code) && System.currentTimeMillis() - Long.parseLong(c[1]) <= CODE_TTL, "验证码错误或已过期");
    }

    private JSONObject userView(JSONObject u) {
        String id = u.getString("id");
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JSONObject v = u.clone();
        v.remove("password");
        v.remove("cid");
        JSONObject inviter = users.get(u.getString("inviteuserid"));
        v.put("invitename", inviter == null ? "" : inviter.getString("name"));
        v.put("qrcodeurl", baseUrl + "mb/school.jsp?introduceId=" + id);
        String[][] kinds = {{"1000", "totalinvitermb", "today_invitermb"}, {"1001", "totalbuyrmb", "today_buyrmb"},
                {"1002", "totalredbagrmb", "today_redbagrmb"}, {"1003", "nowtotalicermb", "today_icermb"},
                {"1004", "totalconsrmb", "today_consrmb"}, {"1005", "totalwithinrmb", "today_withinrmb"},
                {"1006", "nowtotalicebuyrmb", "today_icebuyrmb"}};
        for (String[] k : kinds) {
            v.put(k[1], money(sum(id, 0, k[0])));
            v.put(k[2], money(sum(id, today, k[0])));
        }
        v.put("totalrmb", money(sum(id, 0, EARNED)));
        v.put("today_rmb", money(sum(id, today, EARNED)));
        v.put("otherrmb", "0.00");
        v.put("nowscore", v.getString("totalconsrmb"));
        List<JSONObject> team = team(u);
        String joinedToday = String.valueOf(select(team, g -> g.getLongValue("time") >= today).size());
        v.put("total_mannum", String.valueOf(team.size()));
        v.put("now_normalmannum", String.valueOf(team.size()));
        v.put("today_mannum", joinedToday);
        v.put("today_normalmannum", joinedToday);
        v.put("today_icemannum", "0");
        v.put("now_icemannum", "0");
        v.put("ordernum", String.valueOf(select(orders, o -> mine(o, u)).size()));
        v.put("ordernoaddress", String.valueOf(select(orders, o -> mine(o, u) && "2".equals(o.getString("state"))
                && o.getString("address").isEmpty() && o.getIntValue("orderselftake") == 0).size()));
        v.put("matternum", String.valueOf(seed.getJSONArray("materials").size()));
        v.put("redbagnum", String.valueOf(select(redbags, b -> mine(b, u) && "0".equals(b.getString("redbagstate"))).size()));
        v.putAll(seed.getJSONObject("wx"));
        return v;
    }

    /** Downlines of up to three tiers, as team rows (level = tier). */
    private List<JSONObject> team(JSONObject of) {
        List<JSONObject> team = new ArrayList<>();
        for (JSONObject u : users.values()) {
            JSONObject up = u;
            for (int tier = 1; tier <= 3 && up != null; tier++) {
                up = users.get(up.getString("inviteuserid"));
                if (up == of) {
                    JSONObject g = new JSONObject(true);
                    g.put("id", u.getString("id"));
                    g.put("name", u.getString("name"));
                    g.put("avatar", u.getString("avatar"));
                    g.put("level", String.valueOf(tier));
                    g.put("mobile", u.getString("mobile"));
                    g.put("time", u.getString("creationDate"));
                    team.add(g);
                    break;
                }
            }
        }
        return team;
    }

    private JSONObject ranking(String m, JSONObject q, JSONObject me) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : users.values()) {
            JSONObject r = new JSONObject(true);
            r.put("id", u.getString("id"));
            r.put("name", u.getString("name"));
            r.put("avatar", u.getString("avatar"));
            r.put("vip", u.getString("vip"));
            r.put("level", u.getString("level"));
            r.put("totalrmb", money(sum(u.getString("id"), 0, EARNED)));
            r.put("nowscore", money(sum(u.getString("id"), 0, "1004")));
            List<JSONObject> team = team(u);
            BigDecimal teamscore = BigDecimal.ZERO;
            for (JSONObject g : team) {
                teamscore = teamscore.add(sum(g.getString("id"), 0, "1004"));
            }
            r.put("total_mannum", String.valueOf(team.size()));
            r.put("teamscore", money(teamscore));
            rows.add(r);
        }
        JSONObject reply = page(m, board(rows, q.getString("type")), q);
        String[] keys = {"selfrmbrank", "selfmanrank", "selflevelrank", "selfscorerank"};
        for (int type = 0; type < keys.length; type++) {
            List<JSONObject> board = board(rows, String.valueOf(type));
            int at = -1;
            for (int i = 0; me != null && i < board.size(); i++) {
                if (board.get(i).getString("id").equals(me.getString("id"))) {
                    at = i + 1;
                }
            }
            reply.put(keys[type], String.valueOf(at));
        }
        return reply;
    }

    /** 0 by earnings, 1 by team size, 2 VIPs by team score, 3 by level then experience. */
    private static List<JSONObject> board(List<JSONObject> rows, String type) {
        List<JSONObject> b = new ArrayList<>(rows);
        switch (type) {
        case "0":
            b.sort(Comparator.comparing((JSONObject r) -> r.getBigDecimal("totalrmb")).reversed());
            break;
        case "1":
            b.sort(Comparator.comparingInt((JSONObject r) -> r.getIntValue("total_mannum")).reversed());
            break;
        case "2":
            b.removeIf(r -> !"1".equals(r.getString("vip")));
            b.sort(Comparator.comparing((JSONObject r) -> r.getBigDecimal("teamscore")).reversed());
            break;
        default:
            b.sort(Comparator.comparingInt((JSONObject r) -> r.getIntValue("level"))
                    .thenComparing(r -> r.getBigDecimal("nowscore")).reversed());
        }
        return b;
    }

    // ---- orders and payment ----

    private JSONObject createOrder(String m, JSONObject q, JSONObject me, long now) {
        JSONObject g = goods.get(q.getString("goods_id"));
        check(g != null, "商品不存在");
        int num = q.getIntValue("num");
        String paytype = q.getString("paytype");
        check(num > 0, "请输入购买数量");
        check(Arrays.asList("0", "1", "3").contains(paytype), "不支持的支付方式");
        check(g.getIntValue("nownum") >= num, "库存不足");
        BigDecimal total = dec(g.getString("nowprice")).multiply(BigDecimal.valueOf(num)).add(dec(g.getString("fresh")));
        check(!"3".equals(paytype) || dec(me.getString("nowtotalrmb")).compareTo(total) >= 0, "积分不足");
        String id = String.valueOf(seq++);
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("userid", me.getString("id"));
        o.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + id);
        o.put("goods_id", g.getString("id"));
        o.put("goods_name", g.getString("name"));
        o.put("goods_image", g.getString("image"));
        o.put("selectextra", q.getString("selectextra") == null ? "" : q.getString("selectextra"));
        o.put("price", money(dec(g.getString("nowprice"))));
        o.put("num", String.valueOf(num));
        o.put("total", money(total));
        o.put("createtime", String.valueOf(now));
        o.put("state", "1");
        o.put("paytype", paytype);
        o.put("starttime", "0");
        o.put("couriertime", "0");
        o.put("arrivetime", "0");
        o.put("address", "");
        o.put("orderselftake", 0);
        o.put("goodsselftake", g.getIntValue("goodsselftake"));
        o.put("suppliercompany", g.getString("suppliercompany"));
        o.put("suppliertel", g.getString("suppliertel"));
        o.put("ispromise", g.getIntValue("ispromise"));
        o.put("canrefunds", 0);
        o.put("refundsrmb", money(dec(g.getString("ice_rmbTo0")).multiply(BigDecimal.valueOf(num))));
        o.put("refundstime", "0");
        o.put("goods_day", g.getString("day"));
        o.put("expireday", g.getIntValue("expireday"));
        o.put("courier_sn", "");
        o.put("courier_url", "");
        g.put("nownum", String.valueOf(g.getIntValue("nownum") - num));
        orders.add(0, o);
        if ("3".equals(paytype)) {
            pay(o, now);
        }
        JSONObject r = obj(m, o);
        r.put("params", "3".equals(paytype) ? "" : payParams(o, now));
        return r;
    }

    /** Alipay order-info text for paytype 0, otherwise the WeChat request fields. */
    private Object payParams(JSONObject o, long now) {
        JSONObject pay = seed.getJSONObject("pay");
        if ("0".equals(o.getString("paytype"))) {
            String info = "partner=\"" + pay.getString("partner") + "\"&seller_id=\"" + pay.getString("seller")
                    + "\"&out_trade_no=\"" + o.getString("order_sn") + "\"&subject=\"" + o.getString("goods_name")
                    + "\"&body=\"" + o.getString("goods_name") + "\"&total_fee=\"" + o.getString("total")
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"";
        }
        TreeMap<String, Object> w = new TreeMap<>();
        w.put("partnerid", pay.getString("wxpartnerid"));
        w.put("prepayid", "wx" + o.getString("order_sn"));
        w.put("noncestr", Long.toHexString(random.nextLong()));
        w.put("timestamp", String.valueOf(now / 1000));
        w.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder("appid=" + seed.getJSONObject("wx").getString("wxappid"));
        w.forEach((k, v) -> text.append('&').append(k).append('=').append(v));
        w.put("sign", md5(text.toString()).toUpperCase(Locale.ROOT));
        return new JSONObject(w);
    }

    /**
     * Marks the order paid: balance orders spend points (1004), VIP goods (type 0) make the buyer a
     * VIP for a year, uplines of tiers 1-3 get a commission (1001), buyer and uplines a red bag.
     */
    private void pay(JSONObject o, long now) {
        JSONObject buyer = users.get(o.getString("userid")), g = goods.get(o.getString("goods_id"));
        String goodsName = o.getString("goods_name");
        BigDecimal total = dec(o.getString("total"));
        o.put("state", "2");
        o.put("starttime", String.valueOf(now));
        g.put("sellnum", String.valueOf(g.getIntValue("sellnum") + o.getIntValue("num")));
        if ("3".equals(o.getString("paytype"))) {
            book(buyer, "1004", total, "99", goodsName, "", "购物消费");
        }
        if ("0".equals(g.getString("type"))) {
            buyer.put("vip", "1");
            buyer.put("vip_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now + 365 * DAY)));
        }
        JSONArray rates = seed.getJSONArray("commissionrates");
        JSONObject up = buyer;
        for (int tier = 0; tier <= 3 && up != null; tier++, up = users.get(up.getString("inviteuserid"))) {
            if (tier > 0) {
                book(up, "1001", total.multiply(rates.getBigDecimal(tier - 1)), String.valueOf(tier),
                        buyer.getString("name"), buyer.getString("avatar"), goodsName);
            }
            JSONObject b = new JSONObject(true);
            b.put("id", String.valueOf(seq++));
            b.put("userid", up.getString("id"));
            b.put("goodsname", goodsName);
            b.put("level", String.valueOf(tier));
            b.put("createtime", String.valueOf(now));
            b.put("endtime", String.valueOf(now + seed.getIntValue("redbagdays") * DAY));
            b.put("opentime", "0");
            b.put("redbagstate", "0");
            b.put("rmb", "0.00");
            b.put("prizelist", seed.getJSONArray("redbagprizes"));
            redbags.add(0, b);
        }
    }

    /** The caller's order, which must be in the given state (null = any). */
    private JSONObject order(String id, JSONObject me, String state) {
        JSONObject o = first(orders, x -> mine(x, me) && x.getString("id").equals(id));
        check(o != null, "订单不存在");
        check(state == null || state.equals(o.getString("state")), "订单状态已改变，请刷新");
        return o;
    }

    /** Delivery address ("detail_name_phone", also saved as the default address) or self-pickup. */
    private JSONObject setReceiver(String m, JSONObject q, JSONObject me) {
        JSONObject o = order(q.getString("orderid"), me, "2");
        check(o.getString("address").isEmpty() && o.getIntValue("orderselftake") == 0, "该订单已设置收货信息");
        if ("1".equals(q.getString("selftake"))) {
            check(o.getIntValue("goodsselftake") == 1, "该商品不支持自取");
            o.put("orderselftake", 1);
            return ok(m);
        }
        String address = q.getString("address");
        check(!empty(address), "请输入收货地址");
        o.put("address", address);
        o.put("shengid", q.getString("shengid"));
        o.put("cityid", q.getString("cityid"));
        String[] p = address.split("_", -1);
        if (p.length == 3) {
            addresses.removeIf(a -> mine(a, me) && (a.getString("address") + "_" + a.getString("person_name") + "_" + a.getString("tel")).equals(address));
            addresses.forEach(a -> { if (mine(a, me)) a.put("isdef", "0"); });
            JSONObject a = new JSONObject(true);
            a.put("id", String.valueOf(seq++));
            a.put("userid", me.getString("id"));
            a.put("person_name", p[1]);
            a.put("tel", p[2]);
            a.put("address", p[0]);
            a.put("shengid", q.getString("shengid"));
            a.put("cityid", q.getString("cityid"));
            a.put("isdef", "1");
            a.put("lat", "");
            a.put("lon", "");
            addresses.add(0, a);
        }
        return ok(m);
    }

    /** Refund windows (from goods_day until expireday days after receipt) and red-bag expiry move with time. */
    private void refresh(long now) {
        for (JSONObject o : orders) {
            if (o.getIntValue("canrefunds") != 3) {
                long at = o.getLongValue("arrivetime");
                o.put("canrefunds", o.getIntValue("ispromise") == 1 && "4".equals(o.getString("state"))
                        && now >= at + o.getIntValue("goods_day") * DAY && now <= at + o.getIntValue("expireday") * DAY ? 1 : 0);
            }
        }
        for (JSONObject b : redbags) {
            if ("0".equals(b.getString("redbagstate")) && now > b.getLongValue("endtime")) {
                b.put("redbagstate", "2");
            }
        }
    }

    // ---- points, sites, withdrawals ----

    /** Adds a ledger entry and moves the balance: 1004 and 1005 spend, the others credit. */
    private void book(JSONObject u, String type, BigDecimal rmb, String level, String name, String avatar, String typename) {
        rmb = rmb.setScale(2, RoundingMode.HALF_UP);
        JSONObject e = new JSONObject(true);
        e.put("userid", u.getString("id"));
        e.put("type", type);
        e.put("level", level);
        e.put("name", name);
        e.put("avatar", avatar);
        e.put("typename", typename);
        e.put("rmb", money(rmb));
        e.put("time", String.valueOf(System.currentTimeMillis()));
        ledger.add(0, e);
        BigDecimal balance = dec(u.getString("nowtotalrmb"));
        u.put("nowtotalrmb", money("1004".equals(type) || "1005".equals(type) ? balance.subtract(rmb) : balance.add(rmb)));
    }

    private BigDecimal sum(String userid, long from, String... types) {
        List<String> t = Arrays.asList(types);
        return total(select(ledger, e -> e.getString("userid").equals(userid) && t.contains(e.getString("type"))
                && e.getLongValue("time") >= from));
    }

    private JSONObject sites(String m, double lat, double lon) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : select(seed.getJSONArray("sites"), x -> true)) {
            JSONObject v = s.clone();
            double p = Math.toRadians(v.getDoubleValue("lat") - lat) / 2, l = Math.toRadians(v.getDoubleValue("lon") - lon) / 2;
            double a = Math.sin(p) * Math.sin(p) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(v.getDoubleValue("lat"))) * Math.sin(l) * Math.sin(l);
            double meters = 2 * 6_371_000 * Math.asin(Math.sqrt(a));
            v.put("meters", meters);
            v.put("distance", meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.ROOT, "%.1fkm", meters / 1000));
            list.add(v);
        }
        list.sort(Comparator.comparingDouble(v -> v.getDoubleValue("meters")));
        list.forEach(v -> v.remove("meters"));
        return list(m, list);
    }

    private JSONObject withdraw(String m, JSONObject q, JSONObject me, long now) {
        check(me.getString("password").equals(q.getString("password")), "登录密码错误");
        JSONObject free = seed.getJSONObject("freedom"), item;
        if ("0".equals(q.getString("id"))) {
            BigDecimal rmb = dec(q.getString("rmb"));
            check(!"0".equals(free.getString("isfreedom")) && rmb.compareTo(dec(free.getString("freedommin"))) >= 0
                    && rmb.compareTo(dec(free.getString("freedommax"))) <= 0,
                    "兑换金额须在" + free.getString("freedommin") + "至" + free.getString("freedommax") + "之间");
            item = new JSONObject();
            item.put("rmb", money(rmb));
            item.put("taxrate", free.getString("freedomrate"));
        } else {
            item = first(seed.getJSONArray("money"), x -> x.getString("id").equals(q.getString("id")));
            check(item != null, "请选择兑换金额");
        }
        BigDecimal rmb = dec(item.getString("rmb"));
        check(rmb.compareTo(dec(me.getString("nowtotalrmb"))) <= 0, "可兑换积分不足");
        JSONObject w = new JSONObject(true);
        w.put("id", String.valueOf(seq++));
        w.put("userid", me.getString("id"));
        w.put("rmb", money(rmb));
        w.put("taxrate", empty(item.getString("taxrate")) ? "0" : item.getString("taxrate"));
        w.put("realrmb", money(rmb.subtract(rmb.multiply(dec(item.getString("taxrate"))).divide(BigDecimal.valueOf(100)))));
        for (String k : new String[] {"cardtype", "cardno", "cardname", "cardbank"}) {
            String value = q.getString(k) == null ? "" : q.getString(k);
            w.put(k, value);
            me.put(k, value);
        }
        w.put("state", "0");
        w.put("createtime", String.valueOf(now));
        w.put("remark", "");
        withdrawals.add(0, w);
        book(me, "1005", rmb, "0", "积分兑换", "", "");
        return ok(m);
    }

    // ---- hooks for tests and admin ----

    synchronized String newImgCode() {
        lastImgCode = String.format("%04d", random.nextInt(10_000));
        imgCodes.add(lastImgCode);
        System.out.println("Image code: " + lastImgCode);
        return lastImgCode;
    }

    synchronized String lastImgCode() {
        return lastImgCode;
    }

    synchronized String lastSmsCode(String mobile) {
        String[] c = smsCodes.get(mobile);
        return c == null ? null : c[0];
    }

    synchronized String userId(String sid) {
        JSONObject u = user(sid);
        return u == null ? null : u.getString("id");
    }

    synchronized String addUser(String username, String md5Password, String inviterId, String balance) {
        register(username, username, md5Password, inviterId);
        JSONObject u = find(username);
        u.put("nowtotalrmb", money(dec(balance)));
        return u.getString("id");
    }

    synchronized void markPaid(String orderId) {
        JSONObject o = first(orders, x -> x.getString("id").equals(orderId) && "1".equals(x.getString("state")));
        if (o != null) {
            pay(o, System.currentTimeMillis());
        }
    }

    synchronized void markShipped(String orderId) {
        JSONObject o = first(orders, x -> x.getString("id").equals(orderId) && "2".equals(x.getString("state")));
        if (o != null) {
            o.put("state", "3");
            o.put("couriertime", String.valueOf(System.currentTimeMillis()));
            o.put("courier_sn", "顺丰_SF" + o.getString("order_sn"));
            o.put("courier_url", baseUrl + "mb/courier.jsp?sn=SF" + o.getString("order_sn"));
        }
    }

    synchronized void setShopUser(String username, boolean shop) {
        JSONObject u = find(username);
        if (u != null) {
            u.put("isshopuser", shop ? 1 : 0);
        }
    }

    // ---- helpers ----

    private List<JSONObject> withUrl(List<JSONObject> items) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : items) {
            JSONObject v = x.clone();
            String url = v.getString("weburl");
            v.put("weburl", empty(url) || url.startsWith("http") ? url : baseUrl + url);
            l.add(v);
        }
        return l;
    }

    private static boolean mine(JSONObject x, JSONObject me) {
        return me.getString("id").equals(x.getString("userid"));
    }

    private static boolean inRange(JSONObject e, JSONObject q) {
        long t = e.getLongValue("time"), from = q.getLongValue("starttime"), to = q.getLongValue("endtime");
        return (from == 0 || t >= from) && (to == 0 || t <= to);
    }

    private static List<JSONObject> select(Iterable<?> from, Predicate<JSONObject> p) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : from) {
            if (p.test((JSONObject) o)) {
                l.add((JSONObject) o);
            }
        }
        return l;
    }

    private static JSONObject first(Iterable<?> from, Predicate<JSONObject> p) {
        List<JSONObject> l = select(from, p);
        return l.isEmpty() ? null : l.get(0);
    }

    private static BigDecimal total(List<JSONObject> entries) {
        BigDecimal s = BigDecimal.ZERO;
        for (JSONObject e : entries) {
            s = s.add(dec(e.getString("rmb")));
        }
        return s;
    }

    private static BigDecimal dec(String s) {
        return empty(s) ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void check(boolean ok, String info) {
        if (!ok) {
            throw new Fail(info);
        }
    }

    private static JSONObject ok(String m) {
        JSONObject r = new JSONObject(true);
        r.put("state", 1);
        r.put("info", "");
        r.put("m", Integer.valueOf(m));
        return r;
    }

    private static JSONObject fail(int state, String info) {
        JSONObject r = new JSONObject(true);
        r.put("state", state);
        r.put("info", info);
        return r;
    }

    private static JSONObject obj(String m, Object o) {
        JSONObject r = ok(m);
        r.put("obj", o);
        return r;
    }

    /** The whole list as one page. */
    private static JSONObject list(String m, List<?> items) {
        JSONObject r = ok(m);
        r.put("curpage", 1);
        r.put("total", items.isEmpty() ? 0 : 1);
        r.put("list", items);
        return r;
    }

    /** Page curpage (from 1) of PAGE items; total is the number of pages. */
    private static JSONObject page(String m, List<?> items, JSONObject q) {
        int cur = Math.max(1, q.getIntValue("curpage")), n = items.size();
        JSONObject r = ok(m);
        r.put("curpage", cur);
        r.put("total", (n + PAGE - 1) / PAGE);
        r.put("list", items.subList(Math.min(n, (cur - 1) * PAGE), Math.min(n, cur * PAGE)));
        return r;
    }

    /** A refusal whose message is the reply's info. */
    private static final class Fail extends RuntimeException {
        Fail(String info) {
            super(info);
        }
    }
}
