// Part of the stand-in for the Yueyouba backend (see FakeServer): the endpoints of one part of the app.
package com.velvenia.yueyouba.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of one part of the app (the mine tab); see FakeServer. The signed-in member's profile and
 * log out, follows ("care" rows {member_id: follower, care_id: followed}), fans, the blacklist
 * ("follow" rows {member_id: owner, follow_id: blocked}), favourites and sign-ups (rows {rendezvous_id,
 * member_id}), the album ("photo" rows), talent applications ("applymaster" rows), one's rendezvous and
 * the page on earning points.
 */
class MineApi {
    interface MineEndpoint {
        JSONObject handle(JSONObject member, FakeServer.Call call) throws Exception;
    }

    static void register(FakeServer server) {
        mine(server, "/api/user/getinfo", (me, call) -> {
            String id = me.getString("member_id");
            JSONObject result = FakeServer.shown(me);
            result.put("favourite_number", String.valueOf(count(server, "favourite", "member_id", id)));
            result.put("care_number", String.valueOf(count(server, "care", "member_id", id)));
            result.put("fans_number", String.valueOf(count(server, "care", "care_id", id)));
            return FakeServer.ok(result);
        });
        mine(server, "/api/user/logout", (me, call) -> {
            server.tokens.remove(call.param("token"));
            return FakeServer.ok("");
        });
        mine(server, "/api/care/list", (me, call) -> members(server, "care", "member_id", me, "care_id"));
        mine(server, "/api/follow/list", (me, call) -> members(server, "care", "care_id", me, "member_id"));
        mine(server, "/api/follow/bllist", (me, call) -> members(server, "follow", "member_id", me, "follow_id"));
        mine(server, "/api/follow/delete", (me, call) -> remove(server, "follow", me, "follow_id", call.param("member_id")));
        mine(server, "/api/favourite/list", (me, call) -> rendezvous(server, "favourite", me));
        mine(server, "/api/favourite/delete", (me, call) -> remove(server, "favourite", me, "rendezvous_id", call.param("rendezvous_id")));
        mine(server, "/api/user/rendezvoussignup", (me, call) -> rendezvous(server, "signup", me));
        mine(server, "/api/user/rendezvouslist", (me, call) -> {
            JSONArray result = new JSONArray();
            for (JSONObject r : server.table("rendezvous")) {
                if (me.getString("member_id").equals(r.optString("member_id"))) {
                    result.put(HomeApi.item(r, me, "", ""));
                }
            }
            return FakeServer.ok(result);
        });
        mine(server, "/api/photo/list", (me, call) -> {
            JSONArray result = new JSONArray();
            for (JSONObject photo : server.table("photo")) {
                if (me.getString("member_id").equals(photo.optString("member_id"))) {
                    result.put(photo);
                }
            }
            return FakeServer.ok(result);
        });
        mine(server, "/api/photo/put", (me, call) -> {
            if (!call.parts.containsKey("file1")) {
                return FakeServer.fail("没有上传文件");
            }
            String url = server.storeFile(call.parts.get("file1"), ".jpg");
            server.table("photo").add(new JSONObject().put("photo_id", server.newId())
                    .put("member_id", me.getString("member_id")).put("photo_url", url).put("photo_thumbnail", url));
            return FakeServer.ok(url);
        });
        mine(server, "/api/photo/delete", (me, call) -> remove(server, "photo", me, "photo_id", call.param("photo_id")));
        mine(server, "/api/applymaster/put", (me, call) -> {
            if (call.param("name").isEmpty()) {
                return FakeServer.fail("请输入姓名");
            }
            JSONObject application = new JSONObject(call.params.toString());
            application.remove("token");
            server.table("applymaster").add(application.put("member_id", me.getString("member_id")));
            return FakeServer.answer("0", "申请已提交，请等待审核", "");
        });
        server.page("/page/yyb_page/sign/more.html", (path, query) -> "<html><head><meta charset=\"utf-8\">"
                + "<title>如何获取约游金</title></head><body><h1>如何获取约游金</h1><p>每日签到、发布约游和足迹、"
                + "邀请好友注册都可获得约游金。</p></body></html>");
        //关于页面的隐私策略与服务协议
        server.page("/page/yinsicelue.html", (path, query) -> "<html><head><meta charset=\"utf-8\"><title>隐私策略</title>"
                + "</head><body><h1>隐私策略</h1></body></html>");
        server.page("/page/fuwuxieyi.html", (path, query) -> "<html><head><meta charset=\"utf-8\"><title>服务协议</title>"
                + "</head><body><h1>服务协议</h1></body></html>");
    }

    /** An endpoint for the member whose token was sent; an unknown token gets "1" and a reason. */
    private static void mine(FakeServer server, String path, MineEndpoint endpoint) {
        server.on(path, call -> {
            JSONObject me = server.member(call.param("token"));
            return me == null ? FakeServer.answer("1", "请先登录", new JSONArray()) : endpoint.handle(me, call);
        });
    }

    private static int count(FakeServer server, String table, String key, String id) {
        int n = 0;
        for (JSONObject row : server.table(table)) {
            if (id.equals(row.optString(key))) {
                n++;
            }
        }
        return n;
    }

    /** The members at otherKey of the rows whose key is the member. */
    private static JSONObject members(FakeServer server, String table, String key, JSONObject me, String otherKey) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject row : server.table(table)) {
            JSONObject other = server.find("member", "member_id", row.optString(otherKey));
            if (me.getString("member_id").equals(row.optString(key)) && other != null) {
                result.put(FakeServer.shown(other));
            }
        }
        return FakeServer.ok(result);
    }

    /** The rendezvous of the member's rows in this table, as the lists read them. */
    private static JSONObject rendezvous(FakeServer server, String table, JSONObject me) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject row : server.table(table)) {
            JSONObject r = server.find("rendezvous", "rendezvous_id", row.optString("rendezvous_id"));
            if (me.getString("member_id").equals(row.optString("member_id")) && r != null) {
                result.put(HomeApi.item(r, server.find("member", "member_id", r.optString("member_id")), "", ""));
            }
        }
        return FakeServer.ok(result);
    }

    private static JSONObject remove(FakeServer server, String table, JSONObject me, String key, String value) throws Exception {
        boolean removed = server.table(table).removeIf(row ->
                me.optString("member_id").equals(row.optString("member_id")) && value.equals(row.optString(key)));
        return removed ? FakeServer.ok("") : FakeServer.fail("没有这条记录");
    }
}
