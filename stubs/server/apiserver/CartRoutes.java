// Test-only replacement of the shop's API server: cart, settlements, orders paid from the balance, coupons.
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.obj;

final class CartRoutes {
    private CartRoutes() {
    }

    static void register(ApiServer api, State s) {
        api.get("shopping_carts", r -> cartView(s, r.member()));
        api.get("shopping_carts/quantity", r -> cart(s, r.member()).size());
        api.post("shopping_carts/batch/increase", r -> {
            State.Member m = r.member();
            for (int id : ids(s, r.str("auction_ids"))) add(s, m, id, 1, false);
            return cartView(s, m);
        });
        api.post("shopping_carts/increase", r -> {
            State.Member m = r.member();
            add(s, m, HomeRoutes.auction(s, r.i("auction_id", 0)).id, quantity(r), false);
            return cartView(s, m);
        });
        api.post("shopping_carts/{auction_id}", r -> {
            State.Member m = r.member();
            add(s, m, HomeRoutes.auction(s, r.i("auction_id", 0)).id, quantity(r), true);
            return cartView(s, m);
        });
        api.post("shopping_carts/delete", r -> {
            State.Member m = r.member();
            for (int id : ids(s, r.str("auction_ids"))) cart(s, m).remove(id);
            return cartView(s, m);
        });

        // Cart checkout: preview, then an order to pay.
        api.get("orders/auctions/settlement", r -> {
            State.Member m = r.member();
            double total = cartTotal(s, m);
            State.Coupon c = s.coupon(m, r.i("coupon_id", 0), total);
            return settlement(s, m, total, c, 0, null, 0);
        });
        api.post("orders/auctions/settlement", r -> {
            State.Member m = r.member();
            double total = cartTotal(s, m);
            State.CartOrder o = new State.CartOrder();
            o.coupon = s.coupon(m, r.i("coupon_id", 0), total);
            o.id = s.next("order");
            o.memberId = m.id;
            o.order_sn = s.orderSn("A");
            for (State.CartLine l : cart(s, m).values()) o.lines.put(l.auctionId, l.quantity);
            o.total = total;
            o.couponFree = State.couponFree(o.coupon, total);
            o.actual = State.money(total - o.couponFree);
            o.expireAt = s.now() + s.param("order_expire_minutes") * 60_000L;
            if (o.coupon != null) o.coupon.usedOrderId = o.id;
            s.register(o.id, o.order_sn, o);
            cart(s, m).clear();
            return settlement(s, m, total, o.coupon, 0, o.order_sn, o.expireAt);
        });

        // Paying an order (a cart checkout or an order of goods) by its number.
        api.post("orders/{order_sn}/pay", r -> {
            State.Member m = r.member();
            Object o = s.ordersBySn.get(r.str("order_sn"));
            if (o instanceof State.CartOrder && ((State.CartOrder) o).memberId == m.id) return payCart(s, m, (State.CartOrder) o);
            if (o instanceof State.GoodsOrder && ((State.GoodsOrder) o).memberId == m.id) return payGoods(s, m, (State.GoodsOrder) o);
            throw fail("订单不存在或已失效");
        });

        // Buying goods outright (full price, or a prize put up for resale).
        api.get("orders/goods/settlement", r -> {
            State.Member m = r.member();
            State.Goods g = buyable(s, m, r.i("goods_id", 0), r.i("quantity", 1));
            double total = State.money(g.goods_price * r.i("quantity", 1));
            return settlement(s, m, total, s.coupon(m, r.i("coupon_id", 0), total), 0, null, 0);
        });
        api.post("orders/goods/settlement", r -> {
            State.Member m = r.member();
            int quantity = r.i("quantity", 1);
            State.Goods g = buyable(s, m, r.i("goods_id", 0), quantity);
            State.GoodsOrder o = goodsOrder(s, m, g, quantity, g.goods_price, 0, r.i("coupon_id", 0), r.i("address_id", 0));
            if (g.resaleId > 0) s.resales.get(g.resaleId).open = false;
            return settlement(s, m, o.total, o.coupon, 0, o.order_sn, o.expireAt);
        });

        // Coupons: type 1 usable, 2 used, 3 expired.
        api.get("coupons", r -> {
            State.Member m = r.member();
            int type = r.i("type", 1);
            List<Object> out = new ArrayList<>();
            for (State.Coupon c : s.coupons.values()) {
                if (c.memberId != m.id) continue;
                int t = c.usedOrderId != 0 ? 2 : s.couponExpired(c) ? 3 : 1;
                if (t != type) continue;
                out.add(obj("id", c.id, "denomination", c.denomination, "min_money", c.minMoney, "title", c.title,
                        "desc", c.desc, "start_date", c.startDate, "end_date", c.endDate,
                        "enable", t == 1 && c.startDate.compareTo(State.day(s.now())) <= 0 ? 1 : 0));
            }
            return r.page(out);
        });
    }

    static Map<Integer, State.CartLine> cart(State s, State.Member m) {
        Map<Integer, State.CartLine> c = s.carts.get(m.id);
        if (c == null) s.carts.put(m.id, c = new LinkedHashMap<>());
        return c;
    }

    private static int quantity(ApiServer.Req r) {
        int q = r.i("quantity", 0);
        if (q < 1) throw fail("数量不能小于1");
        return q;
    }

    private static List<Integer> ids(State s, String raw) {
        List<Integer> out = new ArrayList<>();
        for (String part : (raw == null ? "" : raw).split(",")) {
            if (part.trim().isEmpty()) continue;
            try {
                out.add(HomeRoutes.auction(s, Integer.parseInt(part.trim())).id);
            } catch (NumberFormatException e) {
                throw fail("参数错误: auction_ids");
            }
        }
        if (out.isEmpty()) throw fail("请选择商品");
        return out;
    }

    /** Adds shares of an auction to the cart, or sets the line's quantity. */
    private static void add(State s, State.Member m, int auctionId, int quantity, boolean set) {
        Map<Integer, State.CartLine> c = cart(s, m);
        State.CartLine l = c.get(auctionId);
        if (l == null) {
            l = new State.CartLine();
            l.id = s.next("cart");
            l.auctionId = auctionId;
            c.put(auctionId, l);
        }
        l.quantity = set ? quantity : l.quantity + quantity;
    }

    static Map<String, Object> cartView(State s, State.Member m) {
        List<Object> lines = new ArrayList<>();
        for (State.CartLine l : cart(s, m).values()) {
            State.Auction a = s.auctions.get(l.auctionId);
            State.Goods g = s.goodsOf(a);
            lines.add(obj("id", l.id, "auction_id", a.id, "auction_date_id", a.current.id, "name", g.name, "thumb", g.thumb,
                    "quantity", l.quantity, "price", a.price, "target", a.current.target, "remain", a.current.target - a.current.sold,
                    "date_sn", a.current.date_sn));
        }
        return obj("carts", lines, "total", lines.size(), "total_price", (int) Math.round(cartSum(s, m)));
    }

    private static double cartTotal(State s, State.Member m) {
        if (cart(s, m).isEmpty()) throw fail("购物车是空的");
        return cartSum(s, m);
    }

    private static double cartSum(State s, State.Member m) {
        double total = 0;
        for (State.CartLine l : cart(s, m).values()) total += l.quantity * s.auctions.get(l.auctionId).price;
        return State.money(total);
    }

    /** A SettlementBean: totals, coupon, what is still to pay, the balance and the member's addresses. */
    static Map<String, Object> settlement(State s, State.Member m, double total, State.Coupon c, double prepay, String sn, long expireAt) {
        double free = State.couponFree(c, total);
        double actual = State.money(Math.max(0, total - prepay - free));
        Map<String, Object> o = obj("total_money", total, "coupon_free_money", free, "free_money", free, "actual_money", actual,
                "need_pay", actual, "prepay_money", (int) prepay, "balance", m.balance, "current_time", State.time(s.now()),
                "member_addresses", MineRoutes.addresses(s, m));
        if (sn != null) {
            o.put("order_sn", sn);
            o.put("expire_time", State.time(expireAt));
        }
        return o;
    }

    /** Goods this member may buy outright: a prize on resale, or goods of an auction that allows buying. */
    private static State.Goods buyable(State s, State.Member m, int goodsId, int quantity) {
        State.Goods g = s.goods.get(goodsId);
        if (g == null) throw fail("商品不存在");
        if (quantity < 1) throw fail("数量不能小于1");
        if (g.resaleId > 0) {
            State.Resale rs = s.resales.get(g.resaleId);
            if (!rs.open || s.now() >= rs.endAt) throw fail("该转卖商品已售出或已下架");
            if (rs.reward.memberId == m.id) throw fail("不能购买自己转卖的商品");
            if (quantity != 1) throw fail("该商品仅剩1件");
            return g;
        }
        for (State.Auction a : s.auctions.values()) if (a.goodsId == g.id && a.supportBuy == 1) return g;
        throw fail("该商品不支持直接购买");
    }

    /** Creates an unpaid order of goods; the coupon is held by it until it is paid, cancelled or expires. */
    static State.GoodsOrder goodsOrder(State s, State.Member m, State.Goods g, int quantity, double price, double prepay,
                                       int couponId, int addressId) {
        State.Address addr = s.addresses.get(addressId);
        if (addr == null || addr.memberId != m.id) throw fail("请选择收货地址");
        State.GoodsOrder o = new State.GoodsOrder();
        o.total = State.money(price * quantity);
        o.coupon = s.coupon(m, couponId, o.total);
        o.id = s.next("order");
        o.memberId = m.id;
        o.order_sn = s.orderSn("G");
        o.goods = g;
        o.quantity = quantity;
        o.price = price;
        o.prepay = prepay;
        o.couponFree = State.couponFree(o.coupon, o.total);
        o.actual = State.money(Math.max(0, o.total - prepay - o.couponFree));
        o.address = addr.copy();
        o.createdAt = o.statusAt = s.now();
        o.expireAt = o.createdAt + s.param("order_expire_minutes") * 60_000L;
        if (o.coupon != null) o.coupon.usedOrderId = o.id;
        s.register(o.id, o.order_sn, o);
        return o;
    }

    /** Pays a cart checkout: each line's shares go into its auction's periods (see State.buy). */
    private static Map<String, Object> payCart(State s, State.Member m, State.CartOrder o) {
        if (o.paid) throw fail("订单已支付");
        s.debit(m, o.actual, "夺宝支付：订单" + o.order_sn);
        o.paid = true;
        s.commission(m, o.actual);
        List<Object> auctions = new ArrayList<>();
        int joins = 0;
        for (Map.Entry<Integer, Integer> line : o.lines.entrySet()) {
            State.Auction a = s.auctions.get(line.getKey());
            for (State.Rec rec : s.buy(m, a, line.getValue())) {
                Map<String, Object> v = HomeRoutes.periodView(s, rec.period, m);
                v.put("join_count", rec.count);
                v.put("sns", rec.sns);
                auctions.add(v);
                joins += rec.count;
            }
        }
        return obj("join_count", joins, "goods_num", o.lines.size(), "auctions", auctions);
    }

    /** Pays an order of goods: it then waits to be sent (status 20). */
    private static Map<String, Object> payGoods(State s, State.Member m, State.GoodsOrder o) {
        if (o.status != 1) throw fail(o.status == -1 ? "订单已取消" : "订单已支付");
        s.debit(m, o.actual, "购买商品：" + o.goods.name);
        o.status = 20;
        o.payAt = o.statusAt = s.now();
        s.commission(m, o.actual);
        if (o.flash != null) o.flash.buyers.add(m.id);
        if (o.goods.resaleId > 0) {
            State.Reward rw = s.resales.get(o.goods.resaleId).reward;
            rw.status = 11;
            rw.transactionAt = rw.statusAt = s.now();
            s.message(rw.memberId, "转卖成功", "您转卖的" + o.goods.name + "已售出，款项将转入您的" + rw.platformName + "账户。", "");
        }
        return obj("join_count", 0, "goods_num", o.quantity, "auctions", new ArrayList<>());
    }
}
