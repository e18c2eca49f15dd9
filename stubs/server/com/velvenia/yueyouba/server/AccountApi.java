// Part of the stand-in for the Yueyouba backend (see FakeServer): the endpoints of one part of the app.
package com.velvenia.yueyouba.server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.List;
import java.util.Random;

/**
 * Endpoints of sign-in and registration; see FakeServer.
 * The app sends credentials RSA-encrypted under the production server's key, which nobody here can read, so
 * sign-in is not rebuilt: a well-formed key (Base64 of one RSA block) signs in the newest member of table "member" (the one
 * registration last made from its clear fields); an empty or malformed key fails with a reason.
 * SMS codes are kept in table "sms" (mobile, code) and answered in result, as no SMS is sent; registration's check
 * and the password reset are refused unless they send the phone's last code.
 */
class AccountApi {
    static void register(FakeServer server) {
        Random random = new Random();
        server.on("/api/common/smscode", call -> {
            String mobile = call.param("mobile");
            if (mobile.isEmpty()) {
                return FakeServer.fail("请输入手机号码");
            }
            JSONObject sms = server.find("sms", "mobile", mobile);
            if (sms == null) {
                sms = new JSONObject().put("mobile", mobile);
                server.table("sms").add(sms);
            }
            sms.put("code", String.format("%06d", random.nextInt(1000000)));
            return FakeServer.ok(sms.getString("code"));
        });
        server.on("/api/user/check", call -> {
            JSONObject sms = smsWithCode(server, call.param("reg_tel"), call.param("reg_code"));
            if (sms == null) {
                return FakeServer.fail("验证码错误");
            }
            if (server.find("member", "phone", call.param("reg_tel")) != null) {
                return FakeServer.fail("该手机号已注册");
            }
            sms.put("checked", "1");
            return FakeServer.ok("");
        });
        server.on("/api/user/reg", call -> {
            if (!wellFormed(call.param("regkey"))) {
                return FakeServer.fail("注册信息有误");
            }
            String sex = call.param("sex");
            LocalDate birthday;
            try {
                birthday = LocalDate.parse(call.param("birthday"));
            } catch (Exception e) {
                return FakeServer.fail("请选择出生日期");
            }
            if (call.param("nickname").isEmpty() || call.param("photo").isEmpty() || !sex.matches("[12]")) {
                return FakeServer.fail("请填写完整的个人信息");
            }
            //手机号只在验证时明文送来：取最后一个验证通过的
            String phone = "";
            for (JSONObject sms : server.table("sms")) {
                if (sms.has("checked")) {
                    phone = sms.getString("mobile");
                }
            }
            JSONObject member = server.newMember(phone, "", call.param("nickname"), sex);
            member.put("member_birthday", birthday.toString());
            member.put("member_age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
            member.put("member_pic", server.base + "/files/" + call.param("photo"));
            server.table("sms").removeIf(sms -> sms.has("checked"));
            return signIn(server, member);
        });
        FakeServer.Endpoint login = call -> {
            List<JSONObject> members = server.table("member");
            if (!wellFormed(call.param("loginkey"))) {
                return FakeServer.fail("账号或密码错误");
            }
            if (members.isEmpty()) {
                return FakeServer.fail("账号不存在");
            }
            return signIn(server, members.get(members.size() - 1));
        };
        server.on("/api/user/login", login);
        server.on("/api/user/quicklogin", login);
        //重置密码：验证码与手机号随请求明文送来，同注册的验证一样核对
        server.on("/api/user/changepwd", call -> {
            if (smsWithCode(server, call.param("mobile"), call.param("code")) == null) {
                return FakeServer.fail("验证码错误");
            }
            return login.handle(call);
        });
    }

    /** The phone's SMS row if code is the last code sent to it, else null. */
    private static JSONObject smsWithCode(FakeServer server, String mobile, String code) throws Exception {
        JSONObject sms = server.find("sms", "mobile", mobile);
        return sms != null && sms.getString("code").equals(code) ? sms : null;
    }

    /** Base64 of one RSA block (1024 to 4096 bits). */
    static boolean wellFormed(String key) {
        try {
            int length = Base64.getDecoder().decode(key.replaceAll("\\s", "")).length;
            return length >= 128 && length <= 512 && length % 64 == 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static JSONObject signIn(FakeServer server, JSONObject member) throws Exception {
        return FakeServer.ok(new JSONObject().put("member_id", member.getString("member_id"))
                .put("token", server.signIn(member)));
    }
}
