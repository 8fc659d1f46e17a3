// Test-only replacement of the shop's API server: the in-memory state, seeded from seed.json.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apiserver.ApiServer.fail;

/**
 * Everything the server knows: members and tokens, goods, auctions and their periods, carts, orders, prizes,
 * coupons, addresses, logs and the flash sale. Times follow {@link #now()}, which a test may move forward
 * with {@link #advance(long)}. Lock on this object while using it from outside a request.
 */
public class State {
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long MIN = 60_000L, DAY = 86_400_000L;

    final String baseUrl;
    final JsonObject params;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> seqs = new HashMap<>();
    private long offset, frozen;

    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    /** purpose:mobile → the code sent for it. */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    /** register_token → [mobile, "1" once its code is confirmed]. */
    final Map<String, String[]> registerTokens = new HashMap<>();
    final Map<String, Integer> oauth = new HashMap<>();

    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Goods> goods = new LinkedHashMap<>();
    final Map<Integer, Auction> auctions = new LinkedHashMap<>();
    final Map<Integer, Period> periods = new LinkedHashMap<>();
    final Map<Integer, Area> areas = new LinkedHashMap<>();
    final List<Area> provinces = new ArrayList<>();

    /** member id → auction id → cart line. */
    final Map<Integer, Map<Integer, CartLine>> carts = new HashMap<>();
    final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    final Map<Integer, Address> addresses = new LinkedHashMap<>();
    /** All orders by id: cart orders, snatch orders, goods orders and prizes share one id sequence. */
    final Map<Integer, Object> orders = new LinkedHashMap<>();
    final Map<String, Object> ordersBySn = new HashMap<>();
    /** "member:period" → the member's snatch order in that period. */
    final Map<String, SnatchOrder> snatches = new LinkedHashMap<>();

    final List<Log> balanceLogs = new ArrayList<>();
    final List<Log> pointLogs = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Recharge> recharges = new ArrayList<>();
    final List<InviteRec> invites = new ArrayList<>();
    final List<FlashSection> sections = new ArrayList<>();
    final Map<Integer, FlashGoods> flashGoods = new HashMap<>();
    final Map<Integer, Resale> resales = new LinkedHashMap<>();
    final Map<Integer, Share> shares = new LinkedHashMap<>();
    final List<Wish> wishes = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final List<JsonObject> carouses = new ArrayList<>();
    final List<JsonObject> discovers = new ArrayList<>();
    final List<String> hotKeywords = new ArrayList<>();

    // ---- entities ----

    public static class Member {
        public int id, gender, points, inviterId, signedCount;
        public double balance;
        public String mobile = "", password, nick_name = "", avatar = "", invitation_code, lastSignDay, pendingMobile;
        boolean bindConfirmed;
    }

    public static class Token {
        public int memberId;
        public long expireAt;
    }

    public static class Category {
        public int id;
        public String name, icon;
    }

    /** A thing that is sold: the prize of an auction, bought at full price, or a prize put up for resale. */
    public static class Goods {
        public int id, resaleId;
        public String name, thumb, description;
        public List<String> pictures = new ArrayList<>();
        public double goods_price, origin_price;
    }

    /** An auction: goods sold in shares, period after period. */
    public static class Auction {
        public int id, goodsId, categoryId, target, supportBuy, recommend, saleCount, periodCount;
        public String label;
        public double price;
        public Period current;
        public final List<Period> periods = new ArrayList<>();
    }

    /** One period of an auction: lucky numbers 10000001.. are handed out until target shares are sold. */
    public static class Period {
        public int id, auctionId, sold, winnerId, target;
        public String date_sn, rewardSn;
        public long beginAt, fullAt, rewardAt;
        public boolean revealed;
        public final List<Rec> records = new ArrayList<>();
    }

    /** One purchase of shares in a period. */
    public static class Rec {
        public Period period;
        public int memberId, count;
        public long at;
        public List<String> sns = new ArrayList<>();
    }

    /** A member's shares in one period ("夺宝记录"). */
    public static class SnatchOrder {
        public int id, memberId;
        public Period period;
        public int joinCount;
        public final List<Rec> records = new ArrayList<>();
    }

    public static class CartLine {
        public int id, auctionId, quantity;
    }

    /** A cart checkout waiting for payment. */
    public static class CartOrder {
        public int id, memberId;
        public String order_sn;
        public Map<Integer, Integer> lines = new LinkedHashMap<>();
        public double total, couponFree, actual;
        public Coupon coupon;
        public long expireAt;
        public boolean paid;
    }

    /** An order of goods: full price, resale or flash sale. Status 1 unpaid, 20, 21, 100, -1 cancelled. */
    public static class GoodsOrder {
        public int id, memberId, quantity, status = 1;
        public String order_sn;
        public Goods goods;
        public FlashGoods flash;
        public double price, total, couponFree, prepay, actual;
        public Coupon coupon;
        public Address address;
        public long createdAt, expireAt, payAt, shipAt, receiptAt, statusAt;
        public boolean deleted;
    }

    /**
     * A prize. Status 3 won, 20 address given, 21 sent, 100 done; resale: 10 listed, 11 sold, 12 paid out.
     * receive_type 0 undecided, 1 delivered, 2 resold.
     */
    public static class Reward {
        public int id, memberId, status = 3, receiveType, isShared;
        public Period period;
        public Address address;
        public String platformName, account, realname;
        public double discount;
        public long rewardAt, confirmAt, receiptAt, distributeAt, transactionAt, payAt, statusAt;
        public Resale resale;
    }

    public static class Coupon {
        public int id, memberId, usedOrderId;
        public double denomination, minMoney;
        public String title, desc, startDate, endDate;
    }

    public static class Address implements Cloneable {
        public int id, memberId, province_id, city_id, district_id, is_default;
        public String consignee, mobile, street;

        Address copy() {
            try {
                return (Address) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Area {
        public int id, parentId;
        public String name;
        public final List<Area> children = new ArrayList<>();
    }

    public static class Log {
        public int memberId, type;
        public String remark;
        public double amount;
        public long at;
    }

    public static class Message {
        public int memberId;
        public String title, content, link;
        public long at;
    }

    public static class Recharge {
        public int id, memberId, payType;
        public String tradeNo;
        public double money;
        public boolean paid;
        public long at;
    }

    /** An invitation (commission 0) or a commission earned from an invitee's payment. */
    public static class InviteRec {
        public int inviterId, inviteeId;
        public double commission;
        public boolean isCommission;
        public long at;
    }

    public static class FlashSection {
        public String label;
        public long startAt, endAt;
        public final List<FlashGoods> goods = new ArrayList<>();
    }

    public static class FlashGoods {
        public int id, minReservation;
        public FlashSection section;
        public Goods goods;
        public double flashPrice, prepay;
        public final Set<Integer> reservers = new HashSet<>();
        public final Set<Integer> buyers = new HashSet<>();
        public boolean settled;
    }

    public static class Resale {
        public int id;
        public Reward reward;
        public Goods item;
        public double price;
        public long endAt;
        public boolean open = true;
    }

    public static class Share {
        public int id, memberId;
        public Reward reward;
        public String desc;
        public List<String> pictures = new ArrayList<>();
        public long at;
    }

    public static class Wish {
        public int id, memberId;
        public String name, pictures, shortIntro, url;
        public long at;
    }

    // ---- seed ----

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        Gson gson = new Gson();
        JsonObject seed = gson.fromJson(readSeed().replace("{base}", baseUrl), JsonObject.class);
        params = seed.getAsJsonObject("params");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            Category c = gson.fromJson(e, Category.class);
            categories.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            Goods g = gson.fromJson(e, Goods.class);
            goods.put(g.id, g);
            seqs.put("goods", Math.max(seq("goods"), g.id));
        }
        for (JsonElement e : seed.getAsJsonArray("auctions")) {
            JsonObject o = e.getAsJsonObject();
            Auction a = new Auction();
            a.id = o.get("id").getAsInt();
            a.goodsId = o.get("goods_id").getAsInt();
            a.categoryId = o.get("category_id").getAsInt();
            a.label = o.get("label").getAsString();
            a.price = o.get("price").getAsDouble();
            a.target = o.get("target").getAsInt();
            a.supportBuy = o.get("support_buy").getAsInt();
            a.recommend = o.get("recommend").getAsInt();
            auctions.put(a.id, a);
        }
        for (JsonElement e : seed.getAsJsonArray("areas")) provinces.add(area(e.getAsJsonObject(), 0));
        for (JsonElement e : seed.getAsJsonArray("carouses")) carouses.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("discovers")) discovers.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("hot_keywords")) hotKeywords.add(e.getAsString());
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            message(0, o.get("title").getAsString(), o.get("content").getAsString(), o.get("link").getAsString());
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("flash_sections")) {
            JsonObject o = e.getAsJsonObject();
            FlashSection s = new FlashSection();
            s.startAt = now + o.get("start_minutes").getAsLong() * MIN;
            s.endAt = s.startAt + o.get("duration_minutes").getAsLong() * MIN;
            s.label = new SimpleDateFormat("HH:mm").format(new Date(s.startAt));
            for (JsonElement ge : o.getAsJsonArray("goods")) {
                JsonObject g = ge.getAsJsonObject();
                FlashGoods f = new FlashGoods();
                f.id = g.get("id").getAsInt();
                f.section = s;
                f.goods = goods.get(g.get("goods_id").getAsInt());
                f.flashPrice = g.get("flash_price").getAsDouble();
                f.prepay = g.get("prepay").getAsDouble();
                f.minReservation = g.get("min_reservation").getAsInt();
                s.goods.add(f);
                flashGoods.put(f.id, f);
            }
            sections.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = newMember(o.get("mobile").getAsString(), o.get("password").getAsString(), o.get("nick_name").getAsString());
            m.balance = o.get("balance").getAsDouble();
            m.points = o.get("points").getAsInt();
            if (o.has("coupons")) {
                for (JsonElement ce : o.getAsJsonArray("coupons")) {
                    JsonObject c = ce.getAsJsonObject();
                    addCoupon(m, c.get("denomination").getAsDouble(), c.get("min_money").getAsDouble(),
                            c.get("title").getAsString(), c.get("desc").getAsString(), c.get("days").getAsInt());
                }
            }
        }
        // The seeded auctions open and sell at noon yesterday, a fixed moment, so their draws (which depend on
        // the purchase times) always come out the same and are already revealed.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        frozen = noon.getTimeInMillis();
        for (Auction a : auctions.values()) openPeriod(a);
        for (JsonElement e : seed.getAsJsonArray("purchases")) {
            JsonObject o = e.getAsJsonObject();
            Member m = memberByMobile(o.get("mobile").getAsString());
            Auction a = auctions.get(o.get("auction").getAsInt());
            debit(m, a.price * o.get("quantity").getAsInt(), "夺宝支付");
            buy(m, a, o.get("quantity").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("reservations")) {
            JsonObject o = e.getAsJsonObject();
            reserve(memberByMobile(o.get("mobile").getAsString()), flashGoods.get(o.get("flash_goods").getAsInt()));
        }
        frozen = 0;
        tick();
    }

    private static String readSeed() {
        try (InputStream in = State.class.getResourceAsStream("/apiserver/seed.json")) {
            if (in != null) return new String(ApiServer.readAll(in), StandardCharsets.UTF_8);
            Path p = Paths.get("stubs/server/apiserver/seed.json");
            return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private Area area(JsonObject o, int parentId) {
        Area a = new Area();
        a.id = o.get("id").getAsInt();
        a.name = o.get("name").getAsString();
        a.parentId = parentId;
        areas.put(a.id, a);
        if (o.has("children")) {
            for (JsonElement e : o.getAsJsonArray("children")) a.children.add(area(e.getAsJsonObject(), a.id));
        }
        return a;
    }

    // ---- basics ----

    /** The server's clock: the real time moved by {@link #advance(long)}. */
    public long now() {
        return frozen != 0 ? frozen : System.currentTimeMillis() + offset;
    }

    /** Moves the server's clock forward (draw countdowns, shipping, expiry, flash-sale sections). */
    public synchronized void advance(long seconds) {
        offset += seconds * 1000;
        tick();
    }

    int seq(String kind) {
        Integer v = seqs.get(kind);
        return v == null ? 0 : v;
    }

    int next(String kind) {
        int v = seq(kind) + 1;
        seqs.put(kind, v);
        return v;
    }

    static String time(long millis) {
        return millis <= 0 ? null : new SimpleDateFormat(DATE_TIME).format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    int param(String name) {
        return params.get(name).getAsInt();
    }

    double paramD(String name) {
        return params.get(name).getAsDouble();
    }

    String paramS(String name) {
        return params.get(name).getAsString();
    }

    JsonArray paramA(String name) {
        return params.getAsJsonArray(name);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A six-digit code without a leading zero, logged as [sms]. */
    String sendSms(String purpose, String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(purpose + ":" + mobile, code);
        lastSms.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
        return code;
    }

    boolean checkSms(String purpose, String mobile, String code) {
        String want = smsCodes.get(purpose + ":" + mobile);
        return want != null && code != null && want.equals(code.trim());
    }

    // ---- members ----

    public synchronized Member memberByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Member m : members.values()) if (mobile.equals(m.mobile)) return m;
        return null;
    }

    Member newMember(String mobile, String password, String nickname) {
        Member m = new Member();
        m.id = next("member");
        m.mobile = mobile;
        m.password = password;
        m.nick_name = nickname != null ? nickname : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
        m.invitation_code = String.format("MX%04d", m.id);
        members.put(m.id, m);
        return m;
    }

    /** Links a new member to the owner of the invitation code and rewards the inviter. */
    void applyInvitation(Member m, String code) {
        if (code == null || code.trim().isEmpty()) return;
        for (Member inviter : members.values()) {
            if (inviter != m && code.trim().equalsIgnoreCase(inviter.invitation_code)) {
                m.inviterId = inviter.id;
                InviteRec r = new InviteRec();
                r.inviterId = inviter.id;
                r.inviteeId = m.id;
                r.at = now();
                invites.add(r);
                double reward = paramD("invite_reward");
                if (reward > 0) credit(inviter, reward, "邀请好友奖励");
                return;
            }
        }
        throw fail("邀请码不存在");
    }

    /** Issues a refresh token and an access token; answers the UserAuth object. */
    Map<String, Object> login(Member m) {
        return auth(m.id, issue(refreshTokens, m.id, param("refresh_token_days") * DAY));
    }

    /** A new access token next to this refresh token, as a UserAuth object. */
    Map<String, Object> auth(int memberId, String refresh) {
        String a = issue(accessTokens, memberId, param("access_token_seconds") * 1000L);
        return ApiServer.obj("access_token", a, "refresh_token", refresh, "expire_time", time(accessTokens.get(a).expireAt),
                "refresh_expire_time", time(refreshTokens.get(refresh).expireAt));
    }

    private String issue(Map<String, Token> into, int memberId, long life) {
        Token t = new Token();
        t.memberId = memberId;
        t.expireAt = now() + life;
        String key = token();
        into.put(key, t);
        return key;
    }

    // ---- money, points, messages ----

    void credit(Member m, double amount, String remark) {
        m.balance = money(m.balance + amount);
        balanceLogs.add(log(m, 1, amount, remark));
    }

    void debit(Member m, double amount, String remark) {
        if (m.balance + 1e-9 < amount) throw fail("余额不足");
        m.balance = money(m.balance - amount);
        balanceLogs.add(log(m, 2, amount, remark));
    }

    void points(Member m, int points, String remark) {
        if (points < 0 && m.points < -points) throw fail("积分不足");
        m.points += points;
        pointLogs.add(log(m, points >= 0 ? 1 : 2, Math.abs(points), remark));
    }

    private Log log(Member m, int type, double amount, String remark) {
        Log l = new Log();
        l.memberId = m.id;
        l.type = type;
        l.amount = money(amount);
        l.remark = remark;
        l.at = now();
        return l;
    }

    public synchronized void message(int memberId, String title, String content, String link) {
        Message msg = new Message();
        msg.memberId = memberId;
        msg.title = title;
        msg.content = content;
        msg.link = link;
        msg.at = now();
        messages.add(msg);
    }

    /** Pays the inviter its commission on a member's payment. */
    void commission(Member payer, double paid) {
        Member inviter = members.get(payer.inviterId);
        if (inviter == null) return;
        double c = money(paid * paramD("invite_commission_rate"));
        if (c <= 0) return;
        credit(inviter, c, "邀请佣金");
        InviteRec r = new InviteRec();
        r.inviterId = inviter.id;
        r.inviteeId = payer.id;
        r.commission = c;
        r.isCommission = true;
        r.at = now();
        invites.add(r);
    }

    // ---- coupons ----

    Coupon addCoupon(Member m, double denomination, double minMoney, String title, String desc, int days) {
        Coupon c = new Coupon();
        c.id = next("coupon");
        c.memberId = m.id;
        c.denomination = denomination;
        c.minMoney = minMoney;
        c.title = title;
        c.desc = desc;
        c.startDate = day(now());
        c.endDate = day(now() + days * DAY);
        coupons.put(c.id, c);
        return c;
    }

    /** What a coupon takes off an order of this total. */
    static double couponFree(Coupon c, double total) {
        return c == null ? 0 : Math.min(total, c.denomination);
    }

    boolean couponExpired(Coupon c) {
        return c.endDate.compareTo(day(now())) < 0;
    }

    /** The member's coupon for an order of this total; err_code 10000 when it does not apply. */
    Coupon coupon(Member m, int couponId, double total) {
        if (couponId <= 0) return null;
        Coupon c = coupons.get(couponId);
        if (c == null || c.memberId != m.id || c.usedOrderId != 0 || couponExpired(c)
                || c.startDate.compareTo(day(now())) > 0) {
            throw new ApiServer.ApiError(ApiServer.COUPON, "该红包不可用");
        }
        if (total + 1e-9 < c.minMoney) {
            throw new ApiServer.ApiError(ApiServer.COUPON, "订单满" + (int) c.minMoney + "梦想币才能使用该红包");
        }
        return c;
    }

    // ---- auctions and periods ----

    Goods goodsOf(Auction a) {
        return goods.get(a.goodsId);
    }

    private void openPeriod(Auction a) {
        Period p = new Period();
        p.id = next("period");
        p.auctionId = a.id;
        p.target = a.target;
        p.date_sn = String.valueOf(100000 + a.id * 1000 + (++a.periodCount));
        p.beginAt = now();
        periods.put(p.id, p);
        a.periods.add(p);
        a.current = p;
    }

    /** Test hook for lists longer than a page: a copy of an auction (goods, category, terms) with its own open period. */
    public synchronized int copyAuction(int id) {
        Auction from = auctions.get(id), a = new Auction();
        a.id = java.util.Collections.max(auctions.keySet()) + 1;
        a.goodsId = from.goodsId;
        a.categoryId = from.categoryId;
        a.label = from.label;
        a.price = from.price;
        a.target = from.target;
        a.supportBuy = from.supportBuy;
        a.recommend = from.recommend;
        auctions.put(a.id, a);
        openPeriod(a);
        return a.id;
    }

    /** Test hook: an auction, to change its terms (e.g. its label) under the state's lock. */
    public synchronized Auction auction(int id) {
        return auctions.get(id);
    }

    /** Test hook: a category named so, with the icon of the first one. */
    public synchronized int addCategory(String name) {
        Category c = new Category();
        c.id = java.util.Collections.max(categories.keySet()) + 1;
        c.name = name;
        c.icon = categories.values().iterator().next().icon;
        categories.put(c.id, c);
        return c.id;
    }

    /** Test hook: takes away auctions (with their periods) and categories that a test added. */
    public synchronized void remove(List<Integer> auctionIds, List<Integer> categoryIds) {
        for (int id : auctionIds) for (Period p : auctions.remove(id).periods) periods.remove(p.id);
        for (int id : categoryIds) categories.remove(id);
    }

    /** 1 selling, 2 full and counting down to the draw, 3 drawn. */
    int status(Period p) {
        if (p.sold < p.target) return 1;
        return now() < p.rewardAt ? 2 : 3;
    }

    int joined(Period p, int memberId) {
        int n = 0;
        for (Rec r : p.records) if (r.memberId == memberId) n += r.count;
        return n;
    }

    List<String> sns(Period p, int memberId) {
        List<String> out = new ArrayList<>();
        for (Rec r : p.records) if (r.memberId == memberId) out.addAll(r.sns);
        return out;
    }

    /**
     * Buys shares of an auction for a member: numbers of the current period until it is full, then of the
     * next ones. A full period draws its winner and opens the next period. Answers the purchases made.
     */
    List<Rec> buy(Member m, Auction a, int quantity) {
        List<Rec> out = new ArrayList<>();
        while (quantity > 0) {
            Period p = a.current;
            int n = Math.min(quantity, p.target - p.sold);
            Rec r = new Rec();
            r.period = p;
            r.memberId = m.id;
            r.count = n;
            r.at = now();
            for (int i = 1; i <= n; i++) r.sns.add(String.valueOf(10000000 + p.sold + i));
            p.sold += n;
            p.records.add(r);
            a.saleCount += n;
            String key = m.id + ":" + p.id;
            SnatchOrder so = snatches.get(key);
            if (so == null) {
                so = new SnatchOrder();
                so.id = next("order");
                so.memberId = m.id;
                so.period = p;
                snatches.put(key, so);
                orders.put(so.id, so);
            }
            so.joinCount += n;
            so.records.add(r);
            out.add(r);
            quantity -= n;
            if (p.sold == p.target) draw(a, p);
        }
        return out;
    }

    /**
     * The lucky number is (sum of HHmmssSSS of the period's last 50 purchases) mod target + 10000001; its
     * holder wins. The result is shown after the draw countdown.
     */
    private void draw(Auction a, Period p) {
        long sum = 0;
        SimpleDateFormat f = new SimpleDateFormat("HHmmssSSS");
        for (int i = Math.max(0, p.records.size() - 50); i < p.records.size(); i++) {
            sum += Long.parseLong(f.format(new Date(p.records.get(i).at)));
        }
        long lucky = sum % p.target + 10000001;
        p.rewardSn = String.valueOf(lucky);
        for (Rec r : p.records) if (r.sns.contains(p.rewardSn)) p.winnerId = r.memberId;
        p.fullAt = now();
        p.rewardAt = p.fullAt + param("draw_seconds") * 1000L;
        openPeriod(a);
    }

    // ---- flash sale ----

    /** 1 before its start, 2 running, 3 over. */
    int status(FlashSection s) {
        long now = now();
        return now < s.startAt ? 1 : now < s.endAt ? 2 : 3;
    }

    void reserve(Member m, FlashGoods f) {
        if (status(f.section) != 1) throw fail("该场次已不能预约");
        if (f.reservers.contains(m.id)) throw fail("您已预约过该商品");
        if (f.prepay > 0) debit(m, f.prepay, "秒抢预约：" + f.goods.name);
        f.reservers.add(m.id);
    }

    // ---- orders ----

    String orderSn(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + String.format("%04d", next("sn") % 10000);
    }

    void register(int id, String sn, Object order) {
        orders.put(id, order);
        if (sn != null) ordersBySn.put(sn, order);
    }

    void releaseCoupon(Coupon c) {
        if (c != null) c.usedOrderId = 0;
    }

    /** Ships a paid goods order or a prize with an address (status 20 → 21). */
    public synchronized void ship(int orderId) {
        Object o = orders.get(orderId);
        if (o instanceof GoodsOrder && ((GoodsOrder) o).status == 20) {
            GoodsOrder g = (GoodsOrder) o;
            g.status = 21;
            g.shipAt = g.statusAt = now();
            message(g.memberId, "订单已发货", "您购买的" + g.goods.name + "已发货，请注意查收。", "");
        } else if (o instanceof Reward && ((Reward) o).status == 20) {
            Reward r = (Reward) o;
            r.status = 21;
            r.distributeAt = r.statusAt = now();
            message(r.memberId, "奖品已派发", "您获得的" + goodsOf(auctions.get(r.period.auctionId)).name + "已发出，请注意查收。", "");
        }
    }

    // ---- time-driven changes ----

    /** Applies what the clock has made due: reveals, expiries, shipping, payouts, flash-sale refunds. */
    void tick() {
        long now = now();
        for (Auction a : auctions.values()) {
            for (Period p : a.periods) if (!p.revealed && p.sold == p.target && now >= p.rewardAt) reveal(a, p);
        }
        long ship = param("ship_seconds") * 1000L;
        for (Object o : new ArrayList<>(orders.values())) {
            if (o instanceof GoodsOrder) {
                GoodsOrder g = (GoodsOrder) o;
                if (g.status == 1 && now >= g.expireAt) {
                    g.status = -1;
                    g.statusAt = now;
                    releaseCoupon(g.coupon);
                    if (g.goods.resaleId > 0) resales.get(g.goods.resaleId).open = true;
                } else if (g.status == 20 && now >= g.statusAt + ship) {
                    ship(g.id);
                }
            } else if (o instanceof CartOrder) {
                CartOrder c = (CartOrder) o;
                if (!c.paid && now >= c.expireAt) {
                    orders.remove(c.id);
                    ordersBySn.remove(c.order_sn);
                    releaseCoupon(c.coupon);
                }
            } else if (o instanceof Reward) {
                Reward r = (Reward) o;
                if (r.status == 20 && now >= r.statusAt + ship) ship(r.id);
                else if (r.status == 11 && now >= r.statusAt + ship) {
                    r.status = 12;
                    r.statusAt = now;
                    message(r.memberId, "转卖款已转出", "转卖款已转入您的" + r.platformName + "账户" + r.account + "，请确认收账。", "");
                }
            }
        }
        for (Resale s : resales.values()) {
            if (s.open && now >= s.endAt && s.reward.status == 10) {
                s.open = false;
                s.reward.status = 3;
                s.reward.receiveType = 0;
                message(s.reward.memberId, "转卖已到期", "您转卖的" + s.item.name + "未售出，已退回奖品。", "");
            }
        }
        for (FlashSection s : sections) {
            if (now < s.startAt) continue;
            for (FlashGoods f : s.goods) {
                if (f.settled) continue;
                f.settled = true;
                if (f.reservers.size() < f.minReservation) {
                    for (int id : f.reservers) {
                        if (f.prepay > 0) credit(members.get(id), f.prepay, "秒抢预约人数不足，退还预付款");
                    }
                }
            }
        }
    }

    /** Shows a drawn period: the winner gets a prize order and a message. */
    private void reveal(Auction a, Period p) {
        p.revealed = true;
        Goods g = goodsOf(a);
        Reward r = new Reward();
        r.id = next("order");
        r.memberId = p.winnerId;
        r.period = p;
        r.rewardAt = r.statusAt = p.rewardAt;
        register(r.id, null, r);
        String link = "mxep://app?page=winning&auction_date_id=" + p.id + "&date_sn=" + p.date_sn
                + "&auction_name=" + enc(g.name) + "&share_uri=" + enc(shareUri(a)) + "&goods_img=" + enc(g.thumb);
        message(p.winnerId, "恭喜您中奖了", "您参与的第" + p.date_sn + "期" + g.name + "已揭晓，幸运号码" + p.rewardSn + "，请尽快领奖。", link);
    }

    String shareUri(Auction a) {
        return paramS("share_base") + "auctions/" + a.id;
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
