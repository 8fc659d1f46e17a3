// Test-only replacement of the shop's API server: prizes (receive, resale, payout), resales, shares, wishlists, uploads.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.obj;

final class RewardRoutes {
    private RewardRoutes() {
    }

    static void register(ApiServer api, State s) {
        api.get("orders/reward/history", r -> {
            State.Member m = r.member();
            List<Object> out = new ArrayList<>();
            List<Object> all = new ArrayList<>(s.orders.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i) instanceof State.Reward && ((State.Reward) all.get(i)).memberId == m.id) {
                    out.add(view(s, (State.Reward) all.get(i)));
                }
            }
            return r.page(out);
        });
        api.get("orders/{order_id}/reward/history", r -> {
            State.Reward w = reward(s, r);
            Map<String, Object> v = view(s, w);
            v.put("receive_type", w.receiveType);
            if (w.address != null) {
                Map<String, Object> a = MineRoutes.address(s, w.address);
                for (String k : new String[]{"consignee", "mobile", "province_name", "city_name", "district_name", "street"}) v.put(k, a.get(k));
            }
            v.put("platform_name", w.platformName);
            v.put("account", w.account);
            v.put("realname", w.realname);
            v.put("discount", w.discount);
            v.put("confirm_time", State.time(w.confirmAt));
            v.put("receipt_time", State.time(w.receiptAt));
            v.put("distribute_time", State.time(w.distributeAt));
            v.put("transaction_time", State.time(w.transactionAt));
            v.put("pay_time", State.time(w.payAt));
            return v;
        });
        // Take the prize home: it is sent to this address.
        api.post("orders/{order_id}/reward/receive", r -> {
            State.Reward w = reward(s, r);
            if (w.status != 3) throw fail("该奖品已处理");
            State.Address a = s.addresses.get(r.i("address_id", 0));
            if (a == null || a.memberId != w.memberId) throw fail("请选择收货地址");
            w.address = a.copy();
            w.receiveType = 1;
            w.status = 20;
            w.confirmAt = w.statusAt = s.now();
            return null;
        });
        // Sell the prize: sale_type 1 lists it in the resale mall at the given discount (0-10), 2 sells it to the
        // shop at the platform's discount. The money goes to the given account.
        api.post("orders/{order_id}/reward/resale", r -> {
            State.Reward w = reward(s, r);
            if (w.status != 3) throw fail("该奖品已处理");
            int saleType = r.i("sale_type", 0);
            if (saleType != 1 && saleType != 2) throw fail("请选择出售方式");
            int platform = r.i("platform", 0);
            if (platform != 1) throw fail("请选择收款平台");
            String account = r.need("account", "请输入收款账号！");
            String realname = r.need("realname", "请输入收款信息！");
            double discount = saleType == 2 ? s.paramD("platform_discount") : r.d("discount", 0);
            if (discount <= 0 || discount >= 10) throw fail("折扣系数取值0-10之间！");
            State.Goods g = s.goodsOf(s.auctions.get(w.period.auctionId));
            w.platformName = "支付宝";
            w.account = account;
            w.realname = realname;
            w.discount = discount;
            w.receiveType = 2;
            w.confirmAt = w.statusAt = s.now();
            if (saleType == 2) {
                w.status = 11;
                w.transactionAt = s.now();
                return null;
            }
            State.Resale rs = new State.Resale();
            rs.id = s.next("resale");
            rs.reward = w;
            rs.price = State.money(g.goods_price * discount / 10);
            rs.endAt = s.now() + s.param("resale_days") * 86_400_000L;
            State.Goods item = new State.Goods();
            item.id = s.next("goods");
            item.resaleId = rs.id;
            item.name = g.name;
            item.thumb = g.thumb;
            item.pictures = g.pictures;
            item.description = g.description;
            item.goods_price = rs.price;
            item.origin_price = g.goods_price;
            s.goods.put(item.id, item);
            rs.item = item;
            s.resales.put(rs.id, rs);
            w.resale = rs;
            w.status = 10;
            return null;
        });
        // Take a listed prize back from the resale mall.
        api.post("orders/{order_id}/reward/callback", r -> {
            State.Reward w = reward(s, r);
            if (w.status != 10) throw fail("该奖品不在转卖中");
            if (!w.resale.open) throw fail("该商品正在交易中，无法收回");
            w.resale.open = false;
            w.resale = null;
            w.status = 3;
            w.receiveType = 0;
            w.statusAt = s.now();
            return null;
        });
        api.post("orders/{order_id}/reward/confirm/pay", r -> {
            State.Reward w = reward(s, r);
            if (w.status != 12) throw fail("转卖款尚未转出");
            finish(w, s);
            return null;
        });

        api.get("resales", r -> {
            List<Object> out = new ArrayList<>();
            List<State.Resale> all = new ArrayList<>(s.resales.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                State.Resale rs = all.get(i);
                if (rs.open && s.now() < rs.endAt) out.add(resale(s, rs));
            }
            return r.page(out);
        });
        api.get("resales/{resale_id}", r -> {
            State.Resale rs = s.resales.get(r.i("resale_id", 0));
            if (rs == null || !rs.open || s.now() >= rs.endAt) throw fail("该转卖商品已售出或已下架");
            return resale(s, rs);
        });

        api.post("shares/{order_id}", r -> {
            State.Reward w = reward(s, r);
            if (w.status != 100) throw fail("完成领奖后才能晒单");
            if (w.isShared != 0) throw fail("您已晒过单了");
            State.Share sh = new State.Share();
            sh.desc = r.need("desc", "请填写晒单内容");
            for (String p : r.need("pic", "请上传图片").split(",")) if (!p.trim().isEmpty()) sh.pictures.add(p.trim());
            sh.id = s.next("share");
            sh.memberId = w.memberId;
            sh.reward = w;
            sh.at = s.now();
            s.shares.put(sh.id, sh);
            w.isShared = 1;
            return share(s, sh);
        });
        api.get("shares", r -> {
            int auctionId = r.i("auction_id", 0);
            List<Object> out = new ArrayList<>();
            for (State.Share sh : latest(s)) if (auctionId == 0 || sh.reward.period.auctionId == auctionId) out.add(share(s, sh));
            return r.page(out);
        });
        api.get("shares/my", r -> {
            State.Member m = r.member();
            List<Object> out = new ArrayList<>();
            for (State.Share sh : latest(s)) if (sh.memberId == m.id) out.add(share(s, sh));
            return r.page(out);
        });
        api.get("shares/{shareId}", r -> {
            State.Share sh = s.shares.get(r.i("shareId", 0));
            if (sh == null) throw fail("晒单不存在");
            return share(s, sh);
        });

        api.post("wishlists/publish", r -> {
            State.Member m = r.member();
            State.Wish w = new State.Wish();
            w.name = r.need("name", "请填写商品名称！");
            w.pictures = r.need("pictures", "请选择上传图片");
            w.shortIntro = r.need("short_intro", "请填写商品简介！");
            w.url = r.str("url") == null ? "" : r.str("url");
            w.id = s.next("wish");
            w.memberId = m.id;
            w.at = s.now();
            s.wishes.add(w);
            return wish(w);
        });
        api.get("wishlists", r -> {
            State.Member m = r.member();
            List<Object> out = new ArrayList<>();
            for (int i = s.wishes.size() - 1; i >= 0; i--) if (s.wishes.get(i).memberId == m.id) out.add(wish(s.wishes.get(i)));
            return r.page(out);
        });

        // Files are kept in memory and served back at files/<name>.
        api.post("upload", r -> {
            if (r.files.isEmpty()) throw fail("请选择上传的文件");
            List<Object> out = new ArrayList<>();
            for (ApiServer.Part p : r.files) {
                String ext = p.filename.lastIndexOf('.') >= 0 ? p.filename.substring(p.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
                String name = "u" + s.next("file") + ext;
                s.files.put(name, p.data);
                s.fileTypes.put(name, p.contentType != null ? p.contentType : "application/octet-stream");
                out.add(obj("url", s.baseUrl + "files/" + name, "name", name));
            }
            return out;
        });
    }

    private static State.Reward reward(State s, ApiServer.Req r) {
        State.Member m = r.member();
        Object o = s.orders.get(r.i("order_id", 0));
        if (!(o instanceof State.Reward) || ((State.Reward) o).memberId != m.id) throw fail("奖品不存在");
        return (State.Reward) o;
    }

    /** Closes a prize: received after sending (21), or its resale payout confirmed (12). */
    static void finish(State.Reward w, State s) {
        if (w.status == 21) w.receiptAt = s.now();
        else if (w.status == 12) w.payAt = s.now();
        else throw fail("当前状态不能确认");
        w.status = 100;
        w.statusAt = s.now();
    }

    private static Map<String, Object> view(State s, State.Reward w) {
        State.Period p = w.period;
        State.Auction a = s.auctions.get(p.auctionId);
        State.Goods g = s.goodsOf(a);
        return obj("order_id", w.id, "auction_id", a.id, "auction_date_id", p.id, "name", g.name, "thumb", g.thumb,
                "date_sn", p.date_sn, "reward_sn", p.rewardSn, "join_count", s.joined(p, w.memberId), "goods_price", g.goods_price,
                "platform_discount", s.paramD("platform_discount"), "is_shared", w.isShared, "status", w.status,
                "reward_time", State.time(w.rewardAt));
    }

    private static Map<String, Object> resale(State s, State.Resale rs) {
        State.Reward w = rs.reward;
        return obj("resale_id", rs.id, "goods_id", rs.item.id, "goods_name", rs.item.name, "thumb", rs.item.thumb,
                "pictures", rs.item.pictures, "desc", rs.item.description, "share_uri", s.paramS("share_base") + "resales/" + rs.id,
                "price", rs.price, "save_money", State.money(rs.item.origin_price - rs.price), "date_sn", w.period.date_sn,
                "current_time", State.time(s.now()), "end_time", State.time(rs.endAt));
    }

    private static List<State.Share> latest(State s) {
        List<State.Share> list = new ArrayList<>(s.shares.values());
        java.util.Collections.reverse(list);
        return list;
    }

    private static Map<String, Object> share(State s, State.Share sh) {
        State.Period p = sh.reward.period;
        State.Member m = s.members.get(sh.memberId);
        State.Goods g = s.goodsOf(s.auctions.get(p.auctionId));
        return obj("id", sh.id, "order_id", sh.reward.id, "auction_id", p.auctionId, "auction_date_id", p.id,
                "member_name", m.nick_name, "avatar", m.avatar, "goods_name", g.name, "thumb", g.thumb, "date_sn", p.date_sn,
                "desc", sh.desc, "pictures", sh.pictures, "create_time", State.time(sh.at));
    }

    private static Map<String, Object> wish(State.Wish w) {
        return obj("id", w.id, "name", w.name, "pictures", w.pictures, "short_intro", w.shortIntro, "url", w.url,
                "create_time", State.time(w.at));
    }
}
