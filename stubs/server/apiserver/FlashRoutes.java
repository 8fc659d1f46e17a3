// Test-only replacement of the shop's API server: the flash sale (sections, reservation, detail, settlement).
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.obj;

final class FlashRoutes {
    private FlashRoutes() {
    }

    static void register(ApiServer api, State s) {
        api.get("flash_sale", r -> {
            State.Member m = r.optMember();
            List<Object> sections = new ArrayList<>();
            for (State.FlashSection sec : s.sections) {
                List<Object> goods = new ArrayList<>();
                for (State.FlashGoods f : sec.goods) goods.add(view(s, f, m));
                sections.add(obj("label", sec.label, "start_time", State.time(sec.startAt), "end_time", State.time(sec.endAt),
                        "status", s.status(sec), "flash_goods", goods));
            }
            return obj("description", s.paramS("flash_description"), "current_time", State.time(s.now()), "sections", sections);
        });
        api.get("flash_sale/{flash_goods_id}", r -> {
            State.FlashGoods f = flash(s, r);
            Map<String, Object> o = view(s, f, r.optMember());
            o.put("description", f.goods.description);
            o.put("share_uri", s.paramS("share_base") + "flash/" + f.id);
            o.put("pics", f.goods.pictures);
            o.put("section", f.section.label);
            o.put("start_time", State.time(f.section.startAt));
            o.put("end_time", State.time(f.section.endAt));
            o.put("current_time", State.time(s.now()));
            return o;
        });
        api.post("flash_sale/reservation/{flash_goods_id}", r -> {
            State.Member m = r.member();
            State.FlashGoods f = flash(s, r);
            s.reserve(m, f);
            return view(s, f, m);
        });

        api.get("orders/flash/settlement", r -> {
            State.Member m = r.member();
            State.FlashGoods f = buyable(s, m, flash(s, r));
            return CartRoutes.settlement(s, m, f.flashPrice, s.coupon(m, r.i("coupon_id", 0), f.flashPrice), prepay(f, m), null, 0);
        });
        api.post("orders/flash/settlement", r -> {
            State.Member m = r.member();
            State.FlashGoods f = buyable(s, m, flash(s, r));
            for (Object o : s.orders.values()) {
                if (o instanceof State.GoodsOrder && ((State.GoodsOrder) o).flash == f && ((State.GoodsOrder) o).memberId == m.id
                        && ((State.GoodsOrder) o).status == 1) {
                    throw fail("您有该商品未支付的秒抢订单");
                }
            }
            State.GoodsOrder o = CartRoutes.goodsOrder(s, m, f.goods, 1, f.flashPrice, prepay(f, m), r.i("coupon_id", 0), r.i("address_id", 0));
            o.flash = f;
            return CartRoutes.settlement(s, m, o.total, o.coupon, o.prepay, o.order_sn, o.expireAt);
        });
    }

    private static State.FlashGoods flash(State s, ApiServer.Req r) {
        State.FlashGoods f = s.flashGoods.get(r.i("flash_goods_id", 0));
        if (f == null) throw fail("秒抢商品不存在");
        String section = r.str("section");
        if (section != null && !section.isEmpty() && !section.equals(f.section.label)) throw fail("秒抢场次不存在");
        return f;
    }

    /** The prepay this member paid when reserving (taken off the price). */
    private static double prepay(State.FlashGoods f, State.Member m) {
        return f.reservers.contains(m.id) ? f.prepay : 0;
    }

    private static State.FlashGoods buyable(State s, State.Member m, State.FlashGoods f) {
        switch (status(s, f, m)) {
            case 3:
                return f;
            case 1:
            case 2:
                throw fail("秒抢尚未开始");
            case 4:
                throw fail("您已抢购过该商品");
            case 6:
                throw fail("本场秒抢已结束");
            default:
                throw fail(f.reservers.size() < f.minReservation ? "预约人数不足，本场未开抢" : "您未预约该商品");
        }
    }

    /**
     * For this member: 1 can reserve, 2 reserved and waiting for the start, 3 can buy, 4 bought, 5 cannot buy
     * (not reserved, or too few reservations), 6 the section is over.
     */
    static int status(State s, State.FlashGoods f, State.Member m) {
        boolean reserved = m != null && f.reservers.contains(m.id);
        int st = s.status(f.section);
        if (st == 1) return reserved ? 2 : 1;
        if (st == 3) return 6;
        if (m != null && f.buyers.contains(m.id)) return 4;
        if (f.reservers.size() < f.minReservation) return 5;
        return f.prepay <= 0 || reserved ? 3 : 5;
    }

    static Map<String, Object> view(State s, State.FlashGoods f, State.Member m) {
        return obj("id", f.id, "goods_id", f.goods.id, "name", f.goods.name, "thumb", f.goods.thumb, "status", status(s, f, m),
                "reservation_count", f.reservers.size(), "min_reservation", f.minReservation, "flash_price", f.flashPrice,
                "origin_price", f.goods.goods_price, "save_price", State.money(f.goods.goods_price - f.flashPrice), "prepay", f.prepay);
    }

    /** The section the home screen shows: the running one, else the next, else the last. */
    static State.FlashSection homeSection(State s) {
        State.FlashSection next = null, last = null;
        for (State.FlashSection sec : s.sections) {
            int st = s.status(sec);
            if (st == 2) return sec;
            if (st == 1 && (next == null || sec.startAt < next.startAt)) next = sec;
            if (st == 3 && (last == null || sec.endAt > last.endAt)) last = sec;
        }
        return next != null ? next : last;
    }
}
