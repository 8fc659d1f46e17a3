// Test-only replacement of the shop's API server: home, auctions and their periods, categories, search, discovers.
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.obj;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(ApiServer api, State s) {
        api.get("control/params", r -> obj("app_launch_mode", s.param("app_launch_mode"), "app_url", s.paramS("app_url")));

        api.get("home", r -> {
            State.Member m = r.optMember();
            List<Object> rewards = new ArrayList<>();
            for (State.Period p : revealed(s)) {
                if (rewards.size() == 10) break;
                rewards.add(obj("nickname", s.members.get(p.winnerId).nick_name, "auction_name", s.goodsOf(s.auctions.get(p.auctionId)).name));
            }
            Map<String, Object> home = obj("rewards", rewards, "carouses", s.carouses, "current_time", State.time(s.now()));
            State.FlashSection sec = FlashRoutes.homeSection(s);
            if (sec != null) {
                int st = s.status(sec);
                home.put("section", sec.label);
                home.put("section_label", st == 1 ? "即将开始" : st == 2 ? "正在秒抢" : "已结束");
                home.put("end_time", State.time(st == 1 ? sec.startAt : sec.endAt));
                List<Object> flash = new ArrayList<>();
                for (State.FlashGoods f : sec.goods) {
                    flash.add(obj("id", f.id, "flash_goods_id", f.id, "goods_id", f.goods.id, "name", f.goods.name,
                            "thumb", f.goods.thumb, "price", f.flashPrice, "origin_price", f.goods.goods_price));
                }
                home.put("flash_sales", flash);
            }
            home.put("auctions", r.page(sorted(s, 1, 0, m)));
            return home;
        });
        api.get("home/auctions", r -> r.page(sorted(s, r.i("type", 1), r.i("direction", 0), r.optMember())));

        // Latest draws across the shop: counting down and revealed.
        api.get("auctions/history", r -> {
            List<State.Period> list = new ArrayList<>();
            for (State.Period p : s.periods.values()) if (p.sold == p.target) list.add(p);
            list.sort(Comparator.comparingLong((State.Period p) -> p.fullAt).reversed());
            List<Object> out = new ArrayList<>();
            for (State.Period p : list) {
                State.Auction a = s.auctions.get(p.auctionId);
                State.Goods g = s.goodsOf(a);
                Map<String, Object> o = obj("auction_id", a.id, "auction_date_id", p.id, "name", g.name, "thumb", g.thumb,
                        "date_sn", p.date_sn, "status", s.status(p), "current_time", State.time(s.now()),
                        "reward_time", State.time(p.rewardAt));
                if (s.status(p) == 3) {
                    o.put("winner", s.members.get(p.winnerId).nick_name);
                    o.put("reward_sn", p.rewardSn);
                    o.put("joined_count", s.joined(p, p.winnerId));
                }
                out.add(o);
            }
            return r.page(out);
        });

        api.get("discovers", r -> r.page(s.discovers));

        // auctions/{id}: the current period as Goods, or with auction_date_id that period (AuctionDetailBean).
        api.get("auctions/{id}", r -> {
            State.Auction a = auction(s, r.i("id", 0));
            int dateId = r.i("auction_date_id", 0);
            State.Period p = dateId > 0 ? s.periods.get(dateId) : a.current;
            if (p == null || p.auctionId != a.id) throw fail("该期不存在");
            return periodView(s, p, r.optMember());
        });
        api.get("auctions/{id}/records", r -> {
            State.Period p = s.periods.get(r.i("id", 0));
            if (p == null) throw fail("该期不存在");
            List<Object> out = new ArrayList<>();
            for (int i = p.records.size() - 1; i >= 0; i--) {
                State.Rec rec = p.records.get(i);
                State.Member m = s.members.get(rec.memberId);
                out.add(obj("nickname", m.nick_name, "avatar", m.avatar, "joined_count", rec.count, "joined_time", State.time(rec.at)));
            }
            return r.page(out);
        });
        api.get("auctions/{id}/history", r -> {
            State.Auction a = auction(s, r.i("id", 0));
            List<Object> out = new ArrayList<>();
            for (int i = a.periods.size() - 1; i >= 0; i--) {
                State.Period p = a.periods.get(i);
                if (s.status(p) != 3) continue;
                State.Member w = s.members.get(p.winnerId);
                out.add(obj("avatar", w.avatar, "date_sn", p.date_sn, "joined_count", s.joined(p, w.id),
                        "reward_sn", p.rewardSn, "reward_time", State.time(p.rewardAt), "winner", w.nick_name));
            }
            return r.page(out);
        });

        api.get("categories", r -> r.page(new ArrayList<>(s.categories.values())));
        api.get("auctions/categories/{id}", r -> {
            if (!s.categories.containsKey(r.i("id", 0))) throw fail("分类不存在");
            List<Object> out = new ArrayList<>();
            for (State.Auction a : s.auctions.values()) {
                if (a.categoryId == r.i("id", 0)) out.add(periodView(s, a.current, r.optMember()));
            }
            return r.page(out);
        });
        api.get("auctions/recommends", r -> {
            List<Object> out = new ArrayList<>();
            for (State.Auction a : s.auctions.values()) if (a.recommend == 1) out.add(periodView(s, a.current, r.optMember()));
            return r.page(out);
        });

        api.get("search/keywords", r -> {
            List<Object> out = new ArrayList<>();
            for (String k : s.hotKeywords) out.add(obj("keywords", k));
            return out;
        });
        api.get("auctions/search", r -> {
            String k = r.str("keywords") == null ? "" : r.str("keywords").trim().toLowerCase();
            List<Object> out = new ArrayList<>();
            for (State.Auction a : s.auctions.values()) {
                String text = (s.goodsOf(a).name + " " + a.label + " " + s.categories.get(a.categoryId).name).toLowerCase();
                if (text.contains(k)) out.add(periodView(s, a.current, r.optMember()));
            }
            return r.page(out);
        });
    }

    static State.Auction auction(State s, int id) {
        State.Auction a = s.auctions.get(id);
        if (a == null) throw fail("商品不存在");
        return a;
    }

    /** Revealed periods, the latest first. */
    static List<State.Period> revealed(State s) {
        List<State.Period> list = new ArrayList<>();
        for (State.Period p : s.periods.values()) if (p.revealed) list.add(p);
        list.sort(Comparator.comparingLong((State.Period p) -> p.rewardAt).reversed());
        return list;
    }

    /**
     * Current periods sorted by type (1 popularity, 2 newest, 3 progress, 4 total shares), the most first; for total
     * shares direction 1 turns it round (the only order the sort bar lets the user turn).
     */
    static List<Object> sorted(State s, int type, int direction, State.Member m) {
        List<State.Auction> list = new ArrayList<>(s.auctions.values());
        Comparator<State.Auction> c;
        if (type == 2) c = Comparator.comparingInt(a -> a.id);
        else if (type == 3) c = Comparator.comparingDouble(a -> a.current.sold / (double) a.current.target);
        else if (type == 4) c = Comparator.comparingInt(a -> a.current.target);
        else c = Comparator.comparingInt(a -> a.saleCount);
        if (type != 4 || direction != 1) c = c.reversed();
        Collections.sort(list, c);
        List<Object> out = new ArrayList<>();
        for (State.Auction a : list) out.add(periodView(s, a.current, m));
        return out;
    }

    /**
     * A period as both Goods and AuctionDetailBean read it. joined_count and sns are the caller's own shares;
     * once drawn, the winner's name, avatar, count and lucky number.
     */
    static Map<String, Object> periodView(State s, State.Period p, State.Member m) {
        State.Auction a = s.auctions.get(p.auctionId);
        State.Goods g = s.goodsOf(a);
        int st = s.status(p);
        int mine = m == null ? 0 : s.joined(p, m.id);
        Map<String, Object> o = obj("id", a.id, "goods_id", g.id, "auction_date_id", p.id, "name", g.name, "title", g.name,
                "thumb", g.thumb, "pictures", g.pictures, "description", g.description, "share_uri", s.shareUri(a),
                "label", a.label, "price", a.price, "origin_price", g.origin_price, "goods_price", g.goods_price,
                "support_buy", a.supportBuy, "status", st, "date_sn", p.date_sn, "target", p.target, "sale_count", p.sold,
                "remain", p.target - p.sold, "begin_time", State.time(p.beginAt), "current_time", State.time(s.now()),
                "reward_time", State.time(p.rewardAt), "joined_count", mine, "join_count", mine,
                "sns", m == null ? new ArrayList<String>() : s.sns(p, m.id));
        if (st == 3) {
            State.Member w = s.members.get(p.winnerId);
            o.put("winner", w.nick_name);
            o.put("winner_avatar", w.avatar);
            o.put("winner_joined_count", s.joined(p, w.id));
            o.put("reward_sn", p.rewardSn);
        }
        return o;
    }
}
