// Test-only replacement of the shop's API server: addresses, areas, logs, points, recharge, invitation, sign-in, messages, order histories.
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.obj;

final class MineRoutes {
    private MineRoutes() {
    }

    static void register(ApiServer api, State s) {
        addresses(api, s);
        areas(api, s);
        wallet(api, s);
        invitation(api, s);
        histories(api, s);
    }

    // ---- addresses ----

    private static void addresses(ApiServer api, State s) {
        api.get("members/addresses", r -> r.page(addresses(s, r.member())));
        api.post("members/addresses", r -> {
            State.Member m = r.member();
            int id = r.i("id", 0);
            State.Address a = id > 0 ? own(s, m, id) : new State.Address();
            String consignee = r.need("consignee", "请填写收货人姓名");
            String mobile = r.need("mobile", "请填写手机号");
            State.Area p = s.areas.get(r.i("province_id", 0)), c = s.areas.get(r.i("city_id", 0)), d = s.areas.get(r.i("district_id", 0));
            if (p == null || p.parentId != 0 || c == null || c.parentId != p.id || d == null || d.parentId != c.id) {
                throw fail("请选择区域");
            }
            String street = r.need("street", "请填写街道地址");
            if (id == 0) {
                a.id = s.next("address");
                a.memberId = m.id;
                s.addresses.put(a.id, a);
            }
            a.consignee = consignee;
            a.mobile = mobile;
            a.province_id = p.id;
            a.city_id = c.id;
            a.district_id = d.id;
            a.street = street;
            if (r.i("is_default", 0) == 1 || addresses(s, m).size() == 1) setDefault(s, m, a);
            else a.is_default = 0;
            return address(s, a);
        });
        api.post("members/addresses/default/{id}", r -> {
            State.Member m = r.member();
            State.Address a = own(s, m, r.i("id", 0));
            setDefault(s, m, a);
            return address(s, a);
        });
        api.post("members/addresses/delete/{id}", r -> {
            State.Member m = r.member();
            State.Address a = own(s, m, r.i("id", 0));
            s.addresses.remove(a.id);
            for (State.Address x : s.addresses.values()) {
                if (a.is_default == 1 && x.memberId == m.id) {
                    x.is_default = 1;
                    break;
                }
            }
            return null;
        });
    }

    private static State.Address own(State s, State.Member m, int id) {
        State.Address a = s.addresses.get(id);
        if (a == null || a.memberId != m.id) throw fail("地址不存在");
        return a;
    }

    private static void setDefault(State s, State.Member m, State.Address a) {
        for (State.Address x : s.addresses.values()) if (x.memberId == m.id) x.is_default = x == a ? 1 : 0;
    }

    static List<Object> addresses(State s, State.Member m) {
        List<Object> out = new ArrayList<>();
        for (State.Address a : s.addresses.values()) if (a.memberId == m.id) out.add(address(s, a));
        return out;
    }

    static Map<String, Object> address(State s, State.Address a) {
        return obj("id", a.id, "consignee", a.consignee, "mobile", a.mobile, "province_id", a.province_id,
                "city_id", a.city_id, "district_id", a.district_id, "province_name", s.areas.get(a.province_id).name,
                "city_name", s.areas.get(a.city_id).name, "district_name", s.areas.get(a.district_id).name,
                "street", a.street, "is_default", a.is_default);
    }

    // ---- areas ----

    private static void areas(ApiServer api, State s) {
        api.get("areas", r -> {
            State.Area root = new State.Area();
            root.name = "全国";
            root.children.addAll(s.provinces);
            return tree(root);
        });
        api.get("areas/provinces", r -> list(s.provinces));
        api.get("areas/provinces/{province_id}/cities", r -> list(level(s, r.i("province_id", 0), 0).children));
        api.get("areas/cities/{city_id}/counties", r -> {
            State.Area city = s.areas.get(r.i("city_id", 0));
            if (city == null || s.areas.get(city.parentId) == null) throw fail("地区不存在");
            return list(city.children);
        });
    }

    private static State.Area level(State s, int id, int parentId) {
        State.Area a = s.areas.get(id);
        if (a == null || a.parentId != parentId) throw fail("地区不存在");
        return a;
    }

    private static List<Object> list(List<State.Area> areas) {
        List<Object> out = new ArrayList<>();
        for (State.Area a : areas) out.add(obj("id", a.id, "name", a.name));
        return out;
    }

    private static Map<String, Object> tree(State.Area a) {
        List<Object> children = new ArrayList<>();
        for (State.Area c : a.children) children.add(tree(c));
        return obj("id", a.id, "name", a.name, "children", children);
    }

    // ---- balance, points, recharge, sign-in, messages ----

    private static void wallet(ApiServer api, State s) {
        api.get("balances/logs", r -> r.page(logs(s.balanceLogs, r.member(), r.i("type", 0), "money")));
        api.get("points/logs", r -> r.page(logs(s.pointLogs, r.member(), r.i("type", 0), "points")));
        api.get("points/exchange/ratio", r -> String.valueOf(s.param("point_exchange_ratio")));
        api.post("points/exchange", r -> {
            State.Member m = r.member();
            int points = r.i("points", 0);
            int ratio = s.param("point_exchange_ratio");
            if (points < ratio) throw fail("至少需要" + ratio + "积分才能兑换");
            s.points(m, -points, "积分兑换梦想币");
            s.credit(m, State.money(points / (double) ratio), "积分兑换");
            return AccountRoutes.userInfo(s, m);
        });
        api.post("points/balance/exchange", r -> {
            State.Member m = r.member();
            int balance = r.i("balance", 0);
            if (balance <= 0) throw fail("请输入兑换数量");
            s.debit(m, balance, "兑换积分");
            s.points(m, balance * s.param("point_exchange_ratio"), "梦想币兑换积分");
            return AccountRoutes.userInfo(s, m);
        });

        api.get("recharge", r -> obj("rules", s.paramS("recharge_rules"), "moneys", s.paramA("recharge_moneys"),
                "payments", s.paramA("pay_types")));
        api.post("recharge", r -> {
            State.Member m = r.member();
            double money = State.money(r.d("money", 0));
            int payType = r.i("pay_type", 0);
            if (money <= 0) throw fail("请选择充值金额");
            if (payName(s, payType) == null) throw fail("请选择支付方式");
            State.Recharge rc = new State.Recharge();
            rc.id = s.next("recharge");
            rc.memberId = m.id;
            rc.money = money;
            rc.payType = payType;
            rc.tradeNo = s.orderSn("R");
            rc.at = s.now();
            s.recharges.add(rc);
            String amount = String.format("%.2f", money);
            // This order string carries no partner, seller or sign fields, so unlike a real Alipay
            // order string, which the Alipay SDK checks against its signature, it cannot complete
            // a payment.
            if (payType == 1) {
                return obj("alipay", "out_trade_no=\"" + rc.tradeNo + "\"&subject=\"梦想币充值\"&total_fee=\"" + amount
                        + "\"&notify_url=\"" + s.baseUrl + "notify/alipay\"");
            }
            // The sign and noncestr are two random tokens and prepayid is the shop's own trade
            // number, whereas WeChat Pay needs a prepay id it issued and a signature computed over
            // these fields, so its SDK would reject this request.
            return obj("wechat", obj("appid", "wx-shop", "partnerid", "shop", "prepayid", rc.tradeNo, "package", "Sign=WXPay",
                    "noncestr", s.token(), "timestamp", String.valueOf(s.now() / 1000), "sign", s.token()));
        });
        api.get("logs/recharges", r -> {
            State.Member m = r.member();
            List<Object> out = new ArrayList<>();
            for (int i = s.recharges.size() - 1; i >= 0; i--) {
                State.Recharge rc = s.recharges.get(i);
                if (rc.memberId != m.id) continue;
                out.add(obj("id", rc.id, "trade_no", rc.tradeNo, "desc", payName(s, rc.payType) + "充值", "money", rc.money,
                        "status", rc.paid ? 1 : 0, "status_label", rc.paid ? "充值成功" : "待支付", "create_time", State.time(rc.at)));
            }
            return r.page(out);
        });

        api.get("signIn", r -> signIn(s, r.member()));
        api.post("signIn", r -> {
            State.Member m = r.member();
            String today = State.day(s.now());
            if (today.equals(m.lastSignDay)) throw fail("今日已签到");
            m.signedCount = State.day(s.now() - 86_400_000L).equals(m.lastSignDay) ? m.signedCount + 1 : 1;
            m.lastSignDay = today;
            int points = s.param("sign_points");
            if (m.signedCount % s.param("sign_bonus_days") == 0) points += s.param("sign_bonus_points");
            s.points(m, points, "签到奖励");
            return signIn(s, m);
        });

        api.get("members/message", r -> {
            State.Member m = r.optMember();
            List<Object> out = new ArrayList<>();
            for (int i = s.messages.size() - 1; i >= 0; i--) {
                State.Message msg = s.messages.get(i);
                if (msg.memberId == 0 || (m != null && msg.memberId == m.id)) {
                    out.add(obj("title", msg.title, "content", msg.content, "link", msg.link, "create_time", State.time(msg.at)));
                }
            }
            return r.page(out);
        });
    }

    private static String payName(State s, int payType) {
        for (com.google.gson.JsonElement e : s.paramA("pay_types")) {
            if (e.getAsJsonObject().get("pay_type").getAsInt() == payType) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    /** The member's log entries, newest first; type 1 income, 2 spending, 0 both. */
    private static List<Object> logs(List<State.Log> logs, State.Member m, int type, String amountName) {
        List<Object> out = new ArrayList<>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            State.Log l = logs.get(i);
            if (l.memberId != m.id || (type != 0 && l.type != type)) continue;
            Object amount = amountName.equals("points") ? (Object) (int) l.amount : (Object) l.amount;
            out.add(obj("type", l.type, "remark", l.remark, amountName, amount, "create_time", State.time(l.at)));
        }
        return out;
    }

    private static Map<String, Object> signIn(State s, State.Member m) {
        String today = State.day(s.now());
        boolean current = today.equals(m.lastSignDay) || State.day(s.now() - 86_400_000L).equals(m.lastSignDay);
        return obj("signed_count", current ? m.signedCount : 0, "points", m.points, "has_signed", today.equals(m.lastSignDay) ? 1 : 0,
                "rules", s.paramS("sign_rules"));
    }

    // ---- invitation ----

    private static void invitation(ApiServer api, State s) {
        api.get("members/invitation", r -> {
            State.Member m = r.member();
            int count = 0;
            double total = 0;
            for (State.InviteRec i : s.invites) {
                if (i.inviterId != m.id) continue;
                if (i.isCommission) total += i.commission;
                else count++;
            }
            String link = s.paramS("share_base") + "invite/" + m.invitation_code;
            return obj("sms", "我在梦想商城参与夺宝，注册时填写我的邀请码" + m.invitation_code + "，一起来圆梦吧！" + link,
                    "invitation", obj("code", m.invitation_code, "invitation_count", count, "desc", s.paramS("invite_desc"),
                            "total_commission", State.money(total), "reward_money", s.param("invite_reward")),
                    "share", obj("title", "邀请好友注册梦想商城", "desc", s.paramS("invite_desc"), "share_uri", link,
                            "thumb", s.baseUrl + "files/seed-invite.png"));
        });
        api.get("invitation/records", r -> r.page(invites(s, r.member(), false)));
        api.get("invitation/commission", r -> r.page(invites(s, r.member(), true)));
    }

    private static List<Object> invites(State s, State.Member m, boolean commissions) {
        List<Object> out = new ArrayList<>();
        for (int i = s.invites.size() - 1; i >= 0; i--) {
            State.InviteRec rec = s.invites.get(i);
            if (rec.inviterId != m.id || rec.isCommission != commissions) continue;
            out.add(obj("invitee", s.members.get(rec.inviteeId).nick_name, "commission", rec.commission, "create_time", State.time(rec.at)));
        }
        return out;
    }

    // ---- snatch records and orders of goods ----

    private static void histories(ApiServer api, State s) {
        // type 0 all, 1 not revealed yet, 2 revealed.
        api.get("orders/auctions/history", r -> {
            State.Member m = r.member();
            int type = r.i("type", 0);
            List<State.SnatchOrder> list = new ArrayList<>();
            for (State.SnatchOrder o : s.snatches.values()) {
                int st = s.status(o.period);
                if (o.memberId == m.id && (type == 0 || (type == 1 && st != 3) || (type == 2 && st == 3))) list.add(o);
            }
            list.sort(Comparator.comparingLong((State.SnatchOrder o) -> o.records.get(o.records.size() - 1).at).reversed());
            List<Object> out = new ArrayList<>();
            for (State.SnatchOrder o : list) {
                State.Period p = o.period;
                State.Auction a = s.auctions.get(p.auctionId);
                State.Goods g = s.goodsOf(a);
                int st = s.status(p);
                Map<String, Object> v = obj("order_id", o.id, "auction_id", a.id, "auction_date_id", p.id, "name", g.name,
                        "thumb", g.thumb, "label", a.label, "date_sn", p.date_sn, "target", p.target, "remain", p.target - p.sold,
                        "join_count", o.joinCount, "reward_status", st - 1, "reward_time", State.time(p.rewardAt),
                        "current_time", State.time(s.now()));
                if (st == 3) {
                    State.Member w = s.members.get(p.winnerId);
                    v.put("winner", obj("nickname", w.nick_name, "join_count", s.joined(p, w.id), "reward_sn", p.rewardSn));
                }
                out.add(v);
            }
            return r.page(out);
        });
        api.get("orders/{order_id}/auctions/history", r -> {
            State.Member m = r.member();
            Object o = s.orders.get(r.i("order_id", 0));
            if (!(o instanceof State.SnatchOrder) || ((State.SnatchOrder) o).memberId != m.id) throw fail("订单不存在");
            State.SnatchOrder so = (State.SnatchOrder) o;
            State.Period p = so.period;
            List<Object> records = new ArrayList<>();
            for (State.Rec rec : so.records) records.add(obj("create_time", State.time(rec.at), "join_count", rec.count, "sns", rec.sns));
            boolean drawn = s.status(p) == 3;
            return obj("name", s.goodsOf(s.auctions.get(p.auctionId)).name, "date_sn", p.date_sn, "join_count", so.joinCount,
                    "status", s.status(p), "reward_sn", drawn ? p.rewardSn : null, "reward_time", drawn ? State.time(p.rewardAt) : null,
                    "records", records);
        });

        // type 0 all, 1 unpaid, 2 to be sent, 3 sent, 4 done, 5 cancelled.
        api.get("orders/goods/history", r -> {
            State.Member m = r.member();
            int[] byType = {0, 1, 20, 21, 100, -1};
            int type = r.i("type", 0);
            List<Object> out = new ArrayList<>();
            for (State.GoodsOrder o : goodsOrders(s, m)) {
                if (type == 0 || (type < byType.length && o.status == byType[type])) out.add(goodsOrderView(s, o));
            }
            return r.page(out);
        });
        api.get("orders/{order_id}/goods/history", r -> {
            State.GoodsOrder o = goodsOrder(s, r);
            Map<String, Object> v = goodsOrderView(s, o);
            Map<String, Object> addr = address(s, o.address);
            v.put("consignee", o.address.consignee);
            v.put("mobile", o.address.mobile);
            v.put("address", "" + addr.get("province_name") + addr.get("city_name") + addr.get("district_name") + o.address.street);
            v.put("current_time", State.time(s.now()));
            v.put("expire_time", State.time(o.expireAt));
            v.put("pay_time", State.time(o.payAt));
            v.put("ship_time", State.time(o.shipAt));
            v.put("receipt_time", State.time(o.receiptAt));
            return v;
        });
        api.get("orders/{order_id}/pay", r -> {
            State.GoodsOrder o = goodsOrder(s, r);
            if (o.status != 1) throw fail("订单无需支付");
            return CartRoutes.settlement(s, r.member(), o.total, o.coupon, o.prepay, o.order_sn, o.expireAt);
        });
        api.post("orders/{order_id}/cancel", r -> {
            State.GoodsOrder o = goodsOrder(s, r);
            if (o.status != 1) throw fail("只能取消未支付的订单");
            o.status = -1;
            o.statusAt = s.now();
            s.releaseCoupon(o.coupon);
            if (o.goods.resaleId > 0) s.resales.get(o.goods.resaleId).open = true;
            return null;
        });
        api.post("orders/{order_id}/delete", r -> {
            State.GoodsOrder o = goodsOrder(s, r);
            if (o.status != -1 && o.status != 100) throw fail("只能删除已取消或已完成的订单");
            o.deleted = true;
            return null;
        });
        // Confirms receipt of goods or of a prize (21 → 100), or that a resale payout arrived (12 → 100).
        api.post("orders/{order_id}/receipt", r -> {
            State.Member m = r.member();
            Object o = s.orders.get(r.i("order_id", 0));
            if (o instanceof State.GoodsOrder && ((State.GoodsOrder) o).memberId == m.id && !((State.GoodsOrder) o).deleted) {
                State.GoodsOrder g = (State.GoodsOrder) o;
                if (g.status != 21) throw fail("订单尚未发货");
                g.status = 100;
                g.receiptAt = g.statusAt = s.now();
                return null;
            }
            if (o instanceof State.Reward && ((State.Reward) o).memberId == m.id) {
                RewardRoutes.finish((State.Reward) o, s);
                return null;
            }
            throw fail("订单不存在");
        });
    }

    private static State.GoodsOrder goodsOrder(State s, ApiServer.Req r) {
        State.Member m = r.member();
        Object o = s.orders.get(r.i("order_id", 0));
        if (!(o instanceof State.GoodsOrder) || ((State.GoodsOrder) o).memberId != m.id || ((State.GoodsOrder) o).deleted) {
            throw fail("订单不存在");
        }
        return (State.GoodsOrder) o;
    }

    private static List<State.GoodsOrder> goodsOrders(State s, State.Member m) {
        List<State.GoodsOrder> list = new ArrayList<>();
        for (Object o : s.orders.values()) {
            if (o instanceof State.GoodsOrder && ((State.GoodsOrder) o).memberId == m.id && !((State.GoodsOrder) o).deleted) {
                list.add((State.GoodsOrder) o);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static Map<String, Object> goodsOrderView(State s, State.GoodsOrder o) {
        return obj("order_id", o.id, "order_sn", o.order_sn, "status", o.status, "goods_id", o.goods.id, "name", o.goods.name,
                "thumb", o.goods.thumb, "price", o.price, "quantity", o.quantity, "total_price", o.total,
                "coupon_free_money", o.couponFree, "prepay_money", o.prepay, "actual_money", o.actual,
                "create_time", State.time(o.createdAt), "is_flash", o.flash != null ? 1 : 0);
    }
}
