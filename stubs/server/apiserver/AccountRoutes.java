// Test-only replacement of the shop's API server: member accounts (register, login, tokens, profile).
package apiserver;

import java.util.Map;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.obj;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(ApiServer api, State s) {
        // Three-step registration: code, confirm, password.
        api.post("members/register/mobile", r -> {
            String mobile = newMobile(s, r);
            s.sendSms("register", mobile);
            String token = s.token();
            s.registerTokens.put(token, new String[]{mobile, "0"});
            return obj("register_token", token);
        });
        api.post("members/register/captcha", r -> {
            String[] reg = s.registerTokens.get(r.str("register_token"));
            if (reg == null) throw fail("请先获取验证码");
            if (!s.checkSms("register", reg[0], r.str("verification"))) throw fail("验证码错误");
            reg[1] = "1";
            return obj("register_token", r.str("register_token"));
        });
        api.post("members/register/password", r -> {
            String[] reg = s.registerTokens.get(r.str("register_token"));
            if (reg == null || !"1".equals(reg[1])) throw fail("请先验证手机号");
            String password = password(r, "password", "repeat_password");
            if (s.memberByMobile(reg[0]) != null) throw fail("该手机号已注册");
            s.registerTokens.remove(r.str("register_token"));
            return s.login(s.newMember(reg[0], password, null));
        });

        // Quick registration: code, then everything at once (with an optional invitation code).
        api.post("members/register/quick/captcha", r -> {
            s.sendSms("quick", newMobile(s, r));
            return null;
        });
        api.post("members/register/quick", r -> {
            String mobile = newMobile(s, r);
            if (!s.checkSms("quick", mobile, r.str("captcha"))) throw fail("验证码错误");
            String password = password(r, "password", null);
            State.Member m = s.newMember(mobile, password, null);
            try {
                s.applyInvitation(m, r.str("invitation_code"));
            } catch (ApiServer.ApiError e) {
                s.members.remove(m.id);
                throw e;
            }
            s.smsCodes.remove("quick:" + mobile);
            return s.login(m);
        });

        api.post("members/login", r -> {
            State.Member m = s.memberByMobile(r.need("mobile", "请输入手机号"));
            if (m == null) throw fail("该手机号未注册");
            if (m.password == null || !m.password.equals(r.str("password"))) throw fail("密码错误");
            return s.login(m);
        });
        api.post("members/oauth/login", r -> {
            int type = r.i("type", 0);
            if (type != 1 && type != 2) throw fail("不支持的登录方式");
            String key = type + ":" + r.need("oauth_id", "授权失败");
            Integer id = s.oauth.get(key);
            State.Member m = id == null ? null : s.members.get(id);
            if (m == null) {
                m = s.newMember("", null, r.str("nickname") != null ? r.str("nickname") : "");
                m.avatar = r.str("avatar") != null ? r.str("avatar") : "";
                s.oauth.put(key, m.id);
            }
            return s.login(m);
        });
        api.post("members/refresh_token", r -> {
            String refresh = r.str("refresh_token");
            State.Token t = refresh == null ? null : s.refreshTokens.get(refresh);
            if (t == null || t.expireAt <= s.now()) throw fail("登录已失效，请重新登录");
            return s.auth(t.memberId, refresh);
        });

        api.get("members", r -> userInfo(s, r.member()));

        // Binding a mobile: send the code, confirm it, set the password.
        api.post("members/bind/mobile", r -> {
            State.Member m = r.member();
            String mobile = newMobile(s, r);
            m.pendingMobile = mobile;
            m.bindConfirmed = false;
            s.sendSms("bind", mobile);
            return null;
        });
        api.post("members/bind/captcha", r -> {
            State.Member m = r.member();
            if (m.pendingMobile == null) throw fail("请先获取验证码");
            if (!s.checkSms("bind", m.pendingMobile, r.str("captcha"))) throw fail("验证码错误");
            m.bindConfirmed = true;
            return null;
        });
        api.post("members/bind/password", r -> {
            State.Member m = r.member();
            if (!m.bindConfirmed) throw fail("请先验证手机号");
            String password = password(r, "password", "repeat_password");
            if (s.memberByMobile(m.pendingMobile) != null) throw fail("该手机号已被绑定");
            m.mobile = m.pendingMobile;
            m.password = password;
            m.pendingMobile = null;
            m.bindConfirmed = false;
            return userInfo(s, m);
        });

        api.post("members/gender", r -> {
            State.Member m = r.member();
            int g = r.i("gender", -1);
            if (g < 0 || g > 2) throw fail("性别错误");
            m.gender = g;
            return userInfo(s, m);
        });
        api.post("members/nickname", r -> {
            State.Member m = r.member();
            m.nick_name = r.need("nickname", "请输入昵称").trim();
            return userInfo(s, m);
        });
        api.post("members/avatar", r -> {
            State.Member m = r.member();
            m.avatar = r.need("avatar", "请上传头像");
            return userInfo(s, m);
        });
        api.post("members/password", r -> {
            State.Member m = r.member();
            if (m.password == null) throw fail("请先绑定手机号");
            if (!m.password.equals(r.str("password"))) throw fail("原密码错误");
            m.password = password(r, "new_password", "repeat_password");
            return null;
        });

        // Forgotten password: code, then the new password.
        api.post("members/find/password/captcha", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            if (s.memberByMobile(mobile) == null) throw fail("该手机号未注册");
            s.sendSms("find", mobile);
            return null;
        });
        api.post("members/find/password", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            State.Member m = s.memberByMobile(mobile);
            if (m == null) throw fail("该手机号未注册");
            if (!s.checkSms("find", mobile, r.str("captcha"))) throw fail("验证码错误");
            m.password = password(r, "password", null);
            s.smsCodes.remove("find:" + mobile);
            return null;
        });
    }

    /** A well-formed mobile number that no member uses yet. */
    private static String newMobile(State s, ApiServer.Req r) {
        String mobile = r.need("mobile", "请输入手机号").trim();
        if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
        if (s.memberByMobile(mobile) != null) throw fail("该手机号已注册");
        return mobile;
    }

    /** A password of 6 to 15 characters, equal to its repeat when one is asked for. */
    private static String password(ApiServer.Req r, String name, String repeat) {
        String p = r.need(name, "请输入密码");
        if (p.length() < 6 || p.length() > 15) throw fail("密码长度为6-15位");
        if (repeat != null && !p.equals(r.str(repeat))) throw fail("两次输入的密码不一致");
        return p;
    }

    static Map<String, Object> userInfo(State s, State.Member m) {
        int coupons = 0;
        for (State.Coupon c : s.coupons.values()) {
            if (c.memberId == m.id && c.usedOrderId == 0 && !s.couponExpired(c)) coupons++;
        }
        return obj("id", m.id, "mobile", m.mobile, "nick_name", m.nick_name, "avatar", m.avatar, "gender", m.gender,
                "balance", m.balance, "points", m.points, "coupons_count", coupons, "invitation_code", m.invitation_code);
    }
}
